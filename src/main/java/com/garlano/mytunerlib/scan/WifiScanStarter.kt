/*
 * Requests a fresh Wi-Fi scan when CHANGE_WIFI_STATE is granted and a Wi-Fi manager exists; as a
 * plain () -> Unit it gives callers no result.
 */
package com.garlano.mytunerlib.scan

import android.Manifest
import com.garlano.mytunerlib.core.ScanTimestamps
import com.garlano.mytunerlib.utils.system.permissions.PermissionChecker

internal class WifiScanStarter(private val scanner: DeviceScanner) : () -> Unit {

    override fun invoke() {
        try {
            if (PermissionChecker.check(scanner.context, Manifest.permission.CHANGE_WIFI_STATE)) {
                val wifiManager = ScanTimestamps.getWifiManager(scanner.context)
                // startScan's boolean outcome is discarded, and a null manager skips the request.
                wifiManager?.startScan()
            }
        } catch (t: Throwable) {
            // Failures to start a scan are ignored.
        }
    }

}
