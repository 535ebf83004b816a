/*
 * Robolectric tests of the main screen: home tabs built from the synced home response, the popular
 * tab's fallback, playing and highlighting a tapped item, the list/grid toggle, navigation from
 * the search bar and the drawer, and deep links for a radio and the podcasts list. PlayRequests is
 * installed as a shadow whose sent list collects (media id, source) pairs, and it is cleared
 * before each test. start() binds the media service and builds a set-up MainActivity with an
 * optional link. The screen, list, shown and row extensions reach the nav host's current fragment,
 * its HomeTabItemFragment and that list's items or row views.
 */
package com.tordato.countryradios.screens.main

import android.content.Intent
import android.media.MediaMetadata
import android.media.session.MediaController
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.NavAction
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.mytuner.dataprovider.api.APIClient
import com.garlano.mytuner.dataprovider.api.APIResponse
import com.garlano.mytuner.dataprovider.api.ApiSyncHelper
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.SettingsStore
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.google.android.material.tabs.TabLayout
import com.tordato.contentserver.ContentServerRule
import com.tordato.countryradios.PlayRequests
import com.tordato.countryradios.awaitMain
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import com.tordato.countryradios.bindMediaService
import com.tordato.countryradios.screens.home.tabitem.HomeTabItemFragment
import com.tordato.countryradios.screens.home.tabitem.HomeTabItemViewModel
import emisoras.dominicanas.online.radio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PlayRequests::class])
class MainScreenTest {
    @get:Rule
    val content = ContentServerRule()

    @Before
    fun clearPlayRequests() = PlayRequests.sent.clear()

    private val app get() = content.app

    private fun start(link: String? = null): MainActivity {
        bindMediaService()
        return Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java).setData(link?.let(Uri::parse))).setup().get()
    }

    /**
     * The nav host's first child fragment is taken as the current screen; first() throws if there
     * is none.
     */
    private val MainActivity.screen: Fragment
        get() = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).childFragmentManager.fragments.first()

    /** The home tab's list, or the list screen shown. */
    private val MainActivity.list: HomeTabItemFragment?
        get() = screen as? HomeTabItemFragment ?: screen.childFragmentManager.findFragmentById(R.id.tab_content) as HomeTabItemFragment?

    private fun MainActivity.shown() = list?.adapter?.items.orEmpty()

    /**
     * Null while the holder at that position is not bound, which the awaits that wait for rows
     * rely on.
     */
    private fun MainActivity.row(position: Int) = findViewById<RecyclerView>(R.id.rv_list).findViewHolderForAdapterPosition(position)?.itemView


    @Test
    fun homeTabsComeWithTheSyncAndListTheirItemsInOrderWithoutUnknownIds() {
        val main = start()
        val tabs = main.findViewById<TabLayout>(R.id.tabs)
        // Before the sync, no tabs exist.
        assertEquals(0, tabs.tabCount)
        assertTrue(content.sync())
        awaitMain { tabs.tabCount == 3 }
        assertEquals(listOf("Top", "Discover", "Salsa"), (0..2).map { tabs.getTabAt(it)!!.text })
        tabs.getTabAt(1)!!.select()
        // The ids are compared in order, so an extra, missing or reordered item fails.
        awaitMain { main.shown().map { it.objectId } == listOf(5L, 501L, 2L, 502L) }
    }

    @Test
    fun popularTabWithoutItemsFallsBackToTheTopStations() {
        content.sync()
        // A home response with only a COUNTRY_TOP tab and no items is serialized with the API
        // client's Moshi adapter and stored under KEY_HOME, replacing what the sync stored.
        val home = APIResponse.Home().apply { tabs = listOf(APIResponse.HomeTab().apply { key = "COUNTRY_TOP" }) }
        SettingsStore.setString(app.daoSession, ApiSyncHelper.KEY_HOME, APIClient.moshi.adapter(APIResponse.Home::class.java).toJson(home))
        // The view model is created directly, without a fragment, and its result is awaited
        // through items.
        val viewModel = HomeTabItemViewModel("COUNTRY_TOP")
        viewModel.loadItems()
        awaitMain { viewModel.items.value is AppAsyncRequest.Success }
        val top = viewModel.contentRepository.getTopStations(1000)
        // More than one top station keeps the equality below from passing on an empty or
        // single-item result.
        assertTrue(top.size > 1)
        assertEquals(top, (viewModel.items.value as AppAsyncRequest.Success).data)
    }

    @Test
    fun tappingAnItemPlaysItAndHighlightsItAsTheCurrentOne() {
        content.sync()
        val main = start()
        // Row 1 is awaited too, because the test later checks that it is not highlighted.
        awaitMain { main.row(1) != null }
        val radio = main.shown().first() as Radio
        main.row(0)!!.performClick()
        // A single request is expected, with the radio's media id and source HOMETAB:COUNTRY_TOP.
        awaitMain { PlayRequests.sent == listOf(radio.mediaID to "HOMETAB:COUNTRY_TOP") }
        // the session reports the radio as its item: the list highlights it
        awaitMain { main.list!!.mediaBrowserConnection.mediaController != null }
        // The compat controller wraps a platform MediaController, and that controller's
        // Robolectric shadow can fire a metadata change.
        val controller = main.list!!.mediaBrowserConnection.mediaController.mediaController as MediaController
        shadowOf(controller).executeOnMetadataChanged(MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_MEDIA_ID, radio.mediaID).build())
        awaitMain { main.row(0)!!.isActivated }
        assertFalse(main.row(1)!!.isActivated)
    }

    @Test
    fun listGridToggleSavesTheChoiceAndTellsTheListsWhichFollowIt() {
        content.sync()
        val main = start()
        awaitMain { main.row(0) != null }
        main.findViewById<View>(R.id.ib_listing_type_list).performClick()
        // The default given is true, so reading false shows that false was stored.
        assertFalse(PreferencesHelpers.getBooleanSetting(app, R.string.pref_key_best_list_is_grid, true))
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == HomeTabItemFragment.LIST_PRESENTATION_TYPE_CHANGED })
        awaitMain { main.row(0)?.findViewById<View>(R.id.ib_playable_favorite) != null }
        val grid = main.findViewById<RecyclerView>(R.id.rv_list).layoutManager as GridLayoutManager
        // After the switch to list mode, the first item spans the full width: its span size equals
        // the span count.
        assertEquals(grid.spanCount, grid.spanSizeLookup.getSpanSize(0))
    }

    @Test
    fun searchBarAndDrawerSettingsRowOpenTheirScreens() {
        val main = start()
        val navController = main.navController
        val navigator = navController.navigatorProvider.getNavigator(FragmentNavigator::class.java)
        // A plain Fragment destination with a generated id is added to the graph and
        // action_to_searchFragment is pointed at it; a settings destination is added the same way,
        // so both clicks can be checked by destination id.
        val search = navigator.createDestination().apply { id = View.generateViewId(); setClassName(Fragment::class.java.name) }
        navController.graph.addDestination(search)
        navController.graph.putAction(R.id.action_to_searchFragment, NavAction(search.id))
        navController.graph.addDestination(navigator.createDestination().apply { id = R.id.settings; setClassName(Fragment::class.java.name) })

        main.findViewById<View>(R.id.search_bar).performClick()
        awaitMain { navController.currentDestination?.id == search.id }
        main.binding.drawer.menu.performIdentifierAction(R.id.menu_drawer_settings, 0)
        awaitMain { navController.currentDestination?.id == R.id.settings }
    }

    @Test
    fun radioLinkPlaysThatRadioAndPodcastsLinkOpensThePodcastsList() {
        content.sync()
        start("countryradios://radio/6")
        // A radio link must request that radio with source DEEPLINK.
        awaitMain { PlayRequests.sent == listOf("radio:6" to "DEEPLINK") }

        // A second activity is built for the podcasts link; it must navigate to the podcasts
        // destination.
        val main = start("countryradios://podcasts/0")
        awaitMain { main.navController.currentDestination?.id == R.id.podcasts }
        awaitMain { main.shown().isNotEmpty() }
        // Every item shown must be a Podcast.
        assertTrue(main.shown().all { it is Podcast })
    }
}
