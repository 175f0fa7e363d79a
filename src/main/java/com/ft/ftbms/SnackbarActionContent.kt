package com.ft.ftbms

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Action label text of a snackbar button, empty when the snackbar has no action.
 */
class SnackbarActionContent(private val data: SnackbarData) {
    @Composable
    operator fun RowScope.invoke() {
        // A snackbar without an action falls back to an empty string, so the Text still composes
        // but shows nothing.
        Text(
            text = data.visuals.actionLabel ?: "",
            style = MaterialTheme.typography.bodyMedium
        )
    }
}
