package com.ft.ftbms

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Label of a bottom navigation item.
 */
class NavLabelContent(
    private val item: String
) {
    /**
     * Shows the same item string used as the icon's description.
     */
    @Composable
    operator fun invoke() {
        Text(text = item)
    }
}
