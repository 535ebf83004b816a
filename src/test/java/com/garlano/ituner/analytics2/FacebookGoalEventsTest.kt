package com.garlano.ituner.analytics2

import com.facebook.appevents.AppEventsLogger
import com.garlano.ituner.MyApplication
import com.tordato.countryradios.awaitMain
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FacebookGoalEventsTest {
    @Test
    fun fourthZappingAndFirstFavoriteFireTheirGoalOnce() {
        val app = RuntimeEnvironment.getApplication() as MyApplication
        AppEventsLogger.events.clear()
        repeat(6) { n ->
            app.facebookGoalEvents.checkReachedFourZappings()
            awaitMain { app.appUsageTrackerModule.smartphoneZappingCounter == n + 1L }
        }
        repeat(2) { app.facebookGoalEvents.addedRadioToFavorites() }
        assertEquals(listOf("FOUR_ZAPPINGS", "FIRST_FAVORITE"), AppEventsLogger.events.map { it.first })
    }
}
