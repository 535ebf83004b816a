/*
 * Each test seeds favourites and recents through UserContentRepository and opens MainActivity's
 * favourites tab in list mode. It then reads the visible texts of the favorites, recents and
 * recommended lists through shownTexts. setUp syncs content, registers each radio's first stream
 * with MediaHost and binds the media service before any screen opens. rows() finds the
 * RecyclerView with id resultsShortList inside a list's view, and the tests click rows and buttons
 * through it.
 */
package com.tordato.countryradios.screens.favoritesrecents

import android.os.Looper
import android.view.View
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.garlano.ituner.media.service2.MediaHost
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.tordato.contentserver.ContentServerRule
import com.tordato.countryradios.awaitMain
import com.tordato.countryradios.screens.main.MainActivity
import com.tordato.countryradios.shownTexts
import emisoras.dominicanas.online.radio.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** The favourites tab: its three lists, the favourite toggle with undo and the app's events. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [MediaHost.LocalSession::class, MediaHost.LocalController::class, MediaHost.LocalTransportControls::class])
class FavoritesRecentsTest {
    @get:Rule
    val content = ContentServerRule()

    /**
     * The same repository instance seeds the lists, changes favourites from outside the screen and
     * answers the final checks.
     */
    private val users = UserContentRepository()
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        content.sync()
        content.app.daoSession.radioDao.loadAll().forEach { MediaHost.stream(it.streamUrls.first()) }
        MediaHost.bindService()
    }

    private fun radio(id: Long) = Radio.get(content.app.daoSession, id)

    private fun list(id: Int): View = activity.findViewById(id)

    private fun rows(id: Int): RecyclerView = list(id).findViewById(R.id.resultsShortList)

    /** Opens the tab with these favourites and recents, in list mode. */
    private fun open(favorites: List<Long>, recents: List<Long> = emptyList()) {
        // Favourites are added by toggling, so this relies on none of the given ids already being
        // a favourite.
        favorites.forEach { users.toggleFavorite(radio(it)) }
        recents.forEach { users.addRecent(radio(it)) }
        // commit writes synchronously, so list mode is stored before the activity reads it.
        PreferenceManager.getDefaultSharedPreferences(content.app).edit()
            .putBoolean(content.app.getString(R.string.pref_key_best_list_is_grid), false).commit()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.tab_favorites).performClick()
        awaitMain { activity.findViewById<View?>(R.id.recommended_list) != null }
        // Waits until the recommended list shows more than its header and the favourites list has
        // one row per seeded favourite.
        awaitMain { shownTexts(list(R.id.recommended_list)).size > 1 && rows(R.id.favorites_list).childCount == favorites.size }
    }

    @Test
    fun listsShowInTheSavedModeWithThePlayingItemHighlightedAndATapPlays() {
        open(favorites = listOf(3, 1), recents = listOf(2))

        // The first two texts are the list header and its Edit button; the favourites follow.
        assertEquals(listOf("Favourites", "Edit", "Noticias 24 Horas", "Onda Capital FM"), shownTexts(list(R.id.favorites_list)))
        assertEquals(listOf("Recently played", "Bachata Viva 98"), shownTexts(list(R.id.recents_list)))
        assertEquals(listOf("Recommended", "Cibao Jazz Nocturno", "Historias del Caribe", "Bachata Viva 98", "Merengue Masters"),
            shownTexts(list(R.id.recommended_list)))
        // list mode: rows carry the favourite button
        assertNotNull(rows(R.id.favorites_list).getChildAt(0).findViewById(R.id.ib_playable_favorite))

        // Tapping the second favourite plays it: its row becomes activated as the playing item,
        // and the stored event's source is FAVORITES.
        rows(R.id.favorites_list).getChildAt(1).performClick()
        awaitMain { rows(R.id.favorites_list).getChildAt(1).isActivated }
        assertEquals("FAVORITES", content.app.daoSession.gdaoAppPlaybackEventDao.loadAll().last().source)
        assertFalse(rows(R.id.favorites_list).getChildAt(0).isActivated)
        assertFalse(rows(R.id.recommended_list).getChildAt(2).isActivated)

        // the header's grid button: saved, and every list turns to grid cells
        activity.findViewById<View>(R.id.ib_listing_type_grid).performClick()
        // Grid cells have no favourite button, so its absence in the recents list shows that the
        // switch reached that list as well.
        awaitMain { rows(R.id.recents_list).getChildAt(0).findViewById<View?>(R.id.ib_playable_favorite) == null }
        assertTrue(PreferenceManager.getDefaultSharedPreferences(content.app).getBoolean(content.app.getString(R.string.pref_key_best_list_is_grid), false))
    }

    @Test
    fun removingAFavoriteOffersUndoForTenSeconds() {
        open(favorites = listOf(3, 1))
        // Tapping the first row's favourite button removes that radio from favourites.
        rows(R.id.favorites_list).getChildAt(0).findViewById<View>(R.id.ib_playable_favorite).performClick()
        awaitMain { shownTexts(list(R.id.favorites_list)) == listOf("Favourites", "Edit", "Onda Capital FM") }
        val root = activity.window.decorView
        assertTrue(shownTexts(root).contains("Removed from favourites"))

        // Advancing the test clock by 9 seconds keeps the snackbar inside its ten-second window
        // while its undo action is checked and clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9))
        val undo = root.findViewById<View>(com.google.android.material.R.id.snackbar_action)
        assertTrue(undo.isShown)
        undo.performClick()
        // Undo adds the removed radio back at the end of the list.
        awaitMain { shownTexts(list(R.id.favorites_list)) == listOf("Favourites", "Edit", "Onda Capital FM", "Noticias 24 Horas") }
        // The repository must hold ids 1 then 3, the same order the list shows.
        assertEquals(listOf(1L, 3L), users.getFavorites().map { it.objectId })
    }

    @Test
    fun aFavoriteAddedElsewhereAppears() {
        open(favorites = listOf(3))
        // Adding radio 4 straight through the repository while the tab is open checks that the
        // list updates without user action.
        users.toggleFavorite(radio(4))
        awaitMain { rows(R.id.favorites_list).childCount == 2 }
        assertEquals(listOf("Favourites", "Edit", "Noticias 24 Horas", radio(4).title), shownTexts(list(R.id.favorites_list)))
    }
}
