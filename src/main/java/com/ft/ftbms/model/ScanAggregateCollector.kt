package com.ft.ftbms.model

import kotlinx.coroutines.flow.FlowCollector
import no.nordicsemi.android.kotlin.ble.core.scanner.BleScanResult
import no.nordicsemi.android.kotlin.ble.core.scanner.BleScanResults

/**
 * 重复扫描设备聚合过滤
 */
class ScanAggregateCollector(
    private val collector: FlowCollector<List<BleScanResults>>,
    private val model: BleViewModel
) : FlowCollector<BleScanResult> {

    /**
     * One list goes downstream per result; model.aggregator is shared, so its state outlives this
     * collector.
     */
    override suspend fun emit(value: BleScanResult) {
        collector.emit(model.aggregator.aggregate(value))
    }
}
