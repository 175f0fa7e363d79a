/*
 * Emits, for each incoming scan result, the list that model.aggregator.aggregate returns to the
 * wrapped collector. It is the per-item step behind ScanMapFlow.
 */
package com.ft.ftbms.model

import kotlinx.coroutines.flow.FlowCollector
import no.nordicsemi.android.kotlin.ble.core.scanner.BleScanResult
import no.nordicsemi.android.kotlin.ble.core.scanner.BleScanResults

class ScanMapCollector(
    private val collector: FlowCollector<List<BleScanResults>>,
    private val model: BleViewModel
) : FlowCollector<BleScanResult> {
    override suspend fun emit(value: BleScanResult) {
        collector.emit(model.aggregator.aggregate(value))
    }
}
