/*
 * Renders one row of a lazy navigation list for each index, with a headline, a click handler, a
 * version label on the first row only, and dividers between rows. NavItemContent takes the row's
 * text from items and passes it to the three top-level builders. The tap count, toast text and
 * version live in Compose state owned by the caller, so they persist across rows and
 * recompositions.
 */
package com.ft.ftbms.screen

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * Holds no state of its own; click, toast and versionName are shared with the caller, which can
 * read or reset them.
 */
class NavItemContent(
    private val items: List<String>,
    private val navItems: List<*>,
    private val context: Context,
    private val onNav: (String) -> Unit,
    private val click: MutableIntState,
    private val toast: MutableState<String?>,
    private val versionName: MutableState<String>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within items, or this throws.
        val item = items[index]
        ListItem(
            headlineContent = NavItemHeadline(item),
            modifier = Modifier.clickable(onClick = NavItemClick(index, context, item, onNav, click, toast)),
            trailingContent = NavItemVersion(index, versionName),
            colors = ListItemDefaults.colors(containerColor = Color.Transparent)
        )
        // Divider between entries, none after the last one
        if (index < navItems.lastIndex) {
            HorizontalDivider(
                modifier = Modifier.fillMaxWidth(0.9f),
                color = Color(0xFF505050)
            )
        }
    }
}

/**
 * Row tap: the first row counts taps toward debug mode and says how many are left; the others
 * navigate by their name.
 */
fun NavItemClick(
    index: Int,
    context: Context,
    item: String,
    onNav: (String) -> Unit,
    click: MutableIntState,
    toast: MutableState<String?>
): () -> Unit = {
    if (index == 0) {
        // The count is never reset here. After three taps the message reports 2 remaining, and
        // from the fifth tap on it shows the entered text every time.
        click.intValue++
        toast.value = if (click.intValue >= 5) "进入调试日志" else "再点击${5 - click.intValue}次进入Debug"
        context.toast(toast.value.toString())
    } else {
        // Every other row passes its own label as the route.
        onNav(item)
    }
}

fun NavItemHeadline(item: String): @Composable () -> Unit = { Text(item) }

/** The version text, on the first row only. */
fun NavItemVersion(index: Int, versionName: MutableState<String>): (@Composable () -> Unit)? =
    if (index == 0) { { Text(versionName.value) } } else null
