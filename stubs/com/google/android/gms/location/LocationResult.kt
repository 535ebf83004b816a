// Stand-in for play-services-location's LocationResult, which is not served: the fixes that a
// location request's PendingIntent carries.
package com.google.android.gms.location

import android.content.Intent
import android.location.Location

class LocationResult(val locations: List<Location>) {
    companion object {
        private const val EXTRA_LOCATION_RESULT = "com.google.android.gms.location.EXTRA_LOCATION_RESULT"

        @JvmStatic fun hasResult(intent: Intent) = intent.hasExtra(EXTRA_LOCATION_RESULT)

        @JvmStatic fun extractResult(intent: Intent): LocationResult? =
            intent.getParcelableArrayListExtra<Location>(EXTRA_LOCATION_RESULT)?.let(::LocationResult)
    }
}
