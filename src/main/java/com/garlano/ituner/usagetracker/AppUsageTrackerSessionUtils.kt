package com.garlano.ituner.usagetracker

import com.garlano.ituner.utils.Utils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

object AppUsageTrackerSessionUtils {
    /** When the app last came to the foreground: a stop counts the time since then. */
    private var resumedAt = 0L

    /** Runs the session IO work one job at a time, in the order it was launched. */
    @Suppress("OPT_IN_USAGE")
    private val sessionDispatcher = Dispatchers.IO.limitedParallelism(1)

    fun onSessionStarted(appUsageTrackerModule: AppUsageTrackerModule) {
        // A zero exit time (never set, or cleared by sessionStarted) always exceeds the gap, so it
        // counts as a new session.
        val lastExitedAppTimestamp: Long = appUsageTrackerModule.lastExitedAppTimestamp
        // Timestamps are in seconds, which matches the 7200 threshold.
        val now = Utils.getCurrentTimeInSeconds()
        resumedAt = now
        // a new session starts after more than two hours away from the app
        if ((now - lastExitedAppTimestamp) > 7200L) {
            @Suppress("OPT_IN_USAGE")
            GlobalScope.launch(sessionDispatcher) {
                saveLastSession(
                    sessionsCount = appUsageTrackerModule.sessionsCount,
                    timestamp = now,
                    playTime = appUsageTrackerModule.sessionPlayTime
                )
                appUsageTrackerModule.sessionStarted(now)
            }
        }
    }

    fun onSessionStopped(appUsageTrackerModule: AppUsageTrackerModule) {
        // Captured before launching, so the stop time is the call time and not when the IO work
        // runs.
        val now = Utils.getCurrentTimeInSeconds()
        val resumed = resumedAt
        @Suppress("OPT_IN_USAGE")
        GlobalScope.launch(sessionDispatcher) {
            // Resumed at 1000 and stopped at 1600 gives 600, which is added to both the total and
            // the session play time.
            val timeInSession = now - maxOf(resumed, appUsageTrackerModule.sessionStartedTimestamp)
            appUsageTrackerModule.sessionStopped(now)
            appUsageTrackerModule.setPlayTimes(
                appUsageTrackerModule.totalPlayTime + timeInSession,
                appUsageTrackerModule.sessionPlayTime + timeInSession
            )
        }

    }

    suspend fun saveLastSession(sessionsCount: Int, timestamp: Long, playTime: Long) {
        coroutineScope {

        }
    }
}
