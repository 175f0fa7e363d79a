/*
 * Top of the bottom bar chain: NavBarVisibility wraps NavBarAnimatedContent, which wraps
 * BottomBarItems, which uses NavIconContent and NavLabelContent. The same lists and states are
 * passed down unchanged. Whether the bar shows follows showBottomNav, so any code that writes that
 * state shows or hides the bar.
 */
package com.ft.ftbms

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

/**
 * Shows or hides the bottom navigation bar with fade and expand/shrink animations.
 */
class NavBarVisibility(
    private val showBottomNav: MutableState<Boolean>,
    private val navItems: List<String>,
    private val currentNav: MutableIntState,
    private val navHostController: NavHostController,
    private val navRouter: List<Any>,
    private val navIcons: List<Int>
) {
    @Composable
    operator fun invoke() {
        // Entering fades in from alpha 0 while the bar grows vertically. Exiting fades to alpha 0
        // while it shrinks.
        AnimatedVisibility(
            visible = showBottomNav.value,
            enter = fadeIn(initialAlpha = 0.0f) + expandVertically(),
            exit = fadeOut(targetAlpha = 0.0f) + shrinkVertically(),
            content = {
                with(NavBarAnimatedContent(navItems, currentNav, navHostController, navRouter, navIcons)) {
                    // Passes the AnimatedVisibilityScope receiver to NavBarAnimatedContent's
                    // extension invoke.
                    this@AnimatedVisibility.invoke()
                }
            }
        )
    }
}
