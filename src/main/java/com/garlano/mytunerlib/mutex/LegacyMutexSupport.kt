package com.garlano.mytunerlib.mutex

import android.os.Build

object LegacyMutexSupport {
    /**
     * lazy runs the probe once and caches its result for later calls.
     */
    private val availability = lazy(MutexAvailabilityCheck)

    /** True below Android 6.0 when a coroutine mutex could not be created and used. */
    fun isFallbackRequired(): Boolean {
        // From API 23 up the probe never runs; below it, a failed probe means fallback.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M &&
                availability.runCatching { value }.getOrNull() != true
    }
}
