/*
 * Provides a top-bar action that appears only while showScan is true: a single icon button. Its
 * click passes the scan results, Bluetooth adapter, context, launcher, scope, permission list,
 * snackbar host, dialog flag and view model to scanOn. The button is enabled only while isAgree is
 * true. Both flags are read during composition, so changing either state redraws the action.
 */
package com.ft.ftbms

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Done
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ft.ftbms.model.BleViewModel
import kotlinx.coroutines.CoroutineScope
import no.nordicsemi.android.kotlin.ble.core.scanner.BleScanResults

/**
 * Holds only references to state and objects owned by the caller, and draws nothing until Content
 * is called.
 */
@OptIn(ExperimentalMaterial3Api::class)
class TopBarActions(
    private val showScan: MutableState<Boolean>,
    private val devicesFilter: List<BleScanResults>,
    private val bluetoothAdapter: BluetoothAdapter?,
    private val context: Context,
    private val launcherForActivityBle: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val scope: CoroutineScope,
    private val permissions: Array<String>,
    private val snackBarHostState: SnackbarHostState,
    private val showDialog: MutableState<Boolean>,
    private val model: Lazy<BleViewModel>,
    private val isAgree: MutableState<Boolean>
) {
    /**
     * It is declared as an extension on RowScope, so it can only be called from inside a row, such
     * as a bar's actions slot.
     */
    @Composable
    fun RowScope.Content(

    ) {
        if (showScan.value) {
            Row(
                modifier = Modifier.padding(horizontal = 8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // scanOn gets a new mutable copy of devicesFilter, made at click time, so any
                // change it makes to that list leaves this class's list untouched.
                IconButton(
                    onClick = {
                        scanOn(
                            devicesFilter.toMutableList(),
                            bluetoothAdapter,
                            context,
                            launcherForActivityBle,
                            scope,
                            permissions,
                            snackBarHostState,
                            showDialog,
                            model
                        )
                    },
                    enabled = isAgree.value
                ) {
                    Icon(imageVector = Icons.Default.Done, "")
                }
            }
        }
    }
}
