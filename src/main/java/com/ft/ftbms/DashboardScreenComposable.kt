/*
 * Returns destination content for the navigation graph that renders DashboardScreen with the
 * shared BleViewModel, resolving the Lazy holder at composition time.
 */
package com.ft.ftbms

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.ft.ftbms.model.BleViewModel
import com.ft.ftbms.screen.DashboardScreen

fun DashboardScreenComposable(
    modelDelegate: Lazy<BleViewModel>
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
    {
        DashboardScreen(modelDelegate.value)
    }
