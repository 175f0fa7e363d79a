/*
 * Supplies the MyScreen destination with the view model and the token read at composition. It also
 * passes a callback that stores an empty string through setToken and a route callback.
 */
package com.ft.ftbms

import android.content.SharedPreferences
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ft.ftbms.model.BleViewModel
import com.ft.ftbms.screen.MyScreen

fun MyScreenComposable(
    modelDelegate: Lazy<BleViewModel>,
    sharedPreferences: SharedPreferences,
    navHostController: NavHostController
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
    {
        MyScreen(modelDelegate.value, getToken(sharedPreferences), {
            setToken(sharedPreferences, "")
        }, { route ->
            runCatching {
                // Navigation errors are swallowed here without logging.
                navHostController.navigate(route)
            }
        })
    }
