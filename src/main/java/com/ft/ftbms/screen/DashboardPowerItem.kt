/*
 * Shows one full-width lazy-list row with battery voltage, current and power. Current and power
 * are worked out here from the raw voltage and current fields in the BMS info.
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
import com.ft.ftbms.utils.defString
import kotlin.math.abs

/**
 * @describe 电池电压,充放电流,工作功率值
 */
internal class DashboardPowerItem(private val bmsInfo: State<BmsInfo>) {

    /**
     * Current is the raw sysCurt value divided by 100, taken as an absolute value so charging and
     * discharging show the same sign. For example, -1234 becomes 12.34. Power is sysVol times that
     * current. If sysCurt is null, power uses 0. If sysVol is null, power is null. For example, 48
     * × 12.34 gives 592.32.
     */
    @Composable
    operator fun LazyItemScope.invoke() {
        //电池电压,充放电流,工作功率值
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            //电池电压
            LabelValue(
                title = "电压(V)",
                value = bmsInfo.value.sysVol.defString()
            )

            //充放电流
            LabelValue(
                title = "电流(A)",
                value = bmsInfo.value.sysCurt?.let { abs(it / 100f) }.defString("%.2f")
            )

            //工作功率值
            LabelValue(
                title = "功率(w)",
                value = bmsInfo.value.sysVol?.times((bmsInfo.value.sysCurt?.let { abs(it / 100f) } ?: 0f)).defString("%.2f")
            )
        }
    }
}
