/*
 * Passes each notify-flow value to the optional callback until cancelled; never returns normally.
 */
package com.ft.ftbms.model

import no.nordicsemi.android.kotlin.ble.core.data.util.DataByteArray

suspend fun BleViewModel.writeWaiting(onNotify: ((DataByteArray) -> Unit)?): Nothing {
    // This collect never completes, so only cancellation (such as a timeout) ends it.
    _notifyFlow.collect { result ->
        onNotify?.invoke(result)
    }
}
