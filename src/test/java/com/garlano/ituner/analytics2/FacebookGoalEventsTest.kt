/*
 * Robolectric test that the Facebook goal events fire once each: "FOUR_ZAPPINGS" after the fourth
 * zapping and "FIRST_FAVORITE" after the first favorite made in the home tab's list.
 * AppEventsLogger.events collects logged events as pairs whose first part is the event name. It is
 * cleared first so that only this test's events count.
 */
package com.garlano.ituner.analytics2

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.facebook.appevents.AppEventsLogger
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.tordato.contentserver.ContentServerRule
import com.tordato.countryradios.awaitMain
import com.tordato.countryradios.bindMediaService
import com.tordato.countryradios.screens.main.MainActivity
import emisoras.dominicanas.online.radio.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FacebookGoalEventsTest {
    @get:Rule
    val content = ContentServerRule()

    @Test
    fun fourthZappingAndFirstFavoriteMadeInAHomeTabFireTheirGoalOnce() {
        val app = content.app
        AppEventsLogger.events.clear()
        // Six zappings, each awaited until the counter reaches it; two past four show that the
        // goal is not logged again.
        repeat(6) { n ->
            app.facebookGoalEvents.checkReachedFourZappings()
            awaitMain { app.appUsageTrackerModule.smartphoneZappingCounter == n + 1L }
        }
        // two radios starred in the home tab's list
        content.sync()
        // The list layout rather than the grid, so rv_list holds rows that carry a favorite
        // button.
        PreferencesHelpers.setBooleanSetting(app, R.string.pref_key_best_list_is_grid, false)
        bindMediaService()
        val list = Robolectric.buildActivity(MainActivity::class.java).setup().get().findViewById<RecyclerView>(R.id.rv_list)
        repeat(2) { position ->
            awaitMain { list.findViewHolderForAdapterPosition(position) != null }
            list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.ib_playable_favorite).performClick()
        }
        // Two favorites but only two events in all show that the second favorite logged nothing.
        awaitMain { UserContentRepository().getFavorites().size == 2 && AppEventsLogger.events.size == 2 }
        assertEquals(listOf("FOUR_ZAPPINGS", "FIRST_FAVORITE"), AppEventsLogger.events.map { it.first })
    }
}
