/*
 * Renders a full-width, top-aligned row that centers one settings icon button on a light gray
 * container. Its only effect is writing false into showDialog; it never reads that state, so
 * whatever owns showDialog decides what the write changes on screen.
 */
package com.ft.ftbms.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

@Composable
fun MainScreenRowContent(
    showDialog: MutableState<Boolean>
) {
    Row(
        modifier = Modifier
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top
    ) {
        // The click assigns false rather than toggling, so repeated taps keep showDialog false;
        // LightGray is the only color overridden from the default button colors.
        IconButton(
            onClick = {
                showDialog.value = false
            },
            modifier = Modifier,
            colors = IconButtonDefaults.iconButtonColors(
                containerColor = Color.LightGray
            ),
            content = {
                Icon(
                    imageVector = Icons.Filled.Settings,
                    contentDescription = "setting",
                )
            }
        )
    }
}
