/*
 * Reads the region detail screen's id and name from a navigation Bundle.
 */
package com.tordato.countryradios.screens.regions.detail

import android.os.Bundle
import androidx.navigation.NavArgs

/** The region detail destination's arguments (what Safe Args generates from the nav graph). */
data class RegionDetailFragmentArgs(val argRegionId: Long, val argRegionName: String?) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): RegionDetailFragmentArgs {
            // Both keys must be present, even though the name itself may be null; a missing key
            // throws IllegalArgumentException instead of getLong quietly returning 0.
            require(bundle.containsKey("argRegionId")) { "Required argument \"argRegionId\" is missing and does not have an android:defaultValue" }
            require(bundle.containsKey("argRegionName")) { "Required argument \"argRegionName\" is missing and does not have an android:defaultValue" }
            return RegionDetailFragmentArgs(bundle.getLong("argRegionId"), bundle.getString("argRegionName"))
        }
    }
}
