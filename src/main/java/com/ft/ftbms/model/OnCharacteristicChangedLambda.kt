package com.ft.ftbms.model

import android.bluetooth.BluetoothGattCharacteristic
import android.util.Log
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import no.nordicsemi.android.kotlin.ble.core.data.util.DataByteArray

@OptIn(ExperimentalStdlibApi::class)
fun BleViewModel.onCharacteristicChanged(characteristic: BluetoothGattCharacteristic?) {
    // The value is read inside the coroutine, not when the callback fires; a null characteristic
    // or value emits nothing.
    viewModelScope.launch {
        characteristic?.value?.let {
            _notifyFlow.emit(DataByteArray(it))
        }
        Log.i("WH", "onCharacteristicChanged: ${characteristic?.value?.toHexString()}")
    }
}
