package com.ft.ftbms.model

import no.nordicsemi.android.kotlin.ble.core.data.util.DataByteArray

// Forwards every notification to onNotify; the shared flow never completes.
private suspend fun BleViewModel.collectWaitingNotify(onNotify: ((DataByteArray) -> Unit)?) {
    // onNotify runs inside collect, so an exception it throws stops collection.
    _notifyFlow.collect { onNotify?.invoke(it) }
}
