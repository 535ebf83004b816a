/*
 * Exercises the World tab of MainActivity under Robolectric, against content served by
 * ContentServerRule, with play requests recorded by the PlayRequests shadow. Before each test, the
 * setup clears recorded plays, syncs content, binds the media service, forces the list layout and
 * selects the tab. Helpers find rows by their exact shown text and wait for lists to fill. The
 * tests walk the tops list, the country and genre lists, and a filtered radio list, checking
 * plays, the list/grid toggle, back navigation and the search action.
 */
package com.tordato.countryradios.screens.world

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.location.Location
import android.location.LocationManager
import android.view.View
import androidx.core.view.children
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.google.firebase.analytics.FirebaseAnalytics
import com.tordato.contentserver.ContentServerRule
import com.tordato.countryradios.PlayRequests
import com.tordato.countryradios.awaitMain
import com.tordato.countryradios.bindMediaService
import com.tordato.countryradios.databinding.CrFragmentWorldPlayablesFilterListBinding
import com.tordato.countryradios.screens.main.MainActivity
import com.tordato.countryradios.shownTexts
import emisoras.dominicanas.online.radio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PlayRequests::class])
class WorldTest {
    @get:Rule
    val content = ContentServerRule()

    private val app get() = content.app
    /**
     * Only the event names, re-read on every access.
     */
    private val events get() = FirebaseAnalytics.getInstance(app).events.map { it.first }
    private lateinit var main: MainActivity
    private val nav get() = main.navController
    /**
     * The nav host's primary navigation fragment is the destination shown now, so screen follows
     * each navigation.
     */
    private val screen get() = (main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
        .childFragmentManager.primaryNavigationFragment!!

    @Before
    fun openWorldTab() {
        // sent lives on the PlayRequests object and outlives a test, so it is cleared first.
        PlayRequests.sent.clear()
        content.sync()
        bindMediaService()
        // The list layout is forced so rows start with a favourite button; the grid tests check
        // that the button disappears.
        PreferencesHelpers.setBooleanSetting(app, R.string.pref_key_best_list_is_grid, false)
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.binding.bottomTabs.selectedItemId = R.id.tab_world
        // Selecting the tab navigates to the destination with the same id, which is awaited before
        // any test runs.
        awaitMain { nav.currentDestination?.id == R.id.tab_world }
    }

    /** The screen's list once it shows more than the world tab's two header rows. */
    private fun list(id: Int) = screen.requireView().findViewById<RecyclerView>(id).also { awaitMain { it.childCount > 2 } }

    /**
     * Matches only a row whose shown texts are exactly [text]; first throws NoSuchElementException
     * if no laid-out row matches.
     */
    private fun tap(list: RecyclerView, text: String) = list.children.first { shownTexts(it) == listOf(text) }.performClick()

    /**
     * Opens the radios for the tapped row and binds the layout binding to the new screen's view.
     * It then waits until at least one radio row is laid out.
     */
    private fun filterList(row: String): CrFragmentWorldPlayablesFilterListBinding {
        tap(list(R.id.rv_list), row)
        awaitMain { nav.currentDestination?.id == R.id.worldPlayablesFilterListFragment }
        return CrFragmentWorldPlayablesFilterListBinding.bind(screen.requireView()).also { awaitMain { it.rvRadiosList.childCount > 0 } }
    }

    @Test
    fun worldTopsShowUnderTheHeaderAndATapPlays() {
        val tops = list(R.id.rv_list)
        // The first two rows are the By country and By genre headers; the tops follow them.
        assertEquals(listOf("By country", "By genre", "Onda Capital FM", "Bachata Viva 98", "Santiago Merengue"), shownTexts(tops).take(5))
        assertTrue("V2_VIEWED_WORLD_MAIN_TOP" in events)

        tap(tops, "Bachata Viva 98")
        // A play started from the World tops carries a null tag, unlike the SEARCH tag used for
        // search taps.
        awaitMain { PlayRequests.sent == listOf("radio:2" to null) }

        screen.requireView().findViewById<View>(R.id.ib_listing_type_grid).performClick()
        // The setting is read with a false default, so true shows that the tap wrote it.
        assertTrue(PreferencesHelpers.getBooleanSetting(app, R.string.pref_key_best_list_is_grid, false))
        // drop(2) skips the header rows; the first radio row in grid form has no favourite button.
        awaitMain { tops.children.drop(2).first().findViewById<View>(R.id.ib_playable_favorite) == null }
    }

    @Test
    fun aCountryOpensItsRadiosAndBackShowsTheCountriesAgain() {
        tap(list(R.id.rv_list), "By country")
        awaitMain { nav.currentDestination?.id == R.id.worldPlayablesByCountryFragment }
        assertEquals(listOf("Dominican Republic", "Mexico", "Puerto Rico"), shownTexts(list(R.id.rv_list)))

        val radios = filterList("Puerto Rico")
        assertEquals("Puerto Rico", radios.toolbar.title)
        assertEquals(listOf("Isla Pop San Juan", "Borinquen Salsa Brava"), shownTexts(radios.rvRadiosList))

        // Back leaves the filtered list and shows the same three countries again.
        main.onBackPressedDispatcher.onBackPressed()
        awaitMain { nav.currentDestination?.id == R.id.worldPlayablesByCountryFragment }
        assertEquals(listOf("Dominican Republic", "Mexico", "Puerto Rico"), shownTexts(list(R.id.rv_list)))
    }

    @Test
    fun aGenreOpensItsRadiosNearestFirst() {
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION)
        // Grants coarse location and sets a last known GPS fix, the point the genre's radios are
        // ordered from, nearest first.
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 19.45; longitude = -70.69; time = 1 })
        tap(list(R.id.rv_list), "By genre")
        awaitMain { nav.currentDestination?.id == R.id.worldPlayableGenresFragment }
        // Each genre row shows its name and its radio count; Merengue (3) opens exactly the three
        // radios checked below.
        assertEquals(listOf("Bachata (2)", "Jazz (1)", "Merengue (3)"), shownTexts(list(R.id.rv_list)).take(3))
        assertTrue("V2_VIEWED_WORLD_BY_GENRE" in events)

        val radios = filterList("Merengue (3)")
        assertEquals(listOf("Santiago Merengue", "Onda Capital FM", "Tapatía Mix"), shownTexts(radios.rvRadiosList))
    }

    @Test
    fun filterListToggleIsSavedAndSentAndSearchOpens() {
        tap(list(R.id.rv_list), "By genre")
        awaitMain { nav.currentDestination?.id == R.id.worldPlayableGenresFragment }
        val radios = filterList("Jazz (1)")
        // The grid action on the filtered list's toolbar saves the setting, broadcasts the change
        // and logs V2_CLICKED_LISTING_GRID as the latest event.
        radios.toolbar.menu.performIdentifierAction(R.id.action_listing_type_grid, 0)
        assertTrue(PreferencesHelpers.getBooleanSetting(app, R.string.pref_key_best_list_is_grid, false))
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED" })
        assertEquals("V2_CLICKED_LISTING_GRID", events.last())
        awaitMain { radios.rvRadiosList.children.first().findViewById<View>(R.id.ib_playable_favorite) == null }

        // The toolbar's search action navigates to the search screen.
        radios.toolbar.menu.performIdentifierAction(R.id.action_search, 0)
        awaitMain { nav.currentDestination?.id == R.id.searchFragment }
    }
}
