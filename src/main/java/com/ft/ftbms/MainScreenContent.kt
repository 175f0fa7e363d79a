/*
 * Draws the main screen as one composable: a full-size gradient box holding an optional
 * device-list dialog, a scaffold with top bar, bottom navigation, snackbar host and navigation
 * host, and a consent dialog. The class keeps no state of its own. Every flag and list comes from
 * its creator and is handed on to child components, so values such as showDialog, showBottomNav
 * and isAgree are read here but mostly changed inside those children. Recomposition follows those
 * states: flipping showDialog or isAgree anywhere shows or hides the matching dialog on the next
 * frame.
 */
package com.ft.ftbms

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.navigation.NavHostController
import com.ft.ftbms.model.BleViewModel
import com.ft.ftbms.ui.theme.Gray200
import com.ft.ftbms.ui.theme.Gray300
import com.ft.ftbms.utils.LogUtils
import kotlin.Lazy
import kotlinx.coroutines.CoroutineScope
import no.nordicsemi.android.kotlin.ble.core.scanner.BleScanResults

/**
 * 主要内容
 */
internal class MainScreenContent (
    private val showBottomNav:MutableState<Boolean>,
    private val showDialog:MutableState<Boolean>,
    private val model:Lazy<BleViewModel>,
    private val devicesFilter:List<BleScanResults>,
    private val scope:CoroutineScope,
    private val devices:State<List<BleScanResults>>,
    private val title:MutableState<String>,
    private val navHostController:NavHostController,
    private val bluetoothAdapter:BluetoothAdapter,
    private val context:Context,
    private val launcherForActivityBle:ManagedActivityResultLauncher<Intent,ActivityResult>,
    private val permissions:Array<String>,
    private val snackBarHostState:SnackbarHostState,
    private val isAgree:MutableState<Boolean>,
    private val showScan:MutableState<Boolean>,
    private val navItems:List<String>,
    private val currentNav:MutableIntState,
    private val navRouter:List<Any>,
    private val navIcons:List<Int>,
    private val launcherForActivityResult:ManagedActivityResultLauncher<Array<String>,Map<String,@JvmSuppressWildcards Boolean>>,
    private val sharedPreferences:SharedPreferences,
    private val prefEdit:SharedPreferences.Editor,
    private val agree:MutableState<Boolean>,
    private val activity:MainActivity
) {
    /**
     * Called as a composable. Each recomposition rebuilds the child components from the current
     * values of the shared states, so nothing here caches what was shown before.
     */
    @Composable
    operator fun invoke() {
        // The gradient runs from Gray200 at the top to Gray300 at 800 pixels down. With the
        // default clamp tiling, everything below that point stays Gray300. The scaffold's
        // transparent container lets this background show through.
        Box(modifier = Modifier
            .fillMaxSize()
            .background(
                brush = Brush.verticalGradient(
                    colors = listOf(Gray200, Gray300),
                    startY = 0.0f,
                    endY = 800.0f
                )
            ),
            contentAlignment = Alignment.TopStart,
        ){

            AnimatedVisibility(visible = showBottomNav.value, enter = fadeIn(), exit = fadeOut()) {

            }
            // The device-list dialog stays up only while showDialog is true. Tapping outside does
            // not close it. Back still does, because dismissOnBackPress keeps its default. That
            // calls onDismissRequest, which clears the flag and logs the event. The confirm button
            // and the list content receive the same showDialog state, so either can close the
            // dialog too.
            if(showDialog.value){
                AlertDialog(
                    onDismissRequest = {
                        showDialog.value = false
                        LogUtils.info(msg = "onDismissRequest")
                    },
                    confirmButton = {DialogConfirmButton(showDialog, model)},
                    title = {},
                    text = { DevicesListContent(devicesFilter, scope,model, showDialog, devices).Content() },
                    containerColor = Color.White,
                    textContentColor = Color.Black,
                    tonalElevation = 10.dp,
                    properties = DialogProperties(
                        dismissOnClickOutside = false,
                    )
                )
            }
            // Scaffold measures the top and bottom bars and passes the space they use as
            // paddingValues into AppNavHost. That keeps page content out from under the bars. The
            // bottom bar and the top bar share showBottomNav, so the bar's visibility can be
            // switched from the top bar.
            Scaffold(
                topBar = {TopAppBarContent(title, showBottomNav, navHostController, bluetoothAdapter,
                    context, launcherForActivityBle, scope, permissions, snackBarHostState, isAgree, showScan, devicesFilter,
                    showDialog, model)()},
                bottomBar = {NavBarVisibility(showBottomNav, navItems, currentNav, navHostController, navRouter, navIcons)()},
                snackbarHost = {MainSnackbarHost(snackBarHostState, launcherForActivityResult, permissions)},
                containerColor = Color.Transparent,
                content = { paddingValues ->AppNavHost(navHostController,
                    sharedPreferences, model, devicesFilter, bluetoothAdapter, context, launcherForActivityBle,
                    scope, permissions, snackBarHostState, showDialog,title)(paddingValues) },
            )
            // The consent dialog is shown while isAgree is false. onDismissRequest does nothing,
            // and both back press and outside taps are disabled. So it can close only through
            // AgreeButton or AgreeDismissButton, which both receive isAgree.
            if(!isAgree.value) {
                AlertDialog(
                    onDismissRequest = { },
                    confirmButton = {AgreeButton(isAgree, prefEdit, agree)()},
                    dismissButton = {AgreeDismissButton(activity, isAgree)},
                    text = {AgreeText(activity, agree)},
                    properties = DialogProperties(
                        dismissOnBackPress = false,
                        dismissOnClickOutside = false
                    )
                )
            }
        }
    }
}
