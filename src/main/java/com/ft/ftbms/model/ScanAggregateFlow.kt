/*
 * Wraps a scan result flow so that, for each raw result, collectors receive the whole list
 * returned by the model's shared aggregator.
 */
package com.ft.ftbms.model

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import no.nordicsemi.android.kotlin.ble.core.scanner.BleScanResult
import no.nordicsemi.android.kotlin.ble.core.scanner.BleScanResults

/**
 * 重复扫描设备聚合过滤
 */
class ScanAggregateFlow(
    private val upstream: Flow<BleScanResult>,
    private val model: BleViewModel
) : Flow<List<BleScanResults>> {
    override suspend fun collect(collector: FlowCollector<List<BleScanResults>>) {
        // Each collect wraps the collector anew, while aggregator state stays in the model.
        upstream.collect(ScanAggregateCollector(collector, model))
    }
}
