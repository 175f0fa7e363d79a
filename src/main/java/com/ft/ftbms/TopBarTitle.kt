/*
 * Shows the shared title state in the theme's large title style, forced to white. Content reads
 * title.value, so writing that state recomposes the title.
 */
package com.ft.ftbms

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

@OptIn(ExperimentalMaterial3Api::class)
class TopBarTitle(
    private val title: MutableState<String>
) {
    @Composable
    fun Content(

    ) {
        Text(
            text = title.value,
            style = MaterialTheme.typography.titleLarge.copy(color = Color.White)
        )
    }
}
