package com.ft.ftbms.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun RowScope.ScanButtonLabel(scaning: MutableState<Boolean>) {
    Text(if (scaning.value) "停止" else "扫描")
}
