/*
 * Converts a batch of scan results into `ScanRecordEntry` values through `ScanRecordFactory` and
 * sends the whole batch as one list. The factory is called with fixed flag and command arguments
 * and with a mapper built from the aggregator's keys.
 */
package com.garlano.mytunerlib.scan

import android.bluetooth.le.ScanResult
import com.garlano.mytunerlib.bluetooth.record.ScanRecordFactory
import com.garlano.mytunerlib.database.record.ScanRecordEntry
import com.garlano.mytunerlib.scanner.ScanAggregator
import com.garlano.mytunerlib.scanner.ScanRecordJsonMapper
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

suspend fun ProducerScope<List<ScanRecordEntry>>.wifiScanCoroutine(
    scanner: DeviceScanner,
    scanResults: List<ScanResult>,
    mutex: Mutex,
    source: ScanAggregator,
    timeoutMs: Long,
) {
    // A single start time covers the whole batch. Each result's final timestamp is read separately
    // inside the lock.
    val scanStartTime = System.currentTimeMillis()
    // The lock is taken once per result, not once for the batch, and results for which the factory
    // returns null are dropped.
    val results = scanResults.mapNotNull { result ->
        mutex.withLock {
            val scanTimeMs = scanner.settings.scanTimeMs
            val finalScanTimestamp = System.currentTimeMillis()
            result.aggregate(scanStartTime, scanTimeMs, timeoutMs, source, finalScanTimestamp)
        }
    }
    // An empty batch sends nothing, and `trySend` drops the list without suspending if the channel
    // cannot accept it.
    if (results.isNotEmpty()) trySend(results)
}

private suspend fun ScanResult.aggregate(
    scanStartTime: Long,
    scanTimeMs: Long,
    timeoutMs: Long,
    aggregator: ScanAggregator,
    finalScanTimestamp: Long
): ScanRecordEntry? = ScanRecordFactory.create(
    this,
    scanStartTime,
    scanTimeMs,
    timeoutMs,
    true,
    "command_stop",
    ScanRecordJsonMapper(aggregator.keys),
    finalScanTimestamp
)
