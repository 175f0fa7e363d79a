/*
 * Chooses which GATT characteristics the view model uses once service discovery ends. It scans
 * every characteristic of every service and turns on notifications for the chosen notify
 * characteristic. Then, if BLUETOOTH_CONNECT is granted, it asks for a larger MTU.
 */
package com.ft.ftbms.model

import android.Manifest
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE
import android.bluetooth.BluetoothGattService
import android.content.pm.PackageManager
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

fun BleViewModel.onServicesDiscovered(services: List<BluetoothGattService>?) {
    viewModelScope.launch {
        services?.forEach {
            Log.i("WH", "uuid=${it.uuid}")
            it.characteristics.forEach { characteristic->
                if (characteristic.properties and PROPERTY_NOTIFY > 0) {
                    Log.i("WH", "Notify:${characteristic.properties} ${characteristic.uuid}")
                    // Each notify-capable match overwrites the one before, so the last one found
                    // is kept. If nothing matches, the field keeps its earlier value.
                    notifyCharacteristic = characteristic
                }
                // A writable characteristic that is not readable is used for writing
                val writable = characteristic.properties and PROPERTY_WRITE > 0
                val notReadable = characteristic.properties and PROPERTY_READ == 0
                if (writable && notReadable) {
                    Log.i("WH", "Write:${characteristic.properties} ${characteristic.uuid}")
                    // As with notify, a later match replaces an earlier one.
                    writeCharacteristic = characteristic
                }
            }
        }
        notifyCharacteristic?.let {
            setNotify(it)
        }
        // setNotify has already run above, so only the MTU request depends on this permission.
        if (ActivityCompat.checkSelfPermission(
                application,
                Manifest.permission.BLUETOOTH_CONNECT
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return@launch
        }
        // The MTU request is sent 100 ms after setNotify.
        delay(100)
        bluetoothGatt?.requestMtu(247)
    }
}
