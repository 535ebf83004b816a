/*
 * Turns the scanner settings into one combined stream of scan entries, and picks a recent enough
 * scan result. Each of the three sources is checked against `settings.capabilities`. A disabled
 * source becomes an empty flow, so `merge` only hears from the enabled ones. Every source is a
 * cold flow, so no scan starts and no receiver is registered until the merged flow is collected.
 * `findBestScan` reads `ScanCache` first and then falls back to `scanJob.fetch()`. Both answers
 * must fall within `settings.cacheAgeMs` of `settings.scanTimeMs`.
 */
package com.garlano.mytunerlib.scan

import android.Manifest.permission.ACCESS_WIFI_STATE
import android.bluetooth.BluetoothDevice.ACTION_FOUND
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.IntentFilter
import com.garlano.mytunerlib.cache.ScanCache
import com.garlano.mytunerlib.config.ScannerSettings
import com.garlano.mytunerlib.database.capability.BleCapability
import com.garlano.mytunerlib.database.capability.BroadcastCapability
import com.garlano.mytunerlib.database.capability.WifiCapability
import com.garlano.mytunerlib.database.record.ScanRecordEntry
import com.garlano.mytunerlib.scanner.ScanAggregator
import com.garlano.mytunerlib.scanner.keys.ScanRecordKeys
import com.garlano.mytunerlib.util.permission.PermissionHelper
import com.garlano.mytunerlib.wifi.getTimestamp
import kotlin.math.abs
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.merge

// Merges BLE, Bluetooth discovery and Wi-Fi scan results into one flow
class DeviceScanner(val context: Context, val settings: ScannerSettings) {

    val config = ScanConfig.DEFAULT
    val aggregator = ScanAggregator(ScanRecordKeys())

    val receiverFactory = BluetoothDiscoveryStarter(this)
    val callbackFactory = WifiScanStarter(this)
    val scanJob = ScanResultsFetcher(this)

    /**
     * Every source receives the same `source` aggregator and `timeoutMs`, so entries from all
     * three are built against one aggregator.
     */
    fun scanFlow(source: ScanAggregator, timeoutMs: Long): Flow<List<ScanRecordEntry>> {

        val bleResults: Flow<List<ScanRecordEntry>> = if (settings.capabilities.contains(BleCapability.BLE)) {
            callbackFlow {
                val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)
                    ?.adapter
                    ?.takeIf { it.isEnabled } ?: run {
                    // Calling `close()` with no cause ends the BLE flow normally, so collectors
                    // see that source finish without an error when Bluetooth is off or
                    // unavailable.
                    close()
                    return@callbackFlow
                }
                leScanCoroutine(this@DeviceScanner, source, timeoutMs, adapter)
            }
        } else {
            emptyFlow()
        }

        val broadcastResults: Flow<List<ScanRecordEntry>> = if (settings.capabilities.contains(BroadcastCapability.BROADCAST)) {
            callbackFlow {
                val receiver = BluetoothFoundReceiver(
                    action = ACTION_FOUND,
                    starter = receiverFactory,
                    callbackFactory = BluetoothDiscoveryCallback(this@DeviceScanner),
                    onResult = ScanResultCallback(this@DeviceScanner, source, timeoutMs)
                )
                // The receiver is registered inside the producer, so it lives exactly as long as
                // collection of this flow.
                context.registerReceiver(receiver, IntentFilter().apply { addAction(ACTION_FOUND) })

                // `awaitClose` keeps the producer suspended until the collector cancels, then
                // unregisters the receiver. `callbackFlow` throws if its block returns without it.
                awaitClose { context.unregisterReceiver(receiver) }
            }
        } else {
            emptyFlow()
        }

        // Wi-Fi needs both the capability and the `ACCESS_WIFI_STATE` permission. If the
        // permission is missing, the result is an empty flow rather than an error.
        val wifiResults: Flow<List<ScanRecordEntry>> = if (settings.capabilities.contains(WifiCapability.WIFI) &&
            PermissionHelper.check(context, ACCESS_WIFI_STATE)
        ) {
            wifiScanFlow(source, timeoutMs)
        } else {
            emptyFlow()
        }

        // `merge` collects all three flows at once and emits lists in arrival order. It completes
        // only after every source has completed.
        return merge(bleResults, broadcastResults, wifiResults)
    }

    suspend fun findBestScan(): CachedScanResult? {
        val maxScanAge = settings.cacheAgeMs
        val currentTime = settings.scanTimeMs

        // Reuse the cached result while it is still recent enough
        ScanCache.cachedResult?.let { cached ->
            if (abs(cached.timestamp - currentTime) <= maxScanAge) {
                return cached
            }
        }

        val latestSystemScan = scanJob.fetch()

        // The newest timestamp among the entries stands for the whole scan. Entries without a
        // timestamp are skipped, and a null fetch or a scan with no timestamps at all returns
        // null.
        val timestamp = latestSystemScan
            ?.mapNotNull { it.getTimestamp() }
            ?.maxOrNull()
            ?: return null

        val fresh = latestSystemScan.takeIf { it.isNotEmpty() } ?: return null
        val result = CachedScanResult(timestamp, fresh)

        // The fresh scan must pass the same age window as the cache, so an old system scan gives
        // null.
        return result.takeIf { abs(result.timestamp - currentTime) <= maxScanAge }
    }
}
