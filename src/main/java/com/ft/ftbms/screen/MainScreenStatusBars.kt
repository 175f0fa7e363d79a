/*
 * Lays out four tappable tiles as two rows split by thin gray dividers: running status and alarm
 * status on top, battery info and parameter settings below. Three tiles pass a route object to
 * onNav, while the settings tile only sets showDialog to true, so the caller must show the dialog.
 * The two rows and the divider are emitted without their own container, so the caller's layout
 * decides how they stack.
 */
package com.ft.ftbms.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

import com.ft.ftbms.BatteryRoute
import com.ft.ftbms.DashboardRoute
import com.ft.ftbms.WarnRoute
import com.ft.ftbms.ui.theme.batteryIcon
import com.ft.ftbms.ui.theme.runningIcon
import com.ft.ftbms.ui.theme.settingIcon
import com.ft.ftbms.ui.theme.warningIcon
import com.ft.ftbms.utils.BmsState

/**
 * A null onNav makes the three navigation tiles do nothing when tapped, while the settings tile
 * still works.
 */
@Composable
fun MainScreenStatusBars(
    onNav: ((Any) -> Unit)?,
    bmsState: State<BmsState>,
    showDialog: MutableState<Boolean>
){
    // IntrinsicSize.Min height lets the VerticalDivider's fillMaxHeight match the taller tile
    // instead of stretching to all available height.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // 状态概览
        IconLabelBar(
            iconRes = runningIcon,
            label = "运行状态",
            onClick = {
                onNav?.invoke(DashboardRoute)
            },
            modifier = Modifier.weight(1f)
        )

        // 分隔线
        VerticalDivider(
            modifier = Modifier.fillMaxHeight(),
            color = Color.Gray.copy(alpha = 0.2f)
        )

        // 报警状态
        val alarmCount = bmsState.value.sysAlarmFlgBits?.sum() ?: 0
        // The badge is the sum of sysAlarmFlgBits, with 0 when they are null, so flags 1, 0, 1
        // give 2. Reading bmsState.value here recomposes the badge when the state changes.
        IconLabelBar(
            iconRes = warningIcon,
            label = "报警状态",
            onClick = {
                onNav?.invoke(WarnRoute)
            },
            modifier = Modifier.weight(1f),
            badgeCount = alarmCount
        )
    }

    // Separates the top row from the bottom row across the full width.
    HorizontalDivider(
        color = Color.Gray.copy(alpha = 0.2f)
    )

    // Uses the same intrinsic-height setup as the top row so its divider fits the tiles.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // 电池信息
        IconLabelBar(
            iconRes = batteryIcon,
            label = "电池信息",
            onClick = {
                onNav?.invoke(BatteryRoute)
            },
            modifier = Modifier.weight(1f)
        )

        // 分隔线
        VerticalDivider(
            modifier = Modifier.fillMaxHeight(),
            color = Color.Gray.copy(alpha = 0.2f)
        )

        // 参数设置
        IconLabelBar(
            iconRes = settingIcon,
            label = "参数设置",
            onClick = {
                // 显示设置弹窗而不是导航
                showDialog.value = true
            },
            modifier = Modifier.weight(1f)
        )
    }
}
