/*
 * Builds the app's Compose navigation graph from dependencies captured at construction. invoke
 * creates a NavHost that starts at MainRoute and registers one destination for each route type.
 * Most destinations are wrapper classes given a subset of the shared dependencies and invoked
 * right away with the animated scope and back stack entry. The rest call screen composables
 * directly. All destinations share the same NavHostController, SharedPreferences, lazy
 * BleViewModel and caller-owned MutableState objects, so state written by one screen is visible to
 * the others and to the caller.
 */
package com.ft.ftbms

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.ft.ftbms.model.BleViewModel
import com.ft.ftbms.screen.AboutScreen
import com.ft.ftbms.screen.LogScreen
import com.ft.ftbms.screen.LoginScreen
import com.ft.ftbms.screen.PrivacyScreen
import com.ft.ftbms.screen.SettingScreen
import kotlinx.coroutines.CoroutineScope
import no.nordicsemi.android.kotlin.ble.core.scanner.BleScanResults

/**
 * The class keeps no state of its own. It only holds references that it forwards to screens, so
 * any value changed through these delegates belongs to whoever created them.
 */
class AppNavHost(
    private val navHostController: NavHostController,
    private val sharedPreferences: SharedPreferences,
    private val modelDelegate: Lazy<BleViewModel>,
    private val devicesFilter: List<BleScanResults>,
    private val bluetoothAdapter: BluetoothAdapter,
    private val context: Context,
    private val launcherForActivityBle: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val scope: CoroutineScope,
    private val permissions: Array<String>,
    private val snackBarHostState: SnackbarHostState,
    private val showDialogDelegate: MutableState<Boolean>,
    private val titleDelegate: MutableState<String>,
) {
    /**
     * The padding passed in is applied once to the whole NavHost, so every destination is laid out
     * inside it and none pads itself.
     */
    @Composable
    operator fun invoke(it: PaddingValues) {
        // Routes are types, not strings, so every route object passed to navigate must have a
        // matching composable<T> registration below.
        NavHost(
            navHostController,
            MainRoute, /* startDestination */
            Modifier.padding(it)
        ) {
            // An empty typeMap works only while the route's properties use built-in navigation
            // types. A route that gains a custom-typed property needs an entry here.
            composable<LoginRoute>(typeMap = emptyMap(),
                deepLinks = emptyList(),
                content = { backStackEntry ->
                    LoginScreen { token ->
                        setToken(sharedPreferences, token)
                        // setToken runs before navigateUp, so the token has been handed to the
                        // preferences before this entry leaves the back stack.
                        navHostController.navigateUp()
                    }
                })
            // The main screen gets the widest set of dependencies. A new wrapper is built on each
            // composition of this entry and then invoked with this animated scope and the entry.
            composable<MainRoute>(typeMap = emptyMap(),
                deepLinks = emptyList(),
                content = { backStackEntry ->
                    MainScreenComposable(
                        modelDelegate = modelDelegate,
                        devicesFilter = devicesFilter,
                        bluetoothAdapter = bluetoothAdapter,
                        context = context,
                        launcherForActivityBle = launcherForActivityBle,
                        scope = scope,
                        permissions = permissions,
                        snackBarHostState = snackBarHostState,
                        showDialogDelegate = showDialogDelegate,
                        navHostController = navHostController,
                        sharedPreferences = sharedPreferences
                    )(this, backStackEntry)
                })

            // Scan, My and the metric screens receive the Lazy itself, so the BleViewModel is
            // created only if one of them reads it.
            composable<ScanRoute>(typeMap = emptyMap(),
                deepLinks = emptyList(),
                content = { backStackEntry ->
                    ScanScreenComposable(
                        scope = scope,
                        navHostController = navHostController,
                        modelDelegate = modelDelegate
                    )(this, backStackEntry)
                })
            composable<ProductRoute>(typeMap = emptyMap(),
                deepLinks = emptyList(),
                content = { backStackEntry ->
                    ProductScreenComposable(navHostController = navHostController)(this, backStackEntry)
                })

            // This is the only destination given titleDelegate, a MutableState owned by the
            // caller, so changes made here reach state outside the graph.
            composable<ProductDetailRoute>(typeMap = emptyMap(),
                deepLinks = emptyList(),
                content = { backStackEntry ->
                    ProductDetailScreenComposable(titleDelegate = titleDelegate)(this, backStackEntry)
                })

            composable<MyRoute>(typeMap = emptyMap(),
                deepLinks = emptyList(),
                content = { backStackEntry ->
                    MyScreenComposable(
                        modelDelegate = modelDelegate,
                        sharedPreferences = sharedPreferences,
                        navHostController = navHostController
                    )(this, backStackEntry)
                })

            composable<DashboardRoute>(typeMap = emptyMap(),
                deepLinks = emptyList(),
                content = { backStackEntry ->
                    DashboardScreenComposable(modelDelegate = modelDelegate)(this, backStackEntry)
                })

            composable<WarnRoute>(typeMap = emptyMap(),
                deepLinks = emptyList(),
                content = { backStackEntry ->
                    WarnScreenComposable(modelDelegate = modelDelegate)(this, backStackEntry)
                })

            composable<BatteryRoute>(typeMap = emptyMap(),
                deepLinks = emptyList(),
                content = { backStackEntry ->
                    BatteryScreenComposable(modelDelegate = modelDelegate)(this, backStackEntry)
                })

            // Reading modelDelegate.value here forces the Lazy to initialize the first time this
            // route or LogRoute is composed.
            composable<SettingRoute>(typeMap = emptyMap(),
                deepLinks = emptyList(),
                content = { backStackEntry ->
                    SettingScreen(modelDelegate.value)
                })

            composable<LogRoute>(typeMap = emptyMap(),
                deepLinks = emptyList(),
                content = { backStackEntry ->
                    LogScreen(modelDelegate.value)
                })

            // The privacy and about destinations take no dependencies and ignore their back stack
            // entry.
            composable<PrivacyRoute>(typeMap = emptyMap(),
                deepLinks = emptyList(),
                content = { backStackEntry ->
                    PrivacyScreen()
                })

            composable<AboutRoute>(typeMap = emptyMap(),
                deepLinks = emptyList(),
                content = { backStackEntry ->
                    AboutScreen()
                })
        }
    }
}
