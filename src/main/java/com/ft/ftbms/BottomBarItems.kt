/*
 * Draws one navigation bar entry per name in navItems inside the bar's row, and marks as selected
 * the entry whose index equals the shared currentNav state. A tap first writes its index into
 * currentNav, then navigates to the route at the same index in navRouter. The icon comes from
 * navIcons at that index, so navRouter and navIcons are read by position and must line up with
 * navItems.
 */
package com.ft.ftbms

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import com.ft.ftbms.ui.theme.secondaryColor

/**
 * Items of the bottom navigation bar; selecting one navigates to its route.
 */
class BottomBarItems(
    private val navItems: List<String>,
    private val currentNav: MutableIntState,
    private val navHostController: NavHostController,
    private val navRouter: List<Any>,
    private val navIcons: List<Int>
) {
    @Composable
    operator fun RowScope.invoke() {
        navItems.forEachIndexed { index, item ->
            NavigationBarItem(
                selected = index == currentNav.intValue,
                onClick = {
                    currentNav.intValue = index
                    kotlin.runCatching {
                        // The navigate call sits inside runCatching, so any exception it throws is
                        // discarded and currentNav keeps the new index even if navigation did not
                        // happen.
                        navHostController.navigate(navRouter[index]) {
                            // Pops the back stack down to the graph's start destination so that
                            // switching tabs does not pile up entries, and saveState keeps the
                            // popped destinations' state for later.
                            popUpTo(navHostController.graph.findStartDestination().id) {
                                saveState = true
                            }
                            // If this route is already on top, a second copy is not pushed.
                            launchSingleTop = true
                            // Brings back the state saved by an earlier popUpTo for this route.
                            restoreState = true
                        }
                    }
                },
                icon = { NavIconContent(navIcons, index, item)() },
                label = { NavLabelContent(item = item)() },
                colors = NavigationBarItemDefaults.colors(
                    selectedIconColor = secondaryColor,
                    selectedTextColor = secondaryColor,
                    indicatorColor = Color.Transparent
                )
            )
        }
    }
}
