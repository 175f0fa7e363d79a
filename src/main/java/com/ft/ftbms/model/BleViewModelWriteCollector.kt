/*
 * Writes each byte array it receives to the view model's write characteristic without waiting for
 * a response, then pauses 1200 ms. A flow collected with it therefore sends its writes at least
 * 1.2 seconds apart. Without permission the write is skipped, but the log and the pause still
 * happen.
 */
package com.ft.ftbms.model

import android.Manifest
import android.bluetooth.BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
import android.content.pm.PackageManager
import android.util.Log
import android.widget.Toast
import androidx.core.app.ActivityCompat
import com.ft.ftbms.utils.LogUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import no.nordicsemi.android.kotlin.ble.core.data.util.DataByteArray

class BleViewModelWriteCollector(
    private val model: BleViewModel,
    private val scope: CoroutineScope,
) : FlowCollector<DataByteArray> {
    override suspend fun emit(array: DataByteArray) {
        if (ActivityCompat.checkSelfPermission(
                model.application,
                Manifest.permission.BLUETOOTH_CONNECT
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // Any exception from setValue or the write shows up as a toast instead of ending the
            // collection.
            runCatching {
                model.writeCharacteristic?.also {
                    Log.i("WH", "setValue:${it.setValue(array.value)}")
                    it.writeType = WRITE_TYPE_NO_RESPONSE
                    // This logs false when there is no bluetoothGatt or the write is not started.
                    Log.i("WH", "write:${model.bluetoothGatt?.writeCharacteristic(it) == true}")
                }
            }.onFailure {
                Toast.makeText(model.application, it.message.toString(), Toast.LENGTH_LONG).show()
            }

        }
        LogUtils.info(msg = "writeFlow:${array}")
        delay(1200)
    }
}
