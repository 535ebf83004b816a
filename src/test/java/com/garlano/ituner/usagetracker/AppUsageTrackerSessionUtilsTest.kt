/*
 * Checks session counting and play time in AppUsageTrackerSessionUtils against the application's
 * own tracker module. Time away is simulated by advancing Robolectric's system clock with
 * ShadowSystemClock. A start after three hours away counts a new session, while a start after one
 * hour does not. The seconds between each start and its stop are added to totalPlayTime in every
 * case.
 */
package com.garlano.ituner.usagetracker

import com.garlano.ituner.MyApplication
import com.tordato.countryradios.awaitMain
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.garlano.ituner.utils"])
class AppUsageTrackerSessionUtilsTest {
    private val tracker = (RuntimeEnvironment.getApplication() as MyApplication).appUsageTrackerModule

    private fun away(duration: Duration) = ShadowSystemClock.advanceBy(duration)

    @Test
    fun newSessionAfterTwoHoursAwayAndPlayTimeCountedOnce() {
        away(Duration.ofHours(3))
        // Session counts are compared against this baseline rather than zero, because the tracker
        // belongs to the application.
        val sessions = tracker.sessionsCount
        AppUsageTrackerSessionUtils.onSessionStarted(tracker)
        awaitMain { tracker.sessionsCount == sessions + 1 }
        away(Duration.ofSeconds(600))
        AppUsageTrackerSessionUtils.onSessionStopped(tracker)
        // 600 s between start and stop give a total of 600, so play time is counted in seconds and
        // starts here from zero.
        awaitMain { tracker.totalPlayTime == 600L }

        away(Duration.ofHours(1))
        AppUsageTrackerSessionUtils.onSessionStarted(tracker)
        away(Duration.ofSeconds(60))
        AppUsageTrackerSessionUtils.onSessionStopped(tracker)
        // 600 + 60 = 660: the second stretch adds its play time even though it opens no new
        // session.
        awaitMain { tracker.totalPlayTime == 660L }
        // After one hour away the start joined the previous session, so the count is unchanged.
        assertEquals(sessions + 1, tracker.sessionsCount)

        away(Duration.ofHours(3))
        AppUsageTrackerSessionUtils.onSessionStarted(tracker)
        awaitMain { tracker.sessionsCount == sessions + 2 }
    }
}
