/*
 * Copies the name of the scanned device whose address matches the view model's stored BLE address
 * into the view model; with no match, the stored name stays unchanged.
 */
package com.ft.ftbms

import androidx.compose.runtime.State
import com.ft.ftbms.model.BleViewModel
import kotlin.Lazy
import no.nordicsemi.android.kotlin.ble.core.scanner.BleScanResults

fun deviceNameEffect(
    devices: State<List<BleScanResults>>,
    model: Lazy<BleViewModel>
) {
    // If several results share the address, the first one wins.
    val scanResult = devices.value.firstOrNull { device ->
        device.device.address == model.value.bleAddress.value
    }
    scanResult?.let {
        model.value.setDeviceName(it.device.name)
    }
}
