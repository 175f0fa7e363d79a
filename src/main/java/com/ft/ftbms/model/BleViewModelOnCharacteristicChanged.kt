package com.ft.ftbms.model

import android.bluetooth.BluetoothGattCharacteristic
import android.util.Log
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import no.nordicsemi.android.kotlin.ble.core.data.util.DataByteArray

@OptIn(ExperimentalStdlibApi::class)
fun BleViewModel.onCharacteristicChanged(characteristic: BluetoothGattCharacteristic?) {
    // The value is read when the callback fires, so a later notification cannot overwrite it
    // before the coroutine runs; a null characteristic or value emits nothing.
    val value = characteristic?.value
    viewModelScope.launch {
        value?.let {
            _notifyFlow.emit(DataByteArray(it))
        }
        Log.i("WH", "onCharacteristicChanged: ${value?.toHexString()}")
    }
}
