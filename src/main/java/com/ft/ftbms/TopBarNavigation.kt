/*
 * Picks the top bar's navigation icon from showBottomNav. When the flag is false, a back arrow
 * pops the navigation stack. When it is true, an add button enabled by isAgree leads to the scan
 * screen. That button first calls checkPermission and navigates to ScanRoute only when the call
 * returns true.
 */
package com.ft.ftbms

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope

@OptIn(ExperimentalMaterial3Api::class)
class TopBarNavigation(
    private val showBottomNav: MutableState<Boolean>,
    private val navHostController: NavHostController,
    private val bluetoothAdapter: BluetoothAdapter?,
    private val context: Context,
    private val launcherForActivityBle: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val scope: CoroutineScope,
    private val permissions: Array<String>,
    private val snackBarHostState: SnackbarHostState,
    private val isAgree: MutableState<Boolean>
) {
    @Composable
    fun Content(

    ) {
        if (showBottomNav.value.not()) {
            // navigateUp moves back one destination in this controller's stack.
            IconButton(
                onClick = {
                    navHostController.navigateUp()
                }
            ) {
                Icon(Icons.AutoMirrored.Default.ArrowBack, "Back button")
            }
        } else {
            IconButton(
                onClick = {
                    onScanClick()
                },
                enabled = isAgree.value
            ) {
                Icon(imageVector = Icons.Default.Add, "Add button")
            }
        }
    }
    /**
     * checkPermission receives the adapter, context, launcher, scope, permissions and snackbar
     * host. If it returns false, the user stays on the current screen and this method does nothing
     * more.
     */
    private fun onScanClick() {
        if (checkPermission(
                bluetoothAdapter,
                context,
                launcherForActivityBle,
                scope,
                permissions,
                snackBarHostState
            )
        ) {
            navHostController.navigate(ScanRoute)
        }
    }
}
