/*
 * Shows a BLE device's stored log records on screen: it reads connection and server-ready state
 * from the view model, fetches the records over the link and lists them as text cards. getLogs
 * clears the shared block buffer, sets loading and hands the view model two callbacks. Each
 * incoming block is appended to blocks, and the completion callback runs initLogs, which decodes
 * the joined blocks into rows and clears loading. The logList, blocks and loading values are
 * remembered in LogScreen and passed to both helpers, so one export should run at a time.
 */
package com.ft.ftbms.screen

import android.content.Context
import android.widget.Toast
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ProgressIndicatorDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.ft.ftbms.model.BleViewModel
import com.ft.ftbms.ui.theme.primaryColor
import com.ft.ftbms.utils.LogUtils
import com.ft.ftbms.utils.logsAnalysis
import kotlinx.coroutines.delay
import no.nordicsemi.android.kotlin.ble.core.data.GattConnectionState
import no.nordicsemi.android.kotlin.ble.core.data.GattConnectionStateWithStatus
import no.nordicsemi.android.kotlin.ble.core.data.util.DataByteArray
import kotlin.text.chunked
import kotlin.text.toHexString

@Composable
fun LogScreen(model: BleViewModel) {
    val status = model.stateWithStatus.collectAsState()
    val initServer = model.initServer.collectAsState()
    val logList = remember { mutableStateListOf<String>() }
    val blocks = remember { mutableStateListOf<DataByteArray>() }
    val loading = remember { mutableStateOf(false) }
    val context = LocalContext.current
    // Keyed on the state value, so the effect is cancelled and relaunched on each new value; a
    // change arriving during the 1.5 s delay cancels the pending fetch.
    LaunchedEffect(status.value) {
        // A disconnect empties only the shown rows; blocks keeps its data until the next fetch
        // clears it.
        if (status.value?.state == GattConnectionState.STATE_DISCONNECTED) logList.clear()
        if (status.value?.state == GattConnectionState.STATE_CONNECTED) {
            // The delay gives the link time to settle before logs are requested. An export the
            // user started meanwhile is left to finish.
            delay(1500)
            if (!loading.value) getLogs(blocks, model, loading, logList, context)
        }
    }
    CompositionLocalProvider(LocalContentColor provides Color.White) {
        Column(
            Modifier
                .fillMaxWidth()
                .padding(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Falls back to "无" when the view model holds no device name.
            Text(model.deviceName ?: "无", style = MaterialTheme.typography.titleMedium)
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The spinner shows beside the state label until initServer becomes true.
                StateButton(bleStatusText(status.value?.state), icon = {
                    if (!initServer.value) {
                        CircularProgressIndicator(
                            color = Color.LightGray,
                            modifier = Modifier.size(16.dp),
                            strokeWidth = 2.dp,
                        )
                    }
                })
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Counts decoded rows, not raw blocks received.
                    Text(
                        "${logList.size} 条",
                        style = MaterialTheme.typography.labelLarge.copy(color = primaryColor)
                    )
                    // The button is disabled while loading, which prevents overlapping requests
                    // from interleaving their blocks.
                    Button(
                        onClick = {
                            getLogs(blocks, model, loading, logList, context)
                        },
                        colors = ButtonDefaults.buttonColors(
                            disabledContentColor = Color.LightGray,
                        ),
                        enabled = !loading.value
                    ) {
                        when (loading.value) {
                            true -> {
                                CircularProgressIndicator(
                                    color = Color.LightGray,
                                    modifier = Modifier.size(16.dp),
                                    strokeWidth = ProgressIndicatorDefaults.CircularStrokeWidth,
                                )
                            }

                            false -> {
                                Text("导出")
                            }
                        }
                    }
                }
            }
            // The list appears only once at least one record has decoded; heightIn caps it at 540
            // dp, and taller content scrolls inside it.
            AnimatedVisibility(visible = logList.isNotEmpty(), content = {
                Column {
                    Card {
                        LazyColumn(
                            Modifier
                                .fillMaxWidth()
                                .heightIn(0.dp, 540.dp)
                                .padding(16.dp),
                            verticalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            // Rows appear in the reverse of their decode order, because initLogs
                            // reverses the list.
                            items(logList) {
                                Card {
                                    Text(it, Modifier.padding(16.dp))
                                }
                            }
                        }
                    }
                    Spacer(Modifier.height(24.dp))
                }
            })
        }
    }
}

/**
 * Turns the collected notification blocks into display rows. It assumes all blocks for one export
 * are already in blocks.
 */
@OptIn(ExperimentalStdlibApi::class)
private fun initLogs(
    logList: SnapshotStateList<String>,
    blocks: SnapshotStateList<DataByteArray>,
    context: Context,
    loading: MutableState<Boolean>
) {
    // Clearing first makes a repeated export replace the rows rather than append to them.
    logList.clear()
    // Each byte becomes two lowercase hex digits, so blocks [01 11 aa bb] and [c0 ...] join to
    // "0111aabbc0..." and each 16-digit record spans 8 bytes.
    val hex = blocks.joinToString("") { it.value.toHexString() }
    var record = ""
    // Without this prefix, record stays empty, no rows are added and the failure toast appears.
    if (hex.startsWith("0111")) {
        // skip the "0111" header and the 4 hex digits that follow it
        record = hex.substring("0111".length + 4)
    }
    // Example: 48 hex digits lose 8 to the skip, leaving 40, which chunked(16) splits into 16, 16
    // and 8 digits; the short last chunk still goes to logsAnalysis.
    record.chunked(16).forEach {
        // A record that makes logsAnalysis throw is logged and skipped, so one bad record does not
        // stop the rest.
        runCatching {
            logList.add(logsAnalysis(it))
        }.onFailure {
            LogUtils.info(it.toString())
        }
    }
    logList.reverse()
    // The toast is the only failure signal here; loading is still reset below, so the button is
    // re-enabled.
    if (logList.isEmpty()) Toast.makeText(context, "导出失败，请重试!", Toast.LENGTH_LONG).show()
    // Setting this last re-enables the export button and lets the connect effect fetch again.
    loading.value = false
}

/**
 * Starts one export, reusing the screen's shared lists; it expects loading to be false when
 * called.
 */
private fun getLogs(
    blocks: SnapshotStateList<DataByteArray>,
    model: BleViewModel,
    loading: MutableState<Boolean>,
    logList: SnapshotStateList<String>,
    context: Context
) {
    // Set before the request, so the button disables at once and the delayed connect fetch in
    // LogScreen skips.
    loading.value = true
    // Stale blocks from an earlier export would otherwise come first in the joined hex and break
    // the header check.
    blocks.clear()
    // The first callback receives each block and the second marks the transfer finished; loading
    // is cleared only when the view model calls the second.
    model.getLogs({ block ->
        LogUtils.info(block.toString())
        blocks.add(block)
    }, {
        initLogs(logList, blocks, context, loading)
    })
}
