/*
 * Draws a small Bluetooth status icon from a Compose State<Boolean>; because initServer.value is
 * read inside the composable, Compose redraws the icon whenever that state changes.
 */
package com.ft.ftbms.screen

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bluetooth
import androidx.compose.material.icons.filled.BluetoothConnected
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ft.ftbms.ui.theme.Gray600
import com.ft.ftbms.ui.theme.primaryColor

/**
 * The icon choice and the tint both read initServer.value in the same composition, so they always
 * switch together, while the size stays at 16dp in either state.
 */
@Composable
internal fun BluetoothStatusIcon(initServer: State<Boolean>) {
    // True shows the connected icon in primaryColor; false shows the plain icon in Gray600.
    Icon(
        if (initServer.value) Icons.Default.BluetoothConnected else Icons.Default.Bluetooth,
        "",
        modifier = Modifier.size(16.dp),
        tint = if (initServer.value) primaryColor else Gray600
    )
}
