/*
 * Runs a legacy BLE scan inside a `callbackFlow` producer. Each advertisement callback launches a
 * coroutine in the producer scope. That coroutine turns the device into a `ScanRecordEntry` under
 * a mutex shared by the session and sends it as a one-item list. The scan is stopped when the
 * channel closes.
 */
package com.garlano.mytunerlib.scan

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import com.garlano.mytunerlib.database.record.ScanRecordEntry
import com.garlano.mytunerlib.scanner.ScanAggregator
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@Suppress("DEPRECATION")
internal suspend fun ProducerScope<List<ScanRecordEntry>>.leScanCoroutine(
    scanner: DeviceScanner,
    aggregator: ScanAggregator,
    timeoutMs: Long,
    adapter: BluetoothAdapter
) {
    // One mutex per scan session serialises aggregator calls, because callbacks keep arriving
    // while earlier coroutines are still running.
    val lock = Mutex()
    val callback = BluetoothAdapter.LeScanCallback { device, rssi, scanRecord ->
        launchDeviceScan(scanner, lock, aggregator, timeoutMs, device, rssi, scanRecord)
    }

    // A failed start closes the channel with the error
    kotlin.runCatching {
        adapter.startLeScan(callback)
    }.exceptionOrNull()?.let { close(it) }

    // If starting the scan failed, the channel is already closed, so `awaitClose` returns at once
    // but still calls `stopLeScan`.
    awaitClose { adapter.stopLeScan(callback) }
}

private fun ProducerScope<List<ScanRecordEntry>>.launchDeviceScan(
    scanner: DeviceScanner,
    lock: Mutex,
    aggregator: ScanAggregator,
    timeoutMs: Long,
    device: BluetoothDevice?,
    rssi: Int?,
    scanRecord: ByteArray?
) {
    // The time is read on the callback thread before the launch, so it marks when the
    // advertisement arrived rather than when the lock was acquired.
    val startTime = System.currentTimeMillis()
    launch {
        val record = lock.withLock {
            // A null device produces a null record, and nothing is sent.
            device?.aggregate(
                scanner = scanner,
                aggregator = aggregator,
                scanStartTime = startTime,
                timeoutMs = timeoutMs,
                rssi = rssi,
                scanRecord = scanRecord
            )
        }
        // `trySend` never suspends, and its result is ignored. If the channel is full or closed,
        // the entry is lost.
        record?.let { trySend(listOf(it)) }
    }
}

private fun BluetoothDevice.aggregate(
    scanner: DeviceScanner,
    aggregator: ScanAggregator,
    scanStartTime: Long,
    timeoutMs: Long,
    rssi: Int?,
    scanRecord: ByteArray?
): ScanRecordEntry? {
    val scanTimeMs = scanner.settings.scanTimeMs
    // The final timestamp is read after the lock is held, so the gap from `scanStartTime` includes
    // any time spent waiting for the lock.
    return aggregator.aggregate(this, rssi, scanRecord, scanStartTime, scanTimeMs, timeoutMs, System.currentTimeMillis())
}
