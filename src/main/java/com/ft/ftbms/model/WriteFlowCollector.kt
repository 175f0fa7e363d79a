/*
 * Sends each byte payload to the model's writer without response when the Bluetooth connect
 * permission is granted, then waits before the next one. A missing writer or a failed write is
 * shown as a long toast instead of being thrown, so collection continues.
 */
package com.ft.ftbms.model

import android.Manifest
import android.annotation.SuppressLint
import android.app.Application
import android.content.pm.PackageManager
import android.widget.Toast
import androidx.core.app.ActivityCompat
import com.ft.ftbms.utils.LogUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import no.nordicsemi.android.kotlin.ble.core.data.BleWriteType
import no.nordicsemi.android.kotlin.ble.core.data.util.DataByteArray

@SuppressLint("MissingPermission")
class WriteFlowCollector(val model: BleViewModel, val scope: CoroutineScope) :
    FlowCollector<DataByteArray> {
    override suspend fun emit(value: DataByteArray) {
        // Without the permission the payload is dropped silently, but it is still logged and the
        // delay still runs.
        if (ActivityCompat.checkSelfPermission(
                model.getApplication<Application>(),
                Manifest.permission.BLUETOOTH_CONNECT
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            try {
                // Reading the writer once into a local keeps it non-null between the check and the
                // write, even if a disconnect clears model.writer.
                val writeChar = model.writer
                if (writeChar == null) {
                    Toast.makeText(model.getApplication<Application>(), "等待蓝牙服务", Toast.LENGTH_LONG).show()
                } else {
                    writeChar.write(value, writeType = BleWriteType.NO_RESPONSE)
                }
            } catch (e: Throwable) {
                // A null message shows as the text "null".
                Toast.makeText(model.getApplication<Application>(), e.message.toString(), Toast.LENGTH_LONG).show()
            }
        }
        // The payload is logged whether or not it was written, and the 1200 ms delay after it
        // spaces consecutive emits.
        LogUtils.info(msg = "writeFlow:$value")
        // pause between consecutive writes
        delay(1200)
    }
}
