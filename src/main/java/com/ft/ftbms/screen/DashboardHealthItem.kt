/*
 * Shows one full-width lazy-list row with three evenly spaced label/value pairs: state of health
 * and cycle count from the BMS state, and cell series count from the BMS info. Both inputs are
 * Compose State holders read during composition, so a new value in either one recomposes the row.
 */
package com.ft.ftbms.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ft.ftbms.utils.BmsInfo
import com.ft.ftbms.utils.BmsState
import com.ft.ftbms.utils.defString

/**
 * @describe 电池SOH, 循环次数, 电芯串数
 */
internal class DashboardHealthItem(
    private val bmsState: State<BmsState>,
    private val bmsInfo: State<BmsInfo>
) {

    /**
     * This is an invoke operator with a LazyItemScope receiver, so it can only be called inside a
     * lazy-list item block. The SOH value uses the pattern "%d%%", where %% is a literal percent
     * sign.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        //电池SOH,循环次数,电芯串数
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            //电池SOH
            LabelValue(
                title = "电池SOH",
                value = bmsState.value.soh.defString("%d%%")
            )
            //循环次数
            LabelValue(
                title = "循环次数",
                value = bmsState.value.recycleCnt.defString()
            )
            //电芯串数
            LabelValue(
                title = "电芯串数",
                value = bmsInfo.value.cellsNum.defString()
            )
        }
    }
}
