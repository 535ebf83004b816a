// Stand-in for Firebase Performance's Trace (see FirebasePerformance).
package com.google.firebase.perf.metrics

import android.os.SystemClock
import android.util.Log

class Trace(val name: String) {
    private var startedAt = -1L

    fun start() {
        startedAt = SystemClock.elapsedRealtime()
    }

    fun stop() {
        if (startedAt >= 0) Log.d("FirebasePerformance", "$name: ${SystemClock.elapsedRealtime() - startedAt} ms")
        // Unlike Firebase, a stopped trace may restart.
        startedAt = -1L
    }
}
