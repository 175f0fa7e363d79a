/*
 * Shows the metadata of one product category as a scrolling list of rows that expand and collapse
 * on tap. The type argument picks one of six lists, and a parallel state list holds one expanded
 * flag per row. Each row reads and flips its own flag by index, and the first row opens once the
 * screen first appears.
 */
package com.ft.ftbms.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ft.ftbms.LiTernaryHB
import com.ft.ftbms.IntelligentCarBMS
import com.ft.ftbms.CarBMS
import com.ft.ftbms.Parking
import com.ft.ftbms.Energy
import com.ft.ftbms.DisplayDashboard
import com.ft.ftbms.component.ProductMetaRow
import com.ft.ftbms.utils.LogUtils

@Composable
fun ProductDetailScreen(type: Int = 0) {
    // Runs once when the screen enters composition, so the type is logged once and not on every
    // recomposition.
    LaunchedEffect(Unit) {
        LogUtils.info(msg = "type:$type")
    }
    val data = listOf(
        LiTernaryHB,
        IntelligentCarBMS,
        CarBMS,
        Parking,
        Energy,
        DisplayDashboard
    )
    // type indexes the list above in its order, so it must be 0 to 5; for example, type 2 picks
    // CarBMS.
    val list = data[type]
    val expanded = remember {
        // One expanded flag per row, all starting collapsed, so expanded[index] lines up with the
        // list index.
        mutableStateListOf(*(List(list.size) { false }.toTypedArray()))
    }
    LaunchedEffect(Unit) {
        // Runs once after the first composition and assumes the chosen list has at least one row.
        expanded[0] = true
    }
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            contentPadding = PaddingValues(bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Every row reports the same content type, so the lazy list can reuse any row's
            // composition for another row.
            itemsIndexed(
                items = list,
                contentType = { index, metaData ->
                    type
                }
            ) { index, metaData ->
                ProductMetaRow(
                    type, metaData, expanded[index],
                    onClick = {
                        expanded[index] = expanded[index].not()
                    }
                )
            }
        }
    }
}
