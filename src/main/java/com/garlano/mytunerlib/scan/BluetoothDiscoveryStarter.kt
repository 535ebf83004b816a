/*
 * Starts discovery on BluetoothDevices.bluetoothPermission only when it is non-null and enabled,
 * since == true treats null as off; any Throwable goes to ErrorLogger.report instead of escaping.
 */
package com.garlano.mytunerlib.scan

import com.garlano.mytunerlib.core.ErrorLogger
import com.garlano.mytunerlib.bluetooth.BluetoothDevices

internal class BluetoothDiscoveryStarter(scanner: DeviceScanner) : () -> Unit {

    override fun invoke() {
        try {
            if (BluetoothDevices.bluetoothPermission?.isEnabled == true) {
                BluetoothDevices.bluetoothPermission?.startDiscovery()
            }
        } catch (t: Throwable) {
            ErrorLogger.report(t)
        }
    }

}
