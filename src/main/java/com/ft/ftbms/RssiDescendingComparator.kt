/*
 * Sorts scan results strongest RSSI first. Results without a last scan result sort last.
 */
package com.ft.ftbms

import kotlin.comparisons.compareValues
import no.nordicsemi.android.kotlin.ble.core.scanner.BleScanResults

class RssiDescendingComparator : Comparator<BleScanResults> {
    override fun compare(first: BleScanResults, second: BleScanResults): Int =
        compareValues(second.lastScanResult?.rssi, first.lastScanResult?.rssi)
}
