package com.ft.ftbms.model

import kotlinx.coroutines.flow.FlowCollector
import no.nordicsemi.android.kotlin.ble.core.scanner.BleScanResult
import no.nordicsemi.android.kotlin.ble.core.scanner.BleScanResults

/**
 * 重复扫描设备聚合过滤
 */
class ScanAggregateCollector(
    private val collector: FlowCollector<List<BleScanResults>>,
    private val m: BleViewModel
) : FlowCollector<BleScanResult> {

    /**
     * One list goes downstream per result; m.aggregator is shared, so its state outlives this
     * collector.
     */
    override suspend fun emit(value: BleScanResult) {
        val value2 = m.aggregator.aggregate(value)
        collector.emit(value2)
    }
}
