/*
 * Returns the scan destination. When ScanScreen reports a chosen device, a coroutine in the given
 * scope goes back to MainRoute, then drops the current connection and connects to that device.
 */
package com.ft.ftbms

import android.util.Log
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ft.ftbms.model.BleViewModel
import com.ft.ftbms.screen.ScanScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

fun ScanScreenComposable(
    scope: CoroutineScope,
    navHostController: NavHostController,
    modelDelegate: Lazy<BleViewModel>
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
    {
        ScanScreen({device ->
            Log.i("WH","onDone:${device}")
            scope.launch {
                navHostController.navigate(MainRoute){
                    // Popping the existing MainRoute inclusively removes it and everything above
                    // it, so only the new main entry remains instead of a second one stacked over
                    // the scan screen.
                    popUpTo(MainRoute::class){
                        inclusive = true
                    }
                }
                // Drop the current connection before connecting to the chosen device
                modelDelegate.value.disConnect()
                // This 1.5 second pause separates disConnect from the new connect call.
                delay(1500)
                modelDelegate.value.connect(device,"--")
            }
        })
    }
