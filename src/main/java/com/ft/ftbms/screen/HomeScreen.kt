/*
 * Builds the home screen of a Bluetooth battery app from the connection and battery flows held by
 * BleViewModel. MainScreen collects those flows as Compose state, so every emission recomposes the
 * screen. It then derives a connection label, a charge status and a state-of-charge percentage
 * from them. A tap on the connection pill either disconnects, reconnects or hands off to the scan
 * callback. One `showDialog` flag is shared between the alert dialog and MainScreenItem, and the
 * smaller composables below are reusable bars for status, switches, labels and icons.
 */
package com.ft.ftbms.screen

import android.widget.Toast
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bluetooth
import androidx.compose.material.icons.filled.BluetoothConnected
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import com.ft.ftbms.component.Wave
import com.ft.ftbms.model.BleViewModel
import com.ft.ftbms.ui.theme.Gray100
import com.ft.ftbms.ui.theme.Gray200
import com.ft.ftbms.ui.theme.Gray600
import com.ft.ftbms.ui.theme.Green300
import com.ft.ftbms.ui.theme.Green600
import com.ft.ftbms.ui.theme.primaryColor
import com.ft.ftbms.ui.theme.secondaryColor
import com.ft.ftbms.ui.theme.socImg
import com.ft.ftbms.utils.defString
import no.nordicsemi.android.kotlin.ble.core.data.GattConnectionState

/**
 * Maps each GattConnectionState to a fixed label, and null falls through to the "not connected"
 * text. StateButton compares against the exact connected and connecting strings returned here, so
 * changing these texts also changes when its icon and spinner show.
 */
fun bleStatusText(state: GattConnectionState?): String {
    return when (state) {
        GattConnectionState.STATE_CONNECTING -> "设备连接中"
        GattConnectionState.STATE_CONNECTED -> "设备已连接"
        GattConnectionState.STATE_DISCONNECTING -> "设备断开中"
        GattConnectionState.STATE_DISCONNECTED -> "设备已断开"
        else -> "设备未连接"
    }
}

@Composable
fun MainScreen(
    model: BleViewModel,
    onScan: (() -> Unit)? = null,
    onNav: ((Any) -> Unit)? = null,
) {
    // Each collected flow is read through `.value` during composition, so a new emission from the
    // model recomposes the parts that read it.
    val stateWithStatus = model.stateWithStatus.collectAsState()
    val bms = model.bms.collectAsState()
    val bmsState = model.bmsState.collectAsState()
    val ctx = LocalContext.current
    val isEnable = remember { mutableStateOf(true) }
    val coroutineScope = rememberCoroutineScope()
    val focusRequester = remember { FocusRequester() }
    val initServer = model.initServer.collectAsState()
    val pwdIsErr = remember { mutableStateOf(false) }
    val showDialog = remember { mutableStateOf(false) }
    // Holds the last reconnect toast so that repeated taps cancel the one still showing instead of
    // stacking several toasts.
    val toast = remember { mutableStateOf<Toast?>(null) }

    LaunchedEffect(stateWithStatus.value) {
    }

    // The same `showDialog` holder is passed to the dialog content, the confirm row and
    // MainScreenItem, and any of them can flip it. Because `dismissOnClickOutside` is false, a tap
    // outside does nothing, while other dismiss requests reset the flag through
    // `onDismissRequest`.
    AnimatedVisibility(visible = showDialog.value) {
        AlertDialog(
            onDismissRequest = { showDialog.value = false },
            confirmButton = { MainScreenRowContent(showDialog) },
            text = {
                DialogText(
                    focusRequester,
                    bms,
                    onNav,
                    pwdIsErr,
                    showDialog,
                )
            },
            properties = DialogProperties(
                dismissOnClickOutside = false,
            ),
        )
    }

    Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Falls back to the text "无" when the model has no device name.
            BleSn(model.deviceName ?: "无")
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The icon's glyph and tint follow `initServer` rather than the GATT state, but
                // StateButton only shows the icon while the label reads connected.
                StateButton(
                    text = bleStatusText(stateWithStatus.value?.state),
                    icon = {
                        Icon(
                            imageVector = if (initServer.value) Icons.Default.BluetoothConnected else Icons.Default.Bluetooth,
                            "",
                            modifier = Modifier.size(16.dp),
                            tint = if (initServer.value) primaryColor else Gray600
                        )
                    },
                    onClick = {
                        when (stateWithStatus.value?.state) {
                            // While connecting or connected, a tap disconnects.
                            GattConnectionState.STATE_CONNECTING,
                            GattConnectionState.STATE_CONNECTED -> {
                                model.disConnect()
                            }

                            // When disconnected, a non-blank saved address means a known device,
                            // so the toast is shown and the model reconnects to it. A blank
                            // address sends the user to scanning instead.
                            GattConnectionState.STATE_DISCONNECTED -> {
                                if (model.bleAddress.value.isNotBlank()) {
                                    toast.value?.cancel()
                                    toast.value = Toast.makeText(ctx, "重新连接中", Toast.LENGTH_SHORT)
                                    toast.value?.show()
                                    model.reConnect()
                                } else {
                                    onScan?.invoke()
                                }
                            }

                            else -> {
                                onScan?.invoke()
                            }
                        }
                    },
                )
            }
        }

        Spacer(modifier = Modifier.height(32.dp))

        // The sign of `sysCurt` is checked first, with null read as 0. Positive current means
        // discharging and negative means charging, whatever the switch flags say. Only at zero
        // current are `dsgOn` and `chargeOn` checked, and a null flag counts as 1, which is on.
        // For example, sysCurt = -1.2 gives "充电中". sysCurt = 0 with dsgOn = null and chargeOn = 0
        // gives "已关机". sysCurt = 0 with both flags null gives "闲置中".
        val state = when {
            (bms.value.sysCurt ?: 0f) > 0f -> {
                "放电中"
            }

            (bms.value.sysCurt ?: 0f) < 0f -> {
                "充电中"
            }

            (bmsState.value.dsgOn ?: 1) == 0 -> {
                "已关机"
            }

            (bmsState.value.chargeOn ?: 1) == 0 -> {
                "已关机"
            }

            else -> {
                "闲置中"
            }
        }

        SocBar(
            progress = bmsState.value.soc,
            status = state,
        )

        Spacer(modifier = Modifier.height(20.dp))

        // A single item holds all the lower content, so the list scrolls it as one block.
        LazyColumn(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            item {
                MainScreenItem(
                    bms,
                    bmsState,
                    model,
                    coroutineScope,
                    isEnable,
                    stateWithStatus,
                    onNav,
                    showDialog,
                )
            }
        }
    }
}

/**
 * The label text alone drives both animations. The icon fades in only for the exact connected
 * text, and the spinner appears only for the connecting text. Any other label shows text alone.
 */
@Composable
fun StateButton(
    text: String = "",
    icon: (@Composable () -> Unit)? = null,
    onClick: (() -> Unit)? = null,
) {

    // Clipping comes before background and clickable, so both the fill and the touch ripple keep
    // the rounded pill shape.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(36.dp))
            .background(Gray200)
            .clickable { onClick?.invoke() }
            .padding(vertical = 6.dp, horizontal = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AnimatedVisibility(
            visible = text == "设备已连接",
            enter = fadeIn(),
            exit = fadeOut(),
        ) {
            icon?.invoke()
        }

        AnimatedVisibility(
            visible = text == "设备连接中",
        ) {
            ConnectingIndicator()
        }

        Text(text = text, color = secondaryColor, style = MaterialTheme.typography.bodySmall)
    }
}

@Composable
fun BleSn(sn: String = "") {
    Text(sn, style = MaterialTheme.typography.titleLarge.copy(Color.White))
}

/**
 * Title and value are stacked and centred. The value defaults to "--" when the caller has no
 * reading.
 */
@Composable
fun LabelValue(title: String = "", value: String = "--") {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Text(text = title, style = MaterialTheme.typography.titleMedium.copy(Color.White))
        Text(text = value, style = MaterialTheme.typography.titleLarge.copy(primaryColor))
    }
}

/**
 * `progress` is a percentage. Null is drawn as 0 in both the wave and the ring, and the text is
 * formatted by `defString`.
 */
@Composable
fun SocBar(progress: Int?, status: String = "闲置中") {
    // Children draw in order. The background image comes first, then the 140dp wave in the centre,
    // then the 208dp ring on top, which matches the box size.
    Box(
        modifier = Modifier.size(208.dp),
        contentAlignment = Alignment.Center,
    ) {
        Image(painter = painterResource(socImg), contentDescription = null)
        // The level is the percent scaled to a fraction, for example 75 becomes 0.75f. Status and
        // percentage text are passed as the wave's content.
        Wave(
            DpSize(140.dp, 140.dp),
            level = (progress ?: 0) / 100f,
            color = primaryColor,
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(text = status, style = MaterialTheme.typography.titleMedium.copy(Color.White))
                Text(
                    text = "${progress.defString()}%",
                    style = MaterialTheme.typography.displayLarge.copy(Color.White)
                )
            }
        }
        CircularProgressIndicator(
            progress = { (progress ?: 0) / 100f },
            modifier = Modifier.size(208.dp),
            strokeWidth = 2.dp,
            strokeCap = StrokeCap.Round
        )
    }
}

/**
 * The caller's modifier is chained after clip and background. Padding given by the caller
 * therefore lands inside the coloured rounded shape, and the card's own modifier cannot be
 * replaced.
 */
@Composable
fun CardBar(
    modifier: Modifier = Modifier,
    radius: Dp = 10.dp,
    color: Color = Color.Gray.copy(alpha = 0.2f),
    content: @Composable () -> Unit,
) {
    Column(
        modifier = Modifier
            .clip(RoundedCornerShape(radius))
            .background(color)
            .then(modifier),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        content()
    }
}

/**
 * Stateless switch: a tap reports `!checked` through `onChange` and nothing more. The caller must
 * store the new value and pass it back, or the switch keeps showing the old state.
 */
@Composable
fun SwitchBar(checked: Boolean, label: String, onChange: ((Boolean) -> Unit)? = null) {

    Row(
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // 左侧文字标签
        Text(
            text = label,
            style = MaterialTheme.typography.bodyMedium.copy(Color.White),
        )

        // 简易开关外观
        Row(
            modifier = Modifier
                .width(64.dp)
                .clip(RoundedCornerShape(32.dp))
                .clickable { onChange?.invoke(!checked) }
                .background(Color(0xFF44444B)) // 外框深灰
                .padding(vertical = 6.dp, horizontal = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // The 8dp spacer keeps a gap at the start in both states. When checked, the order is
            // gap, green dot, gap, "ON".
            Spacer(Modifier.width(8.dp))
            // 开关打开时左边有绿色小圆点
            if (checked) {
                Box(
                    modifier = Modifier
                        .size(14.dp)
                        .clip(CircleShape)
                        .background(Green600),
                    contentAlignment = Alignment.Center
                ) {
                    Box(
                        modifier = Modifier
                            .size(10.dp)
                            .clip(CircleShape)
                            .background(Green300)
                    )
                }
                Spacer(Modifier.width(8.dp))
            }
            // ON / OFF 文本
            Text(
                text = if (checked) "ON" else "OFF",
                style = MaterialTheme.typography.labelMedium.copy(
                    color = if (checked) Green300 else Color.LightGray
                )
            )
            // When unchecked, the order is gap, "OFF", gap, grey dot, so the dot sits on the
            // right, like a thumb moved to the other side.
            if (!checked) Spacer(Modifier.width(8.dp))
            // 关闭时右边有灰色小圆点
            if (!checked) Box(
                modifier = Modifier
                    .size(14.dp)
                    .clip(CircleShape)
                    .background(Gray600),
                contentAlignment = Alignment.Center
            ) {
                Box(
                    modifier = Modifier
                        .size(10.dp)
                        .clip(CircleShape)
                        .background(Gray100)
                )
            }
        }
    }
}

/**
 * The Box is clickable before it is padded, so the whole padded area responds to taps. The
 * caller's modifier is applied last, inside that padding.
 */
@Composable
fun IconLabelBar(
    iconRes: Int,
    label: String,
    modifier: Modifier = Modifier,
    badgeCount: Int = 0,
    onClick: (() -> Unit)? = null,
) {

    Box(
        modifier = Modifier
            .clickable { onClick?.invoke() }
            .padding(horizontal = 24.dp, vertical = 16.dp).then(modifier),
        contentAlignment = Alignment.TopStart
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(painter = painterResource(iconRes), contentDescription = null)
            Text(
                label,
                style = MaterialTheme.typography.bodyMedium.copy(Color.White)
            )
        }
        // The badge appears only for counts above zero, so zero and negative counts hide it. It is
        // aligned to the top end of the padded box and shows the raw number in a 16dp red circle.
        if (badgeCount > 0) {
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .size(16.dp)
                    .clip(CircleShape)
                    .background(Color.Red),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = badgeCount.toString(),
                    style = MaterialTheme.typography.labelSmall.copy(Color.White)
                )
            }
        }
    }
}
