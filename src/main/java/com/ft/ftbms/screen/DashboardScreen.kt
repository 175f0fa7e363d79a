/*
 * Renders the battery dashboard from a BleViewModel. Four model flows are collected as Compose
 * state, the state of charge picks a battery image, and the tick count is split into two values
 * for the battery item. A LazyColumn lists the battery, power, health and setting items. Beneath
 * it, a fixed section shows a cell header with the max-minus-min cell voltage spread, and a
 * CardBar holds the cell grid. Each emission on a collected flow recomposes the screen, and the
 * items built from classes receive their data wrapped by rememberUpdatedState.
 */
package com.ft.ftbms.screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.ft.ftbms.model.BleViewModel
import com.ft.ftbms.ui.theme.AppTheme
import com.ft.ftbms.ui.theme.maxIcon
import com.ft.ftbms.ui.theme.minIcon
import com.ft.ftbms.ui.theme.primaryColor
import com.ft.ftbms.ui.theme.socP0
import com.ft.ftbms.ui.theme.socP1
import com.ft.ftbms.ui.theme.socP2
import com.ft.ftbms.ui.theme.socP3
import com.ft.ftbms.ui.theme.socP4
import com.ft.ftbms.ui.theme.socP5
import com.ft.ftbms.ui.theme.socP6
import com.ft.ftbms.utils.convertToHoursAndMinutes
import com.ft.ftbms.utils.defString

@Composable
fun DashboardScreen(
    model: BleViewModel
) {
    // collectAsState turns each model flow into Compose state, so any new emission recomposes this
    // function with the latest value.
    val stateWithStatus by model.stateWithStatus.collectAsState()
    val bmsInfo by model.bms.collectAsState()
    val bmsState by model.bmsState.collectAsState()
    // Remembered so the list keeps its scroll position across recompositions.
    val lazyState = rememberLazyListState()
    // This scope is cancelled when DashboardScreen leaves composition, so coroutines
    // DashboardGridContent launches on it stop with the screen.
    val scope = rememberCoroutineScope()
    val initServer by model.initServer.collectAsState()
    // Branches are tested in order and the first match wins: soc 45 gives socP3, 70 gives socP4
    // and 90 gives socP5, while 0, a negative value or anything above 100 falls to socP0.
    val socImg = when (bmsState.soc) {
        in 1..20 -> socP1
        in 21..40 -> socP2
        in 41..60 -> socP3
        in 61..80 -> socP4
        in 61..99 -> socP5
        100 -> socP6
        else -> socP0
    }
    // Remembered so the value survives recomposition. It starts at 3000 and is handed to
    // DashboardGridContent as a shared state holder.
    val timerDuration = remember { mutableLongStateOf(3 * 1000) }
    // A null tick count is treated as 0, and the returned pair's first and second values go
    // straight to batteryItem.
    val time = convertToHoursAndMinutes(bmsInfo.ticks ?: 0)
    // Text and icons inside inherit white as their default content color unless a style sets its
    // own, as the spread value does with primaryColor.
    CompositionLocalProvider(
        LocalContentColor provides Color.White
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth(),
        ) {
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth(),
                state = lazyState,
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                item {
                    batteryItem(socImg, bmsState, model, stateWithStatus, initServer, time.first, time.second)
                }
                item {
                    // rememberUpdatedState hands the item a State that always holds the newest
                    // bmsInfo, and with makes the new object the receiver so invoke() runs as its
                    // member.
                    with(DashboardPowerItem(rememberUpdatedState(bmsInfo))) { invoke() }
                }
                item {
                    // The health item gets both bmsState and bmsInfo, each wrapped so it reads
                    // their latest values.
                    with(DashboardHealthItem(rememberUpdatedState(bmsState), rememberUpdatedState(bmsInfo))) { invoke() }
                }
                item {
                    settingItem(bmsInfo)
                }
            }

            Column(
                modifier = Modifier
                    .padding(16.dp)
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth(),
                ) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            "电芯信息",
                            style = MaterialTheme.typography.bodyMedium
                        )
                        Image(painter = painterResource(maxIcon), contentDescription = "max")
                        Text(
                            "最大",
                            style = MaterialTheme.typography.bodySmall
                        )
                        Image(painter = painterResource(minIcon), contentDescription = "min")
                        Text(
                            "最小",
                            style = MaterialTheme.typography.bodySmall
                        )
                        // The weighted spacer takes all leftover width, pushing the spread label
                        // and value to the right end of the row.
                        Spacer(modifier = Modifier.weight(1f))

                        Text(
                            "压差:",
                            style = MaterialTheme.typography.bodyMedium
                        )
                        // The spread is max minus min of cellVols, scaled by 1000 and printed with
                        // no decimals: cells at 3.352 and 3.341 give 0.011, then 11, shown as
                        // 11mV. A null cellVols makes the whole chain null before defString
                        // formats it.
                        Text(
                            "${bmsInfo.cellVols?.run { max() - min() }?.times(1000).defString("%.0f")}mV",
                            style = MaterialTheme.typography.bodyMedium.copy(color = primaryColor)
                        )
                    }
                }
                Spacer(modifier = Modifier.height(8.dp))
                CardBar(modifier = Modifier.fillMaxWidth()) {
                    // The grid content object is built and called in one step, receiving the
                    // screen's coroutine scope and the same remembered timerDuration holder on
                    // every recomposition.
                    DashboardGridContent(rememberUpdatedState(bmsInfo), scope, timerDuration)()
                }
            }
        }
    }
}

@Preview
@Composable
fun DashboardPreview() = AppTheme {
    // The preview draws dashboardPreviewContent inside AppTheme rather than DashboardScreen, so it
    // needs no BleViewModel.
    dashboardPreviewContent()
}
