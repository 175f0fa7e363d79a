/*
 * Builds navigation destination content that shows BatteryScreen, reading the lazily supplied
 * BleViewModel only when the destination is first composed.
 */
package com.ft.ftbms

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.ft.ftbms.model.BleViewModel
import com.ft.ftbms.screen.BatteryScreen

fun BatteryScreenComposable(
    modelDelegate: Lazy<BleViewModel>
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
    {
        BatteryScreen(modelDelegate.value)
    }
