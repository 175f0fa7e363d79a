/*
 * Handles each GATT connection update: it is logged and re-emitted into the model's state flow; a
 * disconnect clears notify and writer and resets _initServer, and a successful connect calls
 * model.initServer().
 */
package com.ft.ftbms.model

import android.annotation.SuppressLint
import com.ft.ftbms.utils.LogUtils
import kotlinx.coroutines.flow.FlowCollector
import no.nordicsemi.android.kotlin.ble.core.data.BleGattConnectionStatus
import no.nordicsemi.android.kotlin.ble.core.data.GattConnectionState
import no.nordicsemi.android.kotlin.ble.core.data.GattConnectionStateWithStatus

class ConnectionStateCollector(val model: BleViewModel) : FlowCollector<GattConnectionStateWithStatus?> {
    @SuppressLint("MissingPermission")
    override suspend fun emit(value: GattConnectionStateWithStatus?) {
        LogUtils.info(msg = "$value")
        // Emitted before the checks, so observers see null values and every other state as well.
        model._stateWithStatus.emit(value)
        if (value?.state == GattConnectionState.STATE_DISCONNECTED) {
            // With writer null, WriteFlowCollector shows a toast instead of writing until a writer
            // is set again.
            model.notify = null
            model.writer = null
            model._initServer.value = false
        }
        //accept it for STATE_CONNECTED with success status
        if (value?.status == BleGattConnectionStatus.SUCCESS && value.state == GattConnectionState.STATE_CONNECTED) {
            model.initServer()
        }
    }
}
