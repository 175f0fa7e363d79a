package com.ft.ftbms.model

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import no.nordicsemi.android.kotlin.ble.core.data.util.DataByteArray

class WriteNotifyCollector(val onNotify: ((data: DataByteArray) -> Unit)?, val scope: CoroutineScope) :
    FlowCollector<DataByteArray> {
    /**
     * Only the first notification is handled: after 500 ms the scope is cancelled, ending
     * collection.
     */
    override suspend fun emit(value: DataByteArray) {
        onNotify?.invoke(value)
        delay(500)
        scope.cancel()
    }
}
