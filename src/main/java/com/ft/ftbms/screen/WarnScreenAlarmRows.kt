package com.ft.ftbms.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ft.ftbms.ui.theme.s1Icon
import com.ft.ftbms.ui.theme.s2Icon
import com.ft.ftbms.ui.theme.s3Icon
import com.ft.ftbms.ui.theme.s4Icon
import com.ft.ftbms.ui.theme.s5Icon
import com.ft.ftbms.ui.theme.s6Icon
import com.ft.ftbms.ui.theme.s7Icon
import com.ft.ftbms.ui.theme.s8Icon
import com.ft.ftbms.ui.theme.s9Icon
import com.ft.ftbms.utils.BmsState

// A flag bit of 0 means no alarm; bits missing from the list count as 0.
@Composable
fun WarnScreenAlarmRows(bmsState: State<BmsState>) {
    // Stacks three rows of four alarm bars with 8 dp between rows. Every bar reads bmsState.value,
    // so each new BmsState recomposes all twelve bars.
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        modifier = Modifier.fillMaxWidth()
    ) {
        // Each bar takes weight(1f), so the four bars in a row share its width equally, a quarter
        // each.
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // If sysAlarmFlgBits itself is null, the safe call yields null, and null == 0 is
            // false, so every bar shows inactive. A short list behaves differently: its missing
            // bits show active. For example, with bits [0, 1] this bar reads index 1, gets 1 and
            // is inactive, while the next bar reads index 0, gets 0 and is active.
            IconStateBar(
                s1Icon,
                label = "单体欠压",
                active = bmsState.value.sysAlarmFlgBits?.getOrElse(1) { 0 } == 0,
                modifier = Modifier.weight(1f)
            )
            // Bit indexes do not follow the on-screen order: this row reads bits 1, 0, 4 and 3
            // from left to right.
            IconStateBar(
                s2Icon,
                label = "单体过压",
                active = bmsState.value.sysAlarmFlgBits?.getOrElse(0) { 0 } == 0, modifier = Modifier.weight(1f)
            )
            IconStateBar(
                s3Icon,
                label = "总欠压",
                active = bmsState.value.sysAlarmFlgBits?.getOrElse(4) { 0 } == 0, modifier = Modifier.weight(1f)
            )
            IconStateBar(
                s4Icon,
                label = "总过压",
                active = bmsState.value.sysAlarmFlgBits?.getOrElse(3) { 0 } == 0, modifier = Modifier.weight(1f)
            )
        }
        // This row reads bits 5, 6, 7 and 8 in order, one per bar.
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            IconStateBar(
                s5Icon,
                label = "充电过流",
                active = bmsState.value.sysAlarmFlgBits?.getOrElse(5) { 0 } == 0,
                modifier = Modifier.weight(1f)
            )

            // Both discharge overcurrent bars share s6Icon and differ only in label and bit, 6
            // here and 7 in the next bar.
            IconStateBar(
                s6Icon,
                label = "放电过流1",
                active = bmsState.value.sysAlarmFlgBits?.getOrElse(6) { 0 } == 0, modifier = Modifier.weight(1f)
            )
            IconStateBar(
                s6Icon,
                label = "放电过流2",
                active = bmsState.value.sysAlarmFlgBits?.getOrElse(7) { 0 } == 0, modifier = Modifier.weight(1f)
            )
            IconStateBar(
                s7Icon,
                label = "短路状态",
                active = bmsState.value.sysAlarmFlgBits?.getOrElse(8) { 0 } == 0, modifier = Modifier.weight(1f)
            )
        }
        // The temperature row reads bits 11, 12, 9 and 10 from left to right. s8Icon serves bits
        // 11 and 9, and s9Icon serves bits 12 and 10.
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            IconStateBar(
                s8Icon, label = "放电过温", active = bmsState.value.sysAlarmFlgBits?.getOrElse(11) { 0 } == 0,
                modifier = Modifier.weight(1f)
            )
            IconStateBar(
                s9Icon, label = "放电低温", active = bmsState.value.sysAlarmFlgBits?.getOrElse(12) { 0 } == 0,
                modifier = Modifier.weight(1f)
            )
            IconStateBar(
                s8Icon, label = "充电过温", active = bmsState.value.sysAlarmFlgBits?.getOrElse(9) { 0 } == 0,
                modifier = Modifier.weight(1f)
            )
            IconStateBar(
                s9Icon, label = "充电低温", active = bmsState.value.sysAlarmFlgBits?.getOrElse(10) { 0 } == 0,
                modifier = Modifier.weight(1f)
            )
        }
    }
}
