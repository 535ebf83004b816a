/*
 * Turns each item from scanner.scanJob() into a scan record stamped with the given timestamp, the
 * scanner's interval and enabled settings, this mapper's interval and the current wall-clock time.
 */
package com.garlano.mytunerlib.scan

import android.content.Intent
import com.garlano.mytunerlib.core.hardware.records.ScanRecordFactory
import com.garlano.mytunerlib.scanner.ScanAggregator

internal class ScanResultMapper(
    private val scanner: DeviceScanner,
    private val settings: ScanAggregator,
    private val interval: Long
) {

    suspend fun map(intent: Intent, timestamp: Long) =
        scanner.scanJob().map {
            ScanRecordFactory.create(it, timestamp, scanner.settings.interval, interval, true, System.currentTimeMillis(), scanner.settings.enabled)
        }

}
