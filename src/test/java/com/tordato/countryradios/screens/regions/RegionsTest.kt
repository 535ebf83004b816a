/*
 * Tests the regions tab and a region's detail screen inside MainActivity. Before each test,
 * PlayRequests.sent is cleared, content is synced, the media service is bound and the regions tab
 * is selected. Tests then follow navigation through the nav controller's current destination and
 * read the shown fragment as the nav host's primary navigation fragment. Analytics event names
 * come from FirebaseAnalytics, and play requests from PlayRequests.sent, with PlayRequests
 * installed as a shadow for the class.
 */
package com.tordato.countryradios.screens.regions

import android.view.View
import android.widget.ImageButton
import androidx.core.view.children
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.google.firebase.analytics.FirebaseAnalytics
import com.tordato.contentserver.ContentServerRule
import com.tordato.countryradios.awaitMain
import com.tordato.countryradios.bindMediaService
import com.tordato.countryradios.databinding.CrFragmentRegionDetailBinding
import com.tordato.countryradios.screens.main.MainActivity
import com.tordato.countryradios.PlayRequests
import com.tordato.countryradios.screens.regions.detail.RegionDetailFragment
import com.tordato.countryradios.shownTexts
import emisoras.dominicanas.online.radio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
class RegionsTest {
    @get:Rule
    val content = ContentServerRule()

    private val app get() = content.app
    /**
     * Keeps only the first element of each recorded event, its name, so tests can check both
     * membership and order.
     */
    private val events get() = FirebaseAnalytics.getInstance(app).events.map { it.first }
    private lateinit var main: MainActivity
    private val nav get() = main.navController
    /**
     * A getter because the primary fragment changes with every navigation; !! fails the test if
     * none is set.
     */
    private val screen get() = (main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
        .childFragmentManager.primaryNavigationFragment!!

    @Before
    fun openRegionsTab() {
        // sent is reached through the class and kept across tests, so it is emptied before each
        // one.
        PlayRequests.sent.clear()
        content.sync()
        bindMediaService()
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Setting the selected item id acts like tapping the tab.
        main.binding.bottomTabs.selectedItemId = R.id.tab_regions
        awaitMain { nav.currentDestination?.id == R.id.tab_regions }
    }

    /**
     * Only the child views currently attached, in layout order.
     */
    private fun rows(list: RecyclerView) = list.children.toList()

    /** Taps the region shown as [name] and waits for its radios. */
    private fun openRegion(name: String): CrFragmentRegionDetailBinding {
        val list = screen.requireView().findViewById<RecyclerView>(R.id.regions_list)
        awaitMain { list.childCount > 0 }
        // Picks the row whose only shown text is exactly the name; first() fails the test if no
        // row matches.
        rows(list).first { shownTexts(it) == listOf(name) }.performClick()
        awaitMain { nav.currentDestination?.id == R.id.regionDetailFragment }
        // Binds the detail view after navigation, then waits until its radio list has rows.
        return CrFragmentRegionDetailBinding.bind(screen.requireView()).also { awaitMain { it.rvRadiosList.childCount > 0 } }
    }

    @Test
    fun countryRegionsOpenTheirRadiosUnderTheirName() {
        val list = screen.requireView().findViewById<RecyclerView>(R.id.regions_list)
        awaitMain { list.childCount > 0 }
        // The synced content gives exactly these three regions, in this order.
        assertEquals(listOf("Distrito Nacional", "La Altagracia", "Santiago"), shownTexts(list))
        assertTrue("V2_VIEWED_REGION_LIST" in events)

        val detail = openRegion("Santiago")
        assertEquals("Santiago", detail.toolbar.title)
        assertEquals(listOf("Santiago Merengue", "Cibao Jazz Nocturno"), shownTexts(detail.rvRadiosList))
        assertTrue("V2_VIEWED_REGION_DETAIL" in events)
    }

    @Test
    fun tapPlaysWithTheRegionTagAndTheStarTogglesTheFavourite() {
        // Selects the list layout instead of grid; in the grid layout rows have no favourite star,
        // as the last test checks.
        PreferencesHelpers.setBooleanSetting(app, R.string.pref_key_best_list_is_grid, false)
        val detail = openRegion("Santiago")
        awaitMain { (screen as RegionDetailFragment).mediaBrowserConnection.mediaController != null }
        val row = rows(detail.rvRadiosList)[1]
        row.performClick()
        // The second row is radio 5, and the request carries "RADIOLIST:12" as its tag. Awaiting
        // this exact list also proves that only one request was sent.
        awaitMain { PlayRequests.sent == listOf("radio:5" to "RADIOLIST:12") }

        row.findViewById<ImageButton>(R.id.ib_playable_favorite).performClick()
        // The favourite is stored at once, but the star's new icon is awaited separately because
        // the list rebinds later.
        assertTrue(UserContentRepository().isFavorite(Radio.get(app.daoSession, 5)))
        awaitMain {
            val star = rows(detail.rvRadiosList)[1].findViewById<ImageButton>(R.id.ib_playable_favorite).drawable
            shadowOf(star).createdFromResId == R.drawable.cr_grid_action_favorite_filled
        }
    }

    @Test
    fun listMenuSavesAndBroadcastsSearchOpensAndBackReturnsToTheList() {
        val detail = openRegion("Distrito Nacional")
        // With the grid layout, the rows here have no star.
        assertNull(rows(detail.rvRadiosList)[0].findViewById<View>(R.id.ib_playable_favorite))
        // Choosing list stores false for the grid preference, broadcasts the presentation change,
        // logs the event and rebinds the rows with stars.
        detail.toolbar.menu.performIdentifierAction(R.id.action_listing_type_list, 0)
        assertFalse(PreferencesHelpers.getBooleanSetting(app, R.string.pref_key_best_list_is_grid, true))
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED" })
        assertEquals("V2_CLICKED_LISTING_LIST", events.last())
        awaitMain { rows(detail.rvRadiosList)[0].findViewById<View>(R.id.ib_playable_favorite) != null }

        detail.toolbar.menu.performIdentifierAction(R.id.action_search, 0)
        awaitMain { nav.currentDestination?.id == R.id.searchFragment }
        // Back from search returns to the region detail, not to the regions list.
        main.onBackPressedDispatcher.onBackPressed()
        awaitMain { nav.currentDestination?.id == R.id.regionDetailFragment }

        val back = CrFragmentRegionDetailBinding.bind(screen.requireView()).toolbar
        // The toolbar's only ImageButton is its navigation button, which must lead back to the
        // regions tab.
        back.children.filterIsInstance<ImageButton>().single().performClick()
        awaitMain { nav.currentDestination?.id == R.id.tab_regions }
        assertTrue("V2_CLICKED_BACK_TOOLBAR" in events)
    }
}
