// Stand-in for the cyleren SDK core, which is not served: the device's API level.
package device

import android.os.Build

class DeviceCapabilities(@JvmField val sdkInt: Int = Build.VERSION.SDK_INT) {
    fun isAtLeastS() = sdkInt >= Build.VERSION_CODES.S

    fun isAtLeastR() = sdkInt >= Build.VERSION_CODES.R
}
