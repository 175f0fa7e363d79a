/*
 * Places the bottom bar entries in a BottomAppBar with a black container and a transparent content
 * color. It runs as the content of an AnimatedVisibility, so it appears and disappears with that
 * animation.
 */
package com.ft.ftbms

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.material3.BottomAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavHostController

/**
 * Bottom app bar with a black container holding the navigation items.
 */
class NavBarAnimatedContent(
    private val navItems: List<String>,
    private val currentNav: MutableIntState,
    private val navHostController: NavHostController,
    private val navRouter: List<Any>,
    private val navIcons: List<Int>
) {
    @Composable
    operator fun AnimatedVisibilityScope.invoke() {
        BottomAppBar(
            containerColor = Color.Black,
            contentColor =  Color.Transparent
        ) {
            // BottomBarItems.invoke is an extension on RowScope, and with() brings it into scope.
            // The BottomAppBar content lambda's own receiver, labelled this@BottomAppBar, supplies
            // the RowScope.
            with(BottomBarItems(navItems, currentNav, navHostController, navRouter, navIcons)) {
                this@BottomAppBar.invoke()
            }
        }
    }
}
