/*
 * Shows a title on one line, ending overflowing text with an ellipsis.
 */
package com.ft.ftbms.screen

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow

@Composable
fun TitleLabel(title: String) {
    Text(
        text = title,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1
    )
}
