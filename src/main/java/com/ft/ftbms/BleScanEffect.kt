/*
 * Starts a Bluetooth LE scan from the UI layer when no connection state has been reported yet. It
 * takes a connection-state holder, the filtered scan results and the platform handles that scanOn
 * needs for permissions, enabling Bluetooth and user feedback. It logs the current state, then
 * forwards everything to scanOn only when that state is null.
 */
package com.ft.ftbms

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.ft.ftbms.model.BleViewModel
import com.ft.ftbms.utils.LogUtils
import kotlin.Lazy
import kotlinx.coroutines.CoroutineScope
import no.nordicsemi.android.kotlin.ble.core.data.GattConnectionStateWithStatus
import no.nordicsemi.android.kotlin.ble.core.scanner.BleScanResults

fun bleScanEffect(
    stateWithStatus: State<GattConnectionStateWithStatus?>,
    devicesFilter: List<BleScanResults>,
    bluetoothAdapter: BluetoothAdapter,
    context: Context,
    launcher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    scope: CoroutineScope,
    permissions: Array<String>,
    snackBarHostState: SnackbarHostState,
    showDialog: MutableState<Boolean>,
    model: Lazy<BleViewModel>

) {
    // This is logged on every call, whether or not a scan is started.
    LogUtils.info("WH", "stateWithStatus:${stateWithStatus.value?.state}", true)

    // The safe call makes a missing status object count as null, so scanning runs before any
    // connection state exists; any reported state, connected or not, skips the scan.
    if (stateWithStatus.value?.state == null)
        // scanOn receives a new mutable copy of the list, so changes it makes do not touch
        // devicesFilter.
        scanOn(
            devicesFilter.toMutableList(),
            bluetoothAdapter,
            context,
            launcher,
            scope,
            permissions,
            snackBarHostState,
            showDialog,
            model
        )


}
