package com.ft.ftbms.model

import android.util.Log
import com.ft.ftbms.utils.LogUtils
import kotlinx.coroutines.TimeoutCancellationException
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.withTimeout
import no.nordicsemi.android.kotlin.ble.core.data.util.DataByteArray

suspend fun BleViewModel.write(v: DataByteArray, onNotify: ((DataByteArray) -> Unit)?) {
    runCatching {
        Log.i("WH", "write:$v")
        _writerFlow.emit(v)
        // Collecting notifications never completes, so this always ends in a failure
        withTimeout(1200) {
            writeWaiting(onNotify)
        }
    }.onFailure { e ->
        if (e is TimeoutCancellationException) {
            LogUtils.error(msg = "notify2:${v} ${e.message}")
        } else if (e is CancellationException) {
            // The caller was cancelled: no end marker, and the cancellation goes on.
            throw e
        } else {
            LogUtils.error(msg = "write:${v} $e")
        }
        // Every run that is not cancelled ends here, so callers get one final empty array
        // marking the end of notifications.
        onNotify?.invoke(DataByteArray.from())
    }
}
