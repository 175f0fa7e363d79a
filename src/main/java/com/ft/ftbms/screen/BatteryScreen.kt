/*
 * Shows a read-only summary of a connected battery management unit as a Compose screen.
 * BatteryScreen collects four state holders from BleViewModel. It draws a header with the device
 * name and a Bluetooth status chip, then a scrolling card of label/value rows built with
 * LabelValueItem. Identity and bus settings come from the bms holder, and calibration and sleep
 * settings come from bmsState. A new value in any collected holder recomposes the screen, and no
 * callbacks are passed down, so nothing here writes back to the model.
 */
package com.ft.ftbms.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bluetooth
import androidx.compose.material.icons.filled.BluetoothConnected
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.ft.ftbms.model.BleViewModel
import com.ft.ftbms.ui.theme.Gray600
import com.ft.ftbms.ui.theme.primaryColor
import com.ft.ftbms.utils.canBauds
import com.ft.ftbms.utils.cans
import com.ft.ftbms.utils.defString
import com.ft.ftbms.utils.rs485Bauds

/**
 * One row: the label takes 30% of the row width in light gray, and the value fills whatever width
 * is left. This lines up the values of all rows at the same column.
 */
@Composable
fun LabelValueItem(label: String, value: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = label,
            modifier = Modifier.fillMaxWidth(0.3f),
            style = MaterialTheme.typography.bodyMedium
                .copy(color = Color.LightGray)
        )
        Text(
            text = value,
            modifier = Modifier.fillMaxWidth()
        )
    }
}

@Composable
fun BatteryScreen(
    model: BleViewModel
) {
    // Collecting here ties recomposition to these four sources, so a new value in any of them
    // redraws the whole screen.
    val gattStatus by model.stateWithStatus.collectAsState()
    val bmsInfo by model.bms.collectAsState()
    val bmsState by model.bmsState.collectAsState()
    val initServer by model.initServer.collectAsState()

    // Sets white as the default content color for every Text and Icon below that does not set its
    // own color; LabelValueItem's label overrides it with light gray.
    CompositionLocalProvider(LocalContentColor provides Color.White) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // A null device name falls back to the literal shown here, which means none.
            Text(
                text = model.deviceName ?: "无",
                style = MaterialTheme.typography.titleMedium
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The chip text follows the GATT state, and gets null when no status has arrived
                // yet. The icon and its tint follow initServer alone, switching to the connected
                // icon in the primary color only while initServer is true.
                StateButton(
                    text = bleStatusText(gattStatus?.state),
                    icon = {
                        Icon(
                            imageVector = if (initServer) Icons.Default.BluetoothConnected else Icons.Default.Bluetooth,
                            contentDescription = "",
                            modifier = Modifier.size(16.dp),
                            tint = if (initServer) primaryColor else Gray600,
                        )
                    }
                )
            }
            CardBar(
                content = {
                    LazyColumn(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                        contentPadding = PaddingValues(16.dp),
                    ) {
                        // Each item holds a row together with its divider, so the divider scrolls
                        // with its row.
                        item {
                            LabelValueItem("产品型号", bmsInfo.prTypeName.defString())
                            HorizontalDivider(
                                color = Color.Gray.copy(alpha = 0.3f)
                            )
                        }
                        item {
                            LabelValueItem("电池SN", bmsInfo.sn.defString())
                            HorizontalDivider(
                                color = Color.Gray.copy(alpha = 0.3f)
                            )
                        }
                        item {
                            LabelValueItem("软件版本", bmsInfo.binVer.defString())
                            HorizontalDivider(
                                color = Color.Gray.copy(alpha = 0.3f)
                            )
                        }
                        item {
                            LabelValueItem("BOOT版本", bmsInfo.bootVer.defString())
                            HorizontalDivider(
                                color = Color.Gray.copy(alpha = 0.3f)
                            )
                        }
                        item {
                            LabelValueItem("生产日期", bmsInfo.madeDate.defString())
                            HorizontalDivider(
                                color = Color.Gray.copy(alpha = 0.3f)
                            )
                        }
                        item {
                            LabelValueItem("RS485协议", bmsInfo.rs485.defString())
                            HorizontalDivider(
                                color = Color.Gray.copy(alpha = 0.3f)
                            )
                        }
                        // The stored baud value is used as an index into rs485Bauds. getOrNull
                        // returns null for an out-of-range index instead of throwing; for example,
                        // index 9 in a five-entry list yields null. A null index skips the lookup
                        // entirely.
                        item {
                            LabelValueItem(
                                "RS485波特率",
                                bmsInfo.rs485Baud?.let { rs485Bauds.getOrNull(it) }.defString()
                            )
                            HorizontalDivider(
                                color = Color.Gray.copy(alpha = 0.3f)
                            )
                        }
                        item {
                            // cans is looked up by the raw CAN code. When it has no entry, the raw
                            // code itself is shown as text, and a null code shows "--".
                            LabelValueItem(
                                "CAN协议",
                                cans[
                                    bmsInfo.can
                                ] ?: (bmsInfo.can ?: "--").toString()
                            )
                            HorizontalDivider(
                                color = Color.Gray.copy(alpha = 0.3f)
                            )
                        }
                        // Same index lookup as the RS485 baud rate, but against canBauds.
                        item {
                            LabelValueItem(
                                "CAN波特率",
                                bmsInfo.canBaud?.let { canBauds.getOrNull(it) }.defString()
                            )
                            HorizontalDivider(
                                color = Color.Gray.copy(alpha = 0.3f)
                            )
                        }
                        item {
                            LabelValueItem(
                                "电流斜率",
                                bmsState.curtCaliGain.defString()
                            )
                            HorizontalDivider(
                                color = Color.Gray.copy(alpha = 0.3f)
                            )
                        }
                        // Only 1 counts as enabled. Any other non-null value shows off, and a null
                        // value passes straight to defString.
                        item {
                            LabelValueItem(
                                "按键唤醒",
                                bmsState.keyWkEn?.let {
                                    if (it == 1) "开启" else "关闭"
                                }.defString()
                            )
                            HorizontalDivider(
                                color = Color.Gray.copy(alpha = 0.3f)
                            )
                        }
                        // When auto sleep is 1, the idle sleep time itself is shown. Any other
                        // non-null value shows off regardless of idleSleepT.
                        item {
                            LabelValueItem(
                                "空闲休眠时间",
                                bmsState.auSleepEn?.let {
                                    if (it == 1) bmsState.idleSleepT.defString() else "关闭"
                                }.defString()
                            )
                            HorizontalDivider(
                                color = Color.Gray.copy(alpha = 0.3f)
                            )
                        }
                        // Divides the requested charge current by the actual capacity; for
                        // example, 50 over 100 gives 0.5. A null capacity falls back to 1.0, so
                        // the raw current is shown. A null current makes the whole value null
                        // before the "%.1f" pattern reaches defString. No divider follows because
                        // this is the last row.
                        item {
                            LabelValueItem(
                                "充电系数",
                                (bmsState.chargeReqCurt?.div(bmsState.actCap ?: 1.0f))
                                    .defString("%.1f")
                            )
                        }
                    }
                }
            )
        }
    }
}
