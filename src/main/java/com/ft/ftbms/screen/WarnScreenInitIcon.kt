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

@Composable
fun WarnScreenInitIcon(initServer: State<Boolean>) {
     // Icon and tint both follow initServer, and reading value here recomposes on change: true
     // shows the connected glyph in primaryColor, false the plain Bluetooth glyph in Gray600.
     Icon(
         imageVector = (if (initServer.value) Icons.Default.BluetoothConnected else Icons.Default.Bluetooth),
         modifier = Modifier.size(16.dp),
         contentDescription = "",
         tint = if (initServer.value) primaryColor else Gray600
     )
}
