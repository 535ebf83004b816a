/*
 * Drives the search screen of MainActivity under Robolectric, against the content that
 * ContentServerRule serves. openSearch binds MediaService2, syncs the content, builds the activity
 * and navigates to search. It also sets main, which navController and screen read, so every test
 * starts with openSearch or searchFor. The row helpers read only the laid-out rows of the short
 * and full result lists, and openMore moves to the full list of one content type. The tests cover
 * the typing pause and its logging, station and podcast taps, the favourite button and the
 * list/grid toggle.
 */
package com.tordato.countryradios.screens.search

import android.content.ComponentName
import android.content.Intent
import android.media.session.MediaController
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.media.MediaBrowserServiceCompat
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.google.firebase.analytics.FirebaseAnalytics
import com.tordato.contentserver.ContentServerRule
import com.tordato.countryradios.PlayRequests
import com.tordato.countryradios.awaitMain
import com.tordato.countryradios.fragments.SearchResultsFullFragment
import com.tordato.countryradios.screens.main.MainActivity
import com.tordato.countryradios.shownTexts
import emisoras.dominicanas.online.radio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    @get:Rule
    val content = ContentServerRule()

    private val app get() = content.app
    /**
     * Set only by openSearch, so navController and screen fail with an uninitialised-property
     * error if read before it.
     */
    private lateinit var main: MainActivity
    private val navController get() = (main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
    /**
     * The last child fragment of the nav host is the destination shown now, once the looper has
     * been idled past the navigation.
     */
    private val screen: Fragment get() = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments.last()
    /**
     * An unset preference reads as true, so grid is the default layout; a later test relies on
     * this when it expects grid rows to have no favourite button.
     */
    private val gridPref get() = PreferencesHelpers.getBooleanSetting(app, R.string.pref_key_best_list_is_grid, true)

    /**
     * Advances the paused main looper's clock by ms and runs the tasks that fall due in that
     * window; this is how the tests cross the search delay.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The search screen, its box empty; the media service bound as the system would. */
    private fun openSearch(): SearchFragment {
        val service = Robolectric.setupService(MediaService2::class.java)
        // Registers the service's binder for its component, so a bindService call from the app is
        // answered with this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MediaService2::class.java),
            service.onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)))
        // The sync must succeed before the activity is built, or the search has nothing to find.
        assertTrue(content.sync())
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        navController.navigate(R.id.action_to_searchFragment)
        idle(300)
        return screen as SearchFragment
    }

    /**
     * Waits only on the podcasts list (type 2); callers then read the stations list without
     * waiting again.
     */
    private fun searchFor(query: String): SearchFragment = openSearch().also {
        it.binding.dynamicHeader.editText.setText(query)
        idle(300)
        awaitMain { it.list(2).rows().isNotEmpty() }
    }

    /**
     * Type 1 picks the stations results fragment; any other value picks the podcasts one.
     */
    private fun SearchFragment.list(contentType: Int): View =
        childFragmentManager.findFragmentById(if (contentType == 1) R.id.cr_search_list_stations else R.id.cr_search_list_podcasts)!!.requireView()

    /**
     * Only positions that have a bound view holder give a row, so the list can be shorter than
     * itemCount while layout is pending.
     */
    private fun View.rows(): List<View> = findViewById<RecyclerView>(R.id.results_short_list).let { rv ->
        (0 until rv.adapter!!.itemCount).mapNotNull { rv.findViewHolderForAdapterPosition(it)?.itemView }
    }

    private fun fullRows(full: SearchResultsFullFragment): List<View> = full.requireView().findViewById<RecyclerView>(R.id.results_full_list).let { rv ->
        (0 until rv.adapter!!.itemCount).mapNotNull { rv.findViewHolderForAdapterPosition(it)?.itemView }
    }

    /**
     * Taps the More button of the chosen short list, then waits until the shown destination is the
     * full results screen.
     */
    private fun openMore(search: SearchFragment, contentType: Int): SearchResultsFullFragment {
        search.list(contentType).findViewById<View>(R.id.btn_more).performClick()
        awaitMain { screen is SearchResultsFullFragment }
        idle(100)
        return screen as SearchResultsFullFragment
    }

    @Test
    fun typingSearchesAfterThePauseShowsStationsAndPodcastsAndIsLogged() {
        // The events list is cleared first so the counts below see only this test's logging.
        val events = FirebaseAnalytics.getInstance(app).events.apply { clear() }
        val search = openSearch()
        assertEquals(emptyList<String>(), shownTexts(search.list(1)) + shownTexts(search.list(2)))
        search.binding.dynamicHeader.editText.setText("salsa")
        // 250 ms after typing, no query has reached the server and no search event is logged;
        // after 60 ms more (310 ms in all) it has, so the pause lies between those two marks.
        idle(250)
        assertTrue(content.server.feedback.isEmpty() && events.none { it.first == "V2_USED_SEARCH" })
        idle(60)
        awaitMain { search.list(2).rows().isNotEmpty() }
        // Each short list shows its title and a More button ahead of its rows.
        assertEquals(listOf("Stations", "More", "Costa Este Salsa", "Borinquen Salsa Brava"), shownTexts(search.list(1)))
        assertEquals(listOf("Podcasts", "More", "Salsa Sessions"), shownTexts(search.list(2)))
        // One query logs exactly one search event.
        assertEquals(1, events.count { it.first == "V2_USED_SEARCH" })
    }

    @Test
    @Config(shadows = [PlayRequests::class])
    fun aStationTapInEitherScreenPlaysItTaggedSearchAndTellsTheServer() {
        // sent lives on the PlayRequests object rather than on the test, so it is cleared before
        // each use.
        PlayRequests.sent.clear()
        val search = searchFor("salsa")
        // Row 1 is tapped, and the server feedback below records clicked_result_number 1, the same
        // zero-based position.
        search.list(1).rows()[1].performClick()
        awaitMain { content.server.feedback.isNotEmpty() }
        assertEquals(1, content.server.feedback.single().get("clicked_result_number").asInt)
        val full = openMore(search, 1)
        awaitMain { fullRows(full).size == 2 }
        fullRows(full)[0].performClick()
        // The plays come in tap order: row 1 of the short list (radio 9), then row 0 of the full
        // list (radio 6); both are tagged SEARCH.
        assertEquals(listOf("radio:9", "radio:6"), PlayRequests.sent.map { it.first })
        assertEquals(listOf("SEARCH", "SEARCH"), PlayRequests.sent.map { it.second })
    }

    @Test
    fun moreOpensAllResultsOfItsTypeWhereAPodcastTapOpensItsDetail() {
        val search = searchFor("salsa")
        val full = openMore(search, 2)
        assertEquals("Podcasts", full.requireView().findViewById<Toolbar>(R.id.toolbar).title)
        awaitMain { fullRows(full).size == 1 }
        fullRows(full)[0].performClick()
        awaitMain { navController.currentDestination?.id == R.id.podcastDetailFragment }
        // The detail screen receives the tapped podcast, id 503, as the serializable argPodcast
        // argument.
        assertEquals(503L, (navController.currentBackStackEntry!!.arguments!!.getSerializable("argPodcast") as Podcast).id)
    }

    @Test
    fun theFavouriteToggles() {
        // The list layout is forced because grid rows have no favourite button.
        PreferencesHelpers.setBooleanSetting(app, R.string.pref_key_best_list_is_grid, false)
        val search = searchFor("salsa")
        val favourite = { search.list(1).rows()[0].findViewById<ImageButton>(R.id.ib_playable_favorite) }
        // Radio 6 is the first station row, the one whose button is tapped.
        val radio = Radio.get(app.daoSession, 6L)!!
        favourite().performClick()
        assertTrue(UserContentRepository().isFavorite(radio))
        // The repository state changes at once, but the icon updates later, so it is awaited.
        awaitMain { shadowOf(favourite().drawable).createdFromResId == R.drawable.cr_grid_action_favorite_filled }
        favourite().performClick()
        assertFalse(UserContentRepository().isFavorite(radio))
    }

    @Test
    fun theListGridToggleOfEitherScreenChangesTheLayoutIsSavedAndSentToTheOtherLists() {
        val search = searchFor("salsa")
        // With the default grid layout, the row has no favourite button.
        assertTrue(search.list(1).rows()[0].findViewById<View>(R.id.ib_playable_favorite) == null)
        search.binding.dynamicHeader.listingType.findViewById<View>(R.id.ib_listing_type_list).performClick()
        assertFalse(gridPref)
        awaitMain { search.list(1).rows()[0].findViewById<View>(R.id.ib_playable_favorite) != null }

        val full = openMore(search, 1)
        assertEquals("Stations", full.requireView().findViewById<Toolbar>(R.id.toolbar).title)
        awaitMain { fullRows(full).size == 2 && fullRows(full)[0].findViewById<View>(R.id.ib_playable_favorite) != null }
        // Earlier broadcasts are cleared so the check below counts only the one sent by the full
        // screen's toggle.
        shadowOf(app).clearBroadcastIntents()
        full.requireView().findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_listing_type_grid, 0)
        assertTrue(gridPref)
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED" })
        // The rows are rebuilt in grid form, losing the favourite button again.
        awaitMain { fullRows(full).isNotEmpty() && fullRows(full)[0].findViewById<View>(R.id.ib_playable_favorite) == null }
    }
}
