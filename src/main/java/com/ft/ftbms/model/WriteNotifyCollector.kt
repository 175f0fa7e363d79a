/*
 * Handles one notification by passing it to the optional callback, waiting 500 ms, and then
 * cancelling the given scope. A collection running in that scope stops after its first value.
 */
package com.ft.ftbms.model

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import no.nordicsemi.android.kotlin.ble.core.data.util.DataByteArray

class WriteNotifyCollector(
    private val onNotify: ((DataByteArray) -> Unit)?,
    private val scope: CoroutineScope,
) : FlowCollector<DataByteArray> {
    override suspend fun emit(array: DataByteArray) {
        onNotify?.invoke(array)
        delay(500)
        scope.cancel()
    }
}
