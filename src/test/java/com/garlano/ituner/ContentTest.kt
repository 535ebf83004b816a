/*
 * Robolectric tests of the radio content layer against the local content server that
 * ContentServerRule provides. They cover the first sync, the sync interval, a failed sync,
 * favorites, recents with play reporting, and the recommended items taken from the discover tab.
 * content.sync() returns whether a sync took place. The tests read results from the app's DAO
 * session and repositories. When syncs happen is controlled through the stored last-received
 * setting.
 */
package com.garlano.ituner

import androidx.preference.PreferenceManager
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.repositories.PlayableContentRepository
import com.garlano.ituner.repositories.PodcastsRepository
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.garlano.ituner.usecases.playables.GetRecommendedItemsUseCase
import com.garlano.ituner.usecases.playables.GetRemoteTopStationsUseCase
import com.garlano.ituner.usecases.usercontent.RecentFavoritesUseCase
import com.garlano.itunerlib.R
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.SettingsStore
import com.tordato.contentserver.ContentServerRule
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContentTest {

    @get:Rule
    val content = ContentServerRule()

    /**
     * Getters, so each access goes through the rule's current app and its session.
     */
    private val app get() = content.app
    private val session get() = app.daoSession

    /**
     * Zeroing the last-received time puts the next sync outside the sync interval, so
     * content.sync() contacts the server again.
     */
    private fun expireSyncInterval() = SettingsStore.setLong(session, "setting_key.network_requests.last_received", 0)

    @Test
    fun firstStartSyncFillsTheDatabase() {
        assertTrue(content.sync())
        // The server's content holds 10 radios, 3 countries and three home tabs; one sync also
        // registers one device with the server.
        assertEquals(10, session.radioDao.count())
        assertEquals(3, session.countryDao.count())
        assertEquals(listOf("COUNTRY_TOP", "DISCOVER", "SALSA"), app.homeTabsRepository.getTabs().map { it.key })
        assertEquals(1, content.server.devices.size)
    }

    @Test
    fun startWithinTheSyncIntervalDoesNotSync() {
        content.sync()
        // Deleting a radio locally shows whether a second sync restores it; it must not, so the
        // count goes from 10 to 9.
        session.radioDao.deleteByKey(1L)
        assertFalse(content.sync())
        assertEquals(9, session.radioDao.count())
    }

    @Test
    fun failedSyncKeepsTheStoredContent() {
        content.sync()
        // With the server stopped and the interval expired, the sync attempt fails and returns
        // false, and the stored radios and tabs must survive it.
        content.server.stop()
        expireSyncInterval()
        assertFalse(content.sync())
        assertEquals(10, session.radioDao.count())
        assertEquals(3, app.homeTabsRepository.getTabs().size)
    }

    @Test
    fun favoriteToggleStoresAndRemoves() {
        content.sync()
        val radio = Radio.get(session, 4L)
        val favorites = RecentFavoritesUseCase(UserContentRepository(), PodcastsRepository)
        // toggleFavoriteSync returns true when it adds the radio and false when it removes it.
        assertTrue(favorites.toggleFavoriteSync(radio))
        assertEquals(listOf(radio), UserContentRepository().getFavorites())
        assertFalse(favorites.toggleFavoriteSync(radio))
        assertTrue(UserContentRepository().getFavorites().isEmpty())
    }

    @Test
    fun playedRadioIsFirstInRecentsAndItsPlayReachesTheTops() {
        content.sync()
        val player = PlayableContentRepository(app)
        player.playbackStarted(Radio.get(session, 2L), null, "TEST")
        // A 2 ms pause gives the two plays different start times, so recents can list them newest
        // first.
        Thread.sleep(2)
        val play = player.playbackStarted(Radio.get(session, 5L), null, "TEST")
        assertEquals(listOf(5L, 2L), UserContentRepository().getRecents().map { it.objectId })

        // Ending the play with success lets the next sync, once the interval is expired, report
        // it; the server then counts one play for radio 5.
        player.playbackUpdated(play, success = true, ended = true)
        expireSyncInterval()
        content.sync()
        assertEquals(1, content.server.plays[5L])
        // Asked for 1 item, the top-stations use case must return only radio 5, the one with a
        // reported play.
        val top = runBlocking { GetRemoteTopStationsUseCase(app.homeTabsRepository, CountryContentRepository(GetLastLocationAny))(1) }
        assertEquals(5L, top.single().id)
    }

    @Test
    fun recommendedItemsAreTheDiscoverTabsInOrder() {
        content.sync()
        // Asks for up to 25 items; the tab lists fewer, so every stored one comes back in tab
        // order.
        val items = runBlocking { GetRecommendedItemsUseCase(app.homeTabsRepository, CountryContentRepository(GetLastLocationAny))(25) }
        // radio 99 of the tab is not stored, so it is left out
        assertEquals(listOf("Cibao Jazz Nocturno", "Historias del Caribe", "Bachata Viva 98", "Merengue Masters"), items!!.map { it.title })
    }

    @Test
    fun recommendedItemsAreNullWithoutDiscoverTab() {
        // the discover tab is offered in the Dominican Republic only
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.pref_key_default_country), "PR").commit()
        content.sync()
        // Without a discover tab the use case returns null rather than an empty list.
        assertNull(runBlocking { GetRecommendedItemsUseCase(app.homeTabsRepository, CountryContentRepository(GetLastLocationAny))(25) })
    }
}
