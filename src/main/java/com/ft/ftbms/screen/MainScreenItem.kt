/*
 * Builds the home screen's body and the register writes it sends. writeSwitch packs a register and
 * an on/off value into a CommandUtils frame and queues it on BleViewModel.write with an empty
 * reply callback. MainScreenItem mirrors the BMS discharge and charge flags into local toggles.
 * Its switch box sends the inverse of the current discharge flag and stays locked through isEnable
 * until mainScreenDelay releases it. DialogText compares the typed password with the one the BMS
 * reported before it navigates to SettingRoute.
 */
package com.ft.ftbms.screen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.ft.ftbms.SettingRoute
import com.ft.ftbms.model.BleViewModel
import com.ft.ftbms.utils.BmsInfo
import com.ft.ftbms.utils.BmsState
import com.ft.ftbms.utils.CommandUtils
import com.ft.ftbms.utils.toByteArray
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import no.nordicsemi.android.kotlin.ble.core.data.GattConnectionState
import no.nordicsemi.android.kotlin.ble.core.data.GattConnectionStateWithStatus
import no.nordicsemi.android.kotlin.ble.core.data.util.DataByteArray

/** Register of the manual charge/discharge circuit switch. */
const val SWITCH_REGISTER = 0x00f4

/**
 * Writes 1 (on) or 0 (off) to a BMS register as one CommandUtils frame: the register big-endian,
 * as the event log names it, the value little-endian.
 */
fun writeSwitch(model: BleViewModel, register: Int, on: Boolean) = model.write(
    DataByteArray(CommandUtils.write(byteArrayOf((register shr 8).toByte(), register.toByte()), 2, (if (on) 1 else 0).toByteArray(2)))
) {}

/**
 * The home screen's tiles, then the circuit switch. A tap on the switch closes both circuits while
 * the discharge circuit is on, else opens them, and stays disabled for 5 s while the BMS applies it.
 */
@Composable
fun MainScreenItem(
    bms: State<BmsInfo>,
    bmsState: State<BmsState>,
    model: BleViewModel,
    coroutineScope: CoroutineScope,
    isEnable: MutableState<Boolean>,
    stateWithStatus: State<GattConnectionStateWithStatus?>,
    onNav: ((Any) -> Unit)?,
    showDialog: MutableState<Boolean>,
) {
    // These are local copies of the switch states for the box to draw. They start as false, and
    // the effect below sets them from the current BmsState.
    val toggleDsg = remember { mutableStateOf(false) }
    val toggleCharge = remember { mutableStateOf(false) }
    // The effect restarts whenever the BmsState changes. Only a value of exactly 1 counts as on;
    // any other value gives false.
    LaunchedEffect(bmsState.value) {
        toggleDsg.value = bmsState.value.dsgOn == 1
        toggleCharge.value = bmsState.value.chargeOn == 1
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        CardBar(modifier = Modifier.fillMaxWidth()) {
            // showDialog is passed down, so the status bars share the dialog flag with this
            // screen.
            MainScreenStatusBars(onNav, bmsState, showDialog)
        }
        // Only STATE_CONNECTED enables the box. Connecting, disconnected, or a null state before
        // any connection all leave it disabled.
        val connected = stateWithStatus.value?.state == GattConnectionState.STATE_CONNECTED
        Box(modifier = Modifier.clickable(enabled = isEnable.value && connected) {
            // isEnable is cleared first, which disables the box on the next recomposition and
            // blocks repeated taps.
            isEnable.value = false
            // The target is the opposite of the BMS's own dsgOn, not of toggleDsg: dsgOn 1 writes
            // 0, and any other value writes 1. Replies to this write are ignored.
            writeSwitch(model, SWITCH_REGISTER, bmsState.value.dsgOn != 1)
            // mainScreenDelay is given isEnable, so it alone decides when the box becomes tappable
            // again.
            coroutineScope.launch { mainScreenDelay(isEnable) }
        }) {
            // MainScreenBoxContent receives both toggles and isEnable, so it can draw the switch
            // states and the locked state.
            MainScreenBoxContent(toggleDsg, toggleCharge, isEnable)
        }
        // Text and icons inside default to white through LocalContentColor.
        CompositionLocalProvider(LocalContentColor provides Color.White) {
            // DsgOnLabel(bmsState) returns a function, which is then called with this Row's scope.
            Row { DsgOnLabel(bmsState)(this) }
        }
    }
}

/**
 * A 16 dp spinner with a 2 dp stroke, small enough to sit inline next to a label.
 */
@Composable
fun ConnectingIndicator() = CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)

/**
 * The settings dialog's password entry, checked against the device password: right opens the
 * settings, wrong shows an error.
 */
@Composable
fun DialogText(
    focusRequester: FocusRequester,
    bms: State<BmsInfo>,
    onNav: ((Any) -> Unit)?,
    pwdIsErr: MutableState<Boolean>,
    showDialog: MutableState<Boolean>,
) {
    // The typed password survives recomposition but is lost when the dialog leaves the
    // composition. It starts empty.
    var pwd by remember { mutableStateOf("") }
    // The keyboard's done action and the button share this lambda, so both run the same check. It
    // is plain string equality against devPwd, read when the check runs, so a BMS update made
    // after typing is compared against the new password.
    val check = {
        pwdIsErr.value = pwd != bms.value.devPwd
        if (!pwdIsErr.value) {
            // The dialog closes before navigation. A wrong password leaves it open with the error
            // shown.
            showDialog.value = false
            onNav?.invoke(SettingRoute)
        }
    }
    Column(horizontalAlignment = Alignment.End) {
        // NumberPassword brings up a numeric keypad, and PasswordVisualTransformation hides the
        // digits. pwdIsErr drives both the error outline and the 密码错误 supporting text.
        OutlinedTextField(
            value = pwd,
            onValueChange = { pwd = it },
            modifier = Modifier.focusRequester(focusRequester),
            label = { Text("设备密码") },
            isError = pwdIsErr.value,
            supportingText = { if (pwdIsErr.value) Text("密码错误") },
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
            keyboardActions = KeyboardActions(onDone = { check() }),
            singleLine = true,
        )
        TextButton(onClick = check) { Text("确定") }
    }
}
