/*
 * Produces the navigation destination for MainScreen and hands it two callbacks. The first starts
 * a scan through scanOn with the activity's Bluetooth adapter, result launcher, permissions,
 * snackbar and dialog state, copying devicesFilter into a new mutable list on each request. The
 * second navigates to a requested route. It reads the token from SharedPreferences on every call,
 * so the check uses the latest stored value rather than one captured when the screen was built.
 */
package com.ft.ftbms

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.ft.ftbms.model.BleViewModel
import com.ft.ftbms.screen.MainScreen
import kotlinx.coroutines.CoroutineScope
import no.nordicsemi.android.kotlin.ble.core.scanner.BleScanResults

fun MainScreenComposable(
    modelDelegate: Lazy<BleViewModel>,
    devicesFilter: List<BleScanResults>,
    bluetoothAdapter: BluetoothAdapter?,
    context: Context,
    launcherForActivityBle: ManagedActivityResultLauncher<Intent, ActivityResult>,
    scope: CoroutineScope,
    permissions: Array<String>,
    snackBarHostState: SnackbarHostState,
    showDialogDelegate: MutableState<Boolean>,
    navHostController: NavHostController,
    sharedPreferences: SharedPreferences
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
    {
        val model = modelDelegate.value
        MainScreen(model, { scanOn(devicesFilter.toMutableList(), bluetoothAdapter, context, launcherForActivityBle, scope, permissions, snackBarHostState, showDialogDelegate, modelDelegate) }) { route ->
            // Without a saved token the user is sent to the login screen first
            runCatching {
                // runCatching catches any exception from getToken or navigate and drops it without
                // logging, so a failed navigation leaves the user on this screen.
                val token:String? = getToken(sharedPreferences)
                if (token.isNullOrBlank()) {
                    navHostController.navigate(LoginRoute)
                }else{
                    navHostController.navigate(route)
                }
            }
        }
    }
