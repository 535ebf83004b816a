package com.garlano.mytunerlib.scan

import android.Manifest
import android.net.wifi.WifiManager
import com.garlano.mytunerlib.core.ErrorLogger
import com.garlano.mytunerlib.core.hardware.records.ScanRecordFactory
import com.garlano.mytunerlib.scanner.ScanAggregator
import com.garlano.mytunerlib.utils.system.permissions.PermissionChecker
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.emitAll

internal class WifiScanFlow(
    private val scanner: DeviceScanner,
    private val settings: ScanAggregator,
    private val timeoutMs: Long
) {

    // Emits the cached scan if there is one, otherwise starts a Wi-Fi scan and emits its results.
    suspend fun collect(collector: FlowCollector<Any?>) {
        // Supplies Wi-Fi scan records from one of two sources: a cached scan from findBestScan,
        // mapped in one batch, or, when no cache exists and CHANGE_WIFI_STATE is granted, a
        // callbackFlow around BluetoothFoundReceiver listening for SCAN_RESULTS_AVAILABLE_ACTION
        // with ScanResultMapper converting results. With neither, nothing is emitted.
        val cachedResults = scanner.findBestScan()
        if (cachedResults != null) {
            // Every record shares the cached scan's timestamp, while the current time is passed
            // separately.
            val timestamp = cachedResults.timestamp
            // One failing result discards the whole batch: the error is logged and the list
            // becomes empty.
            val records = try {
                cachedResults.results.map {
                    ScanRecordFactory.create(it, timestamp, scanner.settings.interval, timeoutMs, true, System.currentTimeMillis(), scanner.settings.enabled)
                }
            } catch (e: Throwable) {
                ErrorLogger.log(e)
                emptyList()
            }
            // An empty cache or a failed mapping emits nothing, so this branch never sends an
            // empty list.
            if (records.isNotEmpty()) {
                collector.emit(records)
            }
        } else if (PermissionChecker.check(scanner.context, Manifest.permission.CHANGE_WIFI_STATE)) {
            // emitAll suspends until the callback flow completes or is cancelled.
            collector.emitAll(
                callbackFlow(
                    BluetoothFoundReceiver(
                        WifiManager.SCAN_RESULTS_AVAILABLE_ACTION,
                        scanner,
                        ScanResultMapper(scanner, settings, timeoutMs)::map,
                        scanner.callbackFactory,
                        ScanStopper(scanner)
                    )
                )
            )
        }
    }

}
