/*
 * Composes two dashboard rows from plain values the caller has already read. batteryItem puts the
 * SOC gauge beside the device name, connection state and run time. settingItem shows the pack's
 * configured cell range, maximum current and CAN protocol. Numbers go through defString, and a
 * preview function feeds settingItem fixed sample values.
 */
package com.ft.ftbms.screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.ft.ftbms.model.BleViewModel
import com.ft.ftbms.utils.BmsInfo
import com.ft.ftbms.utils.BmsState
import com.ft.ftbms.utils.cans
import com.ft.ftbms.utils.defString
import no.nordicsemi.android.kotlin.ble.core.data.GattConnectionStateWithStatus

/**
 * The SOC image with its percent, then the device, its connection state and the run time.
 */
@Composable
fun batteryItem(
    socImg: Int,
    bmsState: BmsState,
    model: BleViewModel,
    stateWithStatus: GattConnectionStateWithStatus?,
    initServer: Boolean,
    hours: Int,
    minutes: Int
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(contentAlignment = Alignment.Center) {
            Image(painter = painterResource(socImg), contentDescription = "soc", modifier = Modifier.size(96.dp))
            // The % sign is added after defString's text, whatever that text is.
            Text("${bmsState.soc.defString()}%", style = MaterialTheme.typography.titleLarge)
        }
        Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.End) {
            // A null name, as before any device has been picked, shows as 无.
            Text(model.deviceName ?: "无", style = MaterialTheme.typography.titleMedium)
            // rememberUpdatedState wraps the plain initServer flag in a State that tracks its
            // latest value, because BluetoothStatusIcon takes a State.
            StateButton(bleStatusText(stateWithStatus?.state), icon = { BluetoothStatusIcon(rememberUpdatedState(initServer)) })
            // hours and minutes are shown as given, so 3 and 5 show as 3h 5min. Splitting the run
            // time into hours and minutes is left to the caller.
            LabelValue(title = "运行时间", value = "${hours}h ${minutes}min")
        }
    }
}

/**
 * The pack's configured values: cell count range, maximum current and protocols.
 */
@Composable
fun settingItem(bmsInfo: BmsInfo) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        // The minimum and maximum are joined with a dash, so 4 and 20 show as 4-20.
        LabelValue(title = "串数", value = "${bmsInfo.minCells.defString()}-${bmsInfo.maxCells.defString()}")
        // %.2f gives two decimals, so 1.0 shows as 1.00.
        LabelValue(title = "最大电流", value = bmsInfo.maxCurt.defString("%.2f"))
        // cans maps a protocol code to a name. A code with no entry there falls back to the code
        // itself.
        LabelValue(title = "CAN协议", value = cans[bmsInfo.can] ?: bmsInfo.can.defString())
    }
}

/**
 * Sample values for the preview: cells 4-20, current 1.00 and CAN code 10.
 */
@Composable
fun dashboardPreviewContent() {
    settingItem(BmsInfo(minCells = 4, maxCells = 20, maxCurt = 1.0f, can = 10))
}
