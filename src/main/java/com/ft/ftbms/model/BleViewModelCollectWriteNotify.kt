package com.ft.ftbms.model

import no.nordicsemi.android.kotlin.ble.core.data.util.DataByteArray

// Forwards every notification to onNotify; the shared flow never completes.
private suspend fun BleViewModel.collectWriteNotify(onNotify: ((DataByteArray) -> Unit)?) {
    // A null onNotify still collects; values are dropped but this call stays suspended.
    _notifyFlow.collect { onNotify?.invoke(it) }
}
