/*
 * Returns navigation destination content that shows WarnScreen, resolving the shared BleViewModel
 * from its Lazy holder on composition.
 */
package com.ft.ftbms

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.ft.ftbms.model.BleViewModel
import com.ft.ftbms.screen.WarnScreen

fun WarnScreenComposable(
    modelDelegate: Lazy<BleViewModel>
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
    {
        WarnScreen(modelDelegate.value)
    }
