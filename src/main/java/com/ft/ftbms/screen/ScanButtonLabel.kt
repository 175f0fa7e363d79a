/*
 * Shows the label "停止" while `scanning` holds true, and "扫描" otherwise, reading the state on each
 * recomposition.
 */
package com.ft.ftbms.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun RowScope.ScanButtonLabel(scanning: MutableState<Boolean>) {
    Text(if (scanning.value) "停止" else "扫描")
}
