package com.ft.ftbms

import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.ft.ftbms.model.BleViewModel
import com.ft.ftbms.screen.ScanButtonLabel

/**
 * The device dialog's button. The dialog opens with a scan running, so the first tap stops it and
 * the next starts it again.
 */
@Composable
fun DialogConfirmButton(showDialog: MutableState<Boolean>, model: Lazy<BleViewModel>) {
    val scanning = remember { mutableStateOf(true) }
    Button(onClick = {
        scanning.value = !scanning.value
        model.value.scan(scanning.value)
    }) {
        ScanButtonLabel(scanning)
    }
}
