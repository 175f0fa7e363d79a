/*
 * Draws a list of scanned Bluetooth devices for the user to choose from. Content builds a lazy
 * list of cards, one per entry in devicesFilter, with an indeterminate progress bar under it. A
 * tap starts a coroutine in the caller's scope: it passes the device to the view model, waits,
 * then sets the shared showDialog flag to false. devicesFilter is a plain list fixed at
 * construction, while devices is a State that is read only when a tap happens.
 */
package com.ft.ftbms

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.ft.ftbms.model.BleViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import no.nordicsemi.android.kotlin.ble.core.scanner.BleScanResults

/**
 * Card list of scan results with an indeterminate progress bar under it. Rows are drawn from
 * devicesFilter, and a tap selects the row's own device.
 */
@OptIn(ExperimentalMaterial3Api::class)
class DevicesListContent(
    private val devicesFilter: List<BleScanResults>,
    private val scope: CoroutineScope,
    private val model: Lazy<BleViewModel>,
    private val showDialog: MutableState<Boolean>,
    private val devices: State<List<BleScanResults>>
) {
    /**
     * The row list is read from devicesFilter on each composition, but devices.value is read only
     * inside the click handler, so the bounds check uses whatever that state holds at tap time.
     */
    @Composable
    fun Content(

    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            LazyColumn {
                // Rows are keyed by device address, so each row stays tied to the same device when
                // the list reorders. Each address must appear only once in devicesFilter, because
                // LazyColumn rejects duplicate keys.
                itemsIndexed(
                    items = devicesFilter,
                    key = { _, item -> item.device.address },
                    itemContent = { idx, _ ->
                        Card(
                            modifier = Modifier
                                .padding(0.dp, 2.dp)
                                .fillMaxWidth()
                                .clickable {
                                    // A tap past the end of the device list does nothing.
                                    if (idx < devices.value.size) {
                                        // The work runs in the caller's scope rather than the
                                        // composition's, so it keeps going if this card leaves the
                                        // screen. Reading model.value creates the view model
                                        // through its Lazy if nothing has done so already.
                                        scope.launch {
                                            model.value.onDeviceSelected(devicesFilter[idx])
                                            // The dialog closes 500 ms after onDeviceSelected
                                            // returns. A second tap within that window starts
                                            // another coroutine with its own selection.
                                            delay(500)
                                            showDialog.value = false
                                        }
                                    }
                                },
                            elevation = CardDefaults.cardElevation(4.dp),
                            shape = RoundedCornerShape(2.dp)
                        ) {
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(8.dp)
                            ) {
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(0.dp),
                                ) {
                                    // A null name and an empty name both lead to the placeholder,
                                    // so toString is only reached with a real name.
                                    if (devicesFilter[idx].device.name.isNullOrEmpty().not()) {
                                        Text(
                                            modifier = Modifier,
                                            text = devicesFilter[idx].device.name.toString(),
                                            maxLines = 1,
                                            overflow = TextOverflow.Ellipsis
                                        )
                                    } else {
                                        Text(
                                            modifier = Modifier,
                                            text = "Device name unknown",
                                            style = TextStyle(color = LocalContentColor.current.copy(alpha = 0.7f)),
                                            maxLines = 1,
                                            overflow = TextOverflow.Ellipsis
                                        )
                                    }
                                    // The weighted spacer takes all leftover width, which pushes
                                    // the signal strength to the right edge. A long name stays on
                                    // one line and ends in an ellipsis.
                                    Spacer(modifier = Modifier.weight(1f))
                                    Text(
                                        modifier = Modifier.padding(horizontal = 0.dp),
                                        text = "${devicesFilter[idx].lastScanResult?.rssi} dBm",
                                        maxLines = 1,
                                        style = MaterialTheme.typography.labelSmall
                                    )
                                }
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(0.dp),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // Unlike the name placeholder, this scales the inherited alpha
                                    // rather than replacing it. With an inherited alpha of 0.8 the
                                    // address is drawn at 0.56, while the placeholder stays at
                                    // 0.7.
                                    Text(
                                        modifier = Modifier.padding(vertical = 0.dp),
                                        text = devicesFilter[idx].device.address,
                                        maxLines = 1,
                                        style = TextStyle(color = LocalContentColor.current.copy(LocalContentColor.current.alpha * .7f)),
                                    )
                                    Spacer(modifier = Modifier.weight(1f))
                                    // The SID label appears only when the last scan result carries
                                    // one. Without it, the address sits alone at the left of the
                                    // second row.
                                    if (devicesFilter[idx].lastScanResult?.advertisingSid != null) {
                                        Text(
                                            modifier = Modifier.padding(vertical = 0.dp),
                                            text = "sid ${devicesFilter[idx].lastScanResult?.advertisingSid}",
                                            maxLines = 1,
                                            style = TextStyle(color = LocalContentColor.current.copy(alpha = 0.7f)),
                                        )
                                    }
                                }
                            }
                        }
                    }
                )
            }

            // No progress value is given, so the bar keeps animating under however many rows there
            // are, including none.
            LinearProgressIndicator(
                modifier = Modifier
                    .fillMaxWidth(),
            )
        }
    }
}
