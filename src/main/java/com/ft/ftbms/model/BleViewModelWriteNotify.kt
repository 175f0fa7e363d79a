/*
 * Passes each value from _notifyFlow to a WriteNotifyCollector built from the callback and the
 * scope.
 */
package com.ft.ftbms.model

import kotlinx.coroutines.CoroutineScope
import no.nordicsemi.android.kotlin.ble.core.data.util.DataByteArray

suspend fun BleViewModel.writeNotify(scope: CoroutineScope, onNotify: ((DataByteArray) -> Unit)?) {
    this._notifyFlow.collect(WriteNotifyCollector(onNotify, scope))
}
