/*
 * Reads the Wi-Fi manager's latest scan results, returning an empty list rather than null when
 * fine location is not granted, no manager is available, or reading throws.
 */
package com.garlano.mytunerlib.scan

import android.Manifest
import android.net.wifi.ScanResult
import com.garlano.mytunerlib.core.ScanTimestamps
import com.garlano.mytunerlib.utils.system.permissions.PermissionChecker

internal class ScanResultsFetcher(private val scanner: DeviceScanner) {

    suspend operator fun invoke(): List<ScanResult> {
        var results: List<ScanResult>? = null
        if (PermissionChecker.check(scanner.context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            results = try {
                (ScanTimestamps.getWifiManager(scanner.context))?.scanResults
            } catch (t: Throwable) {
                null
            }
        }
        // All three failure paths leave results null, which collapses to an empty list here.
        return results ?: emptyList()
    }

}
