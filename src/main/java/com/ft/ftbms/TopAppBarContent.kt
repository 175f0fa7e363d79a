/*
 * Builds the centered top app bar from three parts: TopBarTitle fills the title slot,
 * TopBarNavigation the navigation icon slot, and TopBarActions the actions slot. Each part
 * receives from this constructor only the states and helpers it is given below. The Bluetooth
 * adapter, context, activity launcher, coroutine scope, permissions, snackbar host state and
 * isAgree go to both TopBarNavigation and TopBarActions, so the two share the same objects. This
 * class reads or writes none of those states itself and only passes them on.
 */
package com.ft.ftbms

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.navigation.NavHostController
import com.ft.ftbms.model.BleViewModel
import kotlinx.coroutines.CoroutineScope
import no.nordicsemi.android.kotlin.ble.core.scanner.BleScanResults

/**
 * Centered top app bar with a transparent container, showing the title,
 * the navigation icon and the scan actions.
 */
@OptIn(ExperimentalMaterial3Api::class)
class TopAppBarContent(
    private val title: MutableState<String>,
    private val showBottomNav: MutableState<Boolean>,
    private val navHostController: NavHostController,
    private val bluetoothAdapter: BluetoothAdapter,
    private val context: Context,
    private val launcherForActivityBle: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val scope: CoroutineScope,
    private val permissions: Array<String>,
    private val snackBarHostState: SnackbarHostState,
    private val isAgree: MutableState<Boolean>,
    private val showScan: MutableState<Boolean>,
    private val devicesFilter: List<BleScanResults>,
    private val showDialog: MutableState<Boolean>,
    private val model: Lazy<BleViewModel>
) {
    /**
     * Each recomposition creates fresh TopBarTitle, TopBarNavigation and TopBarActions objects.
     * Their MutableState arguments come from the caller, so state values carry over between
     * recompositions.
     */
    @Composable
    operator fun invoke() {
        // Colors start from the medium top app bar defaults, and only the container is replaced
        // with transparent. Whatever lies behind the bar shows through while the other colors stay
        // at their defaults. TopBarActions is entered with with(), so its Content is called with
        // that object as the receiver.
        CenterAlignedTopAppBar(
            title = { TopBarTitle(title = title).Content() },
            navigationIcon = {
                TopBarNavigation(
                    showBottomNav = showBottomNav,
                    navHostController = navHostController,
                    bluetoothAdapter = bluetoothAdapter,
                    context = context,
                    launcherForActivityBle = launcherForActivityBle,
                    scope = scope,
                    permissions = permissions,
                    snackBarHostState = snackBarHostState,
                    isAgree = isAgree
                ).Content()
            },
            actions = {
                with(TopBarActions(
                    showScan = showScan,
                    devicesFilter = devicesFilter,
                    bluetoothAdapter = bluetoothAdapter,
                    context = context,
                    launcherForActivityBle = launcherForActivityBle,
                    scope = scope,
                    permissions = permissions,
                    snackBarHostState = snackBarHostState,
                    showDialog = showDialog,
                    model = model,
                    isAgree = isAgree
                )) { Content() }
            },
            colors = TopAppBarDefaults.mediumTopAppBarColors().copy(
                containerColor = Color.Transparent
            )
        )
    }
}
