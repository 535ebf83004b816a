/*
 * Filters thread-dump traces from application-not-responding events and reports them as events.
 * setupAnrMonitoring chooses a watcher by platform level, and both watcher paths feed traces into
 * reportAnrTrace. Each trace is split at its first closing parenthesis. The text before the split
 * decides whether the trace is skipped, and the text after it decides whether it counts as an SDK
 * or an app ANR.
 */
package sdk.core.web

import android.content.Context
import android.os.Build
import kotlinx.coroutines.CoroutineDispatcher

internal object AnrReporter {

    fun reportAnrTrace(trace: String, type: String = "ANR") {
        classifyAnrTrace(trace, type)
    }

    private fun classifyAnrTrace(trace: String, type: String) {
        // The limit of 2 splits only at the first ')', giving a header and the remainder; a trace
        // with no ')' yields one part and is ignored.
        val parts = trace.split("\\)".toRegex(), limit = 2)
        if (parts.size > 1) {
            val firstLine = parts[0]
            val secondLine = parts[1]
            // Traces whose header shows a runnable state are skipped entirely.
            if (!firstLine.contains("state = RUNNABLE") && !firstLine.contains("tid=1 Runnable")) {
                // A remainder containing either package marker is reported as an SDK ANR every
                // time.
                if (secondLine.contains("p.haeg.w") || secondLine.contains("com.mibefen")) {
                    EventReporter.report(EventType.SDK_ANR,  type, trace)
                } else {
                    // ANRs outside the SDK are only reported for a sample
                    if (ClassChecker.isSampled(0.1)) {
                        EventReporter.report(EventType.APP_ANR, type, trace)
                    }
                }
            }
        }
    }

    fun setupAnrMonitoring(context: Context?, workDispatcher: CoroutineDispatcher) {
        try {
            if (context != null && ClassChecker.isAvailable(context, DeviceScore.current.profile())) {
                // From API level R, Scheduler2 does the monitoring; older devices use TaskRunner,
                // whose failures reach reportCause as traces.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    Scheduler2.monitor(context, workDispatcher, AnrCallback)
                } else {
                    val runner = TaskRunner

                    runner.run(object : TaskRunner.Callback {
                        override fun onFailure(e: WrappedException) {
                            reportCause(e)
                        }

                    })


                }
            }
        } catch (e: Exception) {
            Logger2.error(e)
        }

    }

    fun reportCause(r: WrappedException) {
        r.cause?.let {
            ClassChecker.traceOf(it)?.let {
                reportAnrTrace(it)
            }
        }
    }
}
