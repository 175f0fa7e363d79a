package com.ft.ftbms.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.State
import androidx.compose.ui.unit.dp

import com.ft.ftbms.utils.BmsInfo

import kotlinx.coroutines.CoroutineScope

/**
 * A Composable that displays the dashboard content in a grid format.
 * It shows one item per cell voltage reported by the Battery Management System (BMS),
 * four items per row.
 *
 * @param bmsInfo A State holding the latest BmsInfo received from the BMS.
 * @param timerDuration A MutableLongState holding the timer duration, passed on to each grid item.
 * @param scope The CoroutineScope used by the Dashboard, passed on to each grid item.
 * @see BmsInfo
 */
class DashboardGridContent(
  private val bmsInfo: State<BmsInfo>,
  private val scope: CoroutineScope,
  private val timerDuration: MutableLongState
) :
  @Composable
    () -> Unit {
  @Composable
  override fun invoke() {
    // Fixed(4) gives four items per row, so 16 cell voltages fill four rows.
    LazyVerticalGrid(
      columns = GridCells.Fixed(4),
      contentPadding = PaddingValues(8.dp),
      reverseLayout = false,
      verticalArrangement = Arrangement.spacedBy(8.dp),
      horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
      // Reading bmsInfo.value inside the grid content ties it to that State, so new BMS data
      // re-runs it.
      // A null cellVols list becomes an empty one, so the grid shows no items instead of failing.
      // The same list feeds the count, content type and item content, keeping them in step.
      val cellVols = bmsInfo.value.cellVols ?: emptyList()
      items(
        count = cellVols.size,
        contentType = ItemsIndexedContentType(cellVols),
        itemContent = { DevGridItemContent(cellVols, bmsInfo, scope, timerDuration)(this, it) }
      )
    }
  }
}
