/*
 * A cold flow that, once collected, collects the upstream scan results and sends each through
 * ScanMapCollector. Collectors get one aggregated list per scan result, and nothing runs until
 * collect is called.
 */
package com.ft.ftbms.model

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import no.nordicsemi.android.kotlin.ble.core.scanner.BleScanResult
import no.nordicsemi.android.kotlin.ble.core.scanner.BleScanResults

class ScanMapFlow(
    private val upstream: Flow<BleScanResult>,
    private val model: BleViewModel
) : Flow<List<BleScanResults>> {
    override suspend fun collect(collector: FlowCollector<List<BleScanResults>>) {
        upstream.collect(ScanMapCollector(collector, model))
    }
}
