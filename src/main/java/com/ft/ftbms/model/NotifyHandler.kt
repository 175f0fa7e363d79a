/*
 * Logs each notification's size and bytes, then re-emits the same payload into the model's notify
 * flow.
 */
package com.ft.ftbms.model

import com.ft.ftbms.utils.LogUtils
import no.nordicsemi.android.kotlin.ble.core.data.util.DataByteArray

class NotifyHandler(private val model: BleViewModel) {
    suspend fun handle(value: DataByteArray) {
        LogUtils.info(msg = "notify:size:${value.size},data:$value", always = false)
        model._notifyFlow.emit(value)
    }
}
