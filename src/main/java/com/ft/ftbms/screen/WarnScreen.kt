/*
 * Renders a Bluetooth battery-monitor status screen from flows held by BleViewModel. WarnScreen
 * collects the view model's flows as Compose state, so any new emission recomposes the screen. It
 * draws the device name, a connection status with a busy spinner, and then a lazy list of alarm
 * rows, lock cards and power-switch cards. IconStateBar colours an icon by whether a reported
 * integer matches a LockStatus or PowerSwitch code. StateBar draws a label next to a nested
 * circular indicator.
 */
package com.ft.ftbms.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.ft.ftbms.R
import com.ft.ftbms.model.BleViewModel
import com.ft.ftbms.ui.theme.cardColorBottom
import com.ft.ftbms.ui.theme.cardColorTop
import com.ft.ftbms.ui.theme.primaryColor
import com.ft.ftbms.ui.theme.Red500

@Composable
fun WarnScreen(model: BleViewModel) {
    // collectAsState keeps each flow subscribed while this composable is in the composition, and
    // the by delegate makes every read here trigger recomposition when the value changes.
    val stateWithStatus by model.stateWithStatus.collectAsState()
    val bms by model.bms.collectAsState()
    val bmsState by model.bmsState.collectAsState()
    val initServer by model.initServer.collectAsState()
    CompositionLocalProvider(
        LocalContentColor provides Color.White
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {

            // When the view model has no device name, a fixed fallback text is shown instead, so
            // the Text never receives null.
            Text(text = model.deviceName ?: "无", style = MaterialTheme.typography.titleMedium)

            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // stateWithStatus?.state yields a nullable value, so bleStatusText must accept null
                // to cover the case before any state is emitted.
                StateButton(
                    bleStatusText(stateWithStatus?.state),
                    {
                        // Busy indicator until the server side is initialised
                        if (!initServer) {
                            // The 16dp spinner shows only while initServer is false; once it turns
                            // true, this slot of StateButton draws nothing.
                            CircularProgressIndicator(
                                modifier = Modifier.size(16.dp),
                                strokeWidth = 2.dp,
                            )
                        }
                    }
                )
            }

            LazyColumn(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                item {
                    // This passes the State holder itself rather than the unwrapped value, so
                    // WarnScreenAlarmRows reads the current value when it composes.
                    WarnScreenAlarmRows(model.bmsState.collectAsState())
                }
                item {
                    // active is left at its default, false, so this header's indicator always uses
                    // the red inactive colours.
                    StateBar(label = "开关锁")
                }
                item {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // weight is only available inside RowScope, which is why the modifier is
                        // built here; weight(1f) on both cards splits the row width equally, and
                        // sizeIn keeps each card at least 120dp wide.
                        val cardModifier = Modifier
                            .weight(1f)
                            .sizeIn(minWidth = 120.dp)
                            .background(
                                Brush.verticalGradient(listOf(cardColorTop,cardColorBottom))
                            )
                        // While bmsState is still null, null == 1 is false, so both lock cards
                        // show red; lockStatus 0 lights only the close card, and any value other
                        // than 0 or 1 leaves both red.
                        IconStateBar(
                            R.drawable.ic_solar_door_open_linear,
                            "开锁",
                            modifier = cardModifier,
                            active = bmsState?.lockStatus == LockStatus.OPEN.status,
                        )
                        IconStateBar(
                            R.drawable.ic_solar_door_closed_linear,
                            "关锁",
                            modifier = cardModifier,
                            active = bmsState?.lockStatus == LockStatus.CLOSE.status,
                        )
                    }
                }
                item {
                    StateBar(label = "电源开关")
                }
                item {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        val cardModifier = Modifier
                            .weight(1f)
                            .sizeIn(minWidth = 120.dp)
                            .background(
                                Brush.verticalGradient(listOf(cardColorTop,cardColorBottom))
                            )
                        // The charge and discharge cards are independent, so both can be lit at
                        // once: chargeSwitch 1 with dischargeSwitch 0 lights only this card.
                        IconStateBar(
                            R.drawable.ic_solar_power,
                            "充电开",
                            modifier = cardModifier,
                            active = bmsState?.chargeSwitch == PowerSwitch.ON.status
                        )
                        IconStateBar(
                            R.drawable.ic_solar_invertor_linear,
                            "放电开",
                            modifier = cardModifier,
                            active = bmsState?.dischargeSwitch == PowerSwitch.ON.status
                        )
                    }
                }
            }
        }
    }
}

/**
 * Shows an icon above a light-grey label. The icon is tinted primaryColor when active is true and
 * Red500 otherwise, so the caller's status comparison alone decides the colour.
 */
@Composable
fun IconStateBar(
    iconRes: Int,
    label: String,
    modifier: Modifier = Modifier,
    active: Boolean = false,
) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Icon(
            painterResource(iconRes),
            contentDescription = "",
            tint = if (active) primaryColor else Red500,
        )

        Text(
            label,
            style = MaterialTheme.typography.bodyMedium.copy(
                color = Color.LightGray
            )
        )
    }
}

@Composable
fun StateBar(label: String, modifier: Modifier = Modifier, active: Boolean = false) {
    // The red pair is used when active is false; the green pair below is used when it is true.
    // Each pair becomes the top-to-bottom gradient of the innermost dot.
    val inactiveColors = listOf(
        Color(0xFFFF7A7A),
        Color(0xFFFF0000),
    )
    val activeColors = listOf(
        Color(0xFF3CFFC6),
        Color(0xFF00CC90),
    )

    val statusColor = if (active) activeColors else inactiveColors
    // The solid colour of the middle ring follows the same active flag as the dot gradient, so
    // ring and dot always switch colour together.
    val backgroundColor = Color(if (active) 0xFF009345 else 0xFFFF3535)

    // CardBar supplies the card container, and the modifier is handed to it rather than to the Row
    // inside.
    CardBar(modifier) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(label, style = MaterialTheme.typography.bodyMedium)
            // Three centred circles of 20dp, 16dp and 12dp stack up, so each outer layer shows as
            // a 2dp ring: a dark gradient rim, then the solid status ring, then the gradient dot.
            Box(
                modifier = Modifier
                    .size(20.dp)
                    .clip(CircleShape)
                    .background(
                        brush = Brush.verticalGradient(
                            listOf(Color.Black, Color(0xFF666666)),
                        )
                    ),
                contentAlignment = Alignment.Center
            ) {
                Box(
                    modifier = Modifier
                        .size(16.dp)
                        .clip(CircleShape)
                        .background(backgroundColor),
                    contentAlignment = Alignment.Center
                ) {
                    // The innermost dot has no content and only paints the status gradient chosen
                    // by active.
                    Box(
                        modifier = Modifier
                            .size(12.dp)
                            .clip(CircleShape)
                            .background(brush = Brush.verticalGradient(statusColor)),
                    )
                }
            }
        }
    }
}

/** Lock state as BmsState.lockStatus reports it. */
enum class LockStatus(val status: Int) { OPEN(1), CLOSE(0) }

/** Charge or discharge switch state as BmsState.chargeSwitch/dischargeSwitch report it. */
enum class PowerSwitch(val status: Int) { ON(1), OFF(0) }
