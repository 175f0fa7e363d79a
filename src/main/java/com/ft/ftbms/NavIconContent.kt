/*
 * Draws the drawable resource id at navIcons[index] as one entry's icon, and uses the entry name
 * as its content description.
 */
package com.ft.ftbms

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource

/**
 * Icon of a bottom navigation item.
 */
class NavIconContent(
    private val navIcons: List<Int>,
    private val index: Int,
    private val item: String
) {
    @Composable
    operator fun invoke() {
        Icon(
            painter = painterResource(id = navIcons[index]),
            contentDescription = item
        )
    }
}
