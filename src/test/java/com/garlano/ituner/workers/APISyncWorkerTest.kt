/*
 * Checks when APISyncWorker calls the content server. It runs the worker's doWork synchronously,
 * after writing the stored locale and the last-requested and last-received times, in seconds, to
 * SettingsStore. While those times are recent and the locale matches, the worker returns success
 * and the server registers no device. Once the stored locale differs from the current one, one
 * device registration follows and the FINISH_UPDATE_DB broadcast is sent.
 */
package com.garlano.ituner.workers

import android.content.Intent
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import com.garlano.mytuner.dataprovider.db.objects.SettingsStore
import com.tordato.contentserver.ContentServerRule
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class APISyncWorkerTest {
    @get:Rule
    val content = ContentServerRule()

    private fun work(): ListenableWorker.Result =
        runBlocking { TestListenableWorkerBuilder<APISyncWorker>(content.app).build().doWork() }

    private fun set(key: String, value: Long) = SettingsStore.setLong(content.app.daoSession, key, value)

    @Test
    fun skipsWithinItsIntervalsUnlessTheLocaleChanged() {
        // Stored times are in seconds, not milliseconds.
        val now = System.currentTimeMillis() / 1000
        SettingsStore.setString(content.app.daoSession, "setting_key.current_locale", Locale.getDefault().toString())
        set("setting_key.network_requests.last_requested", now - 60)
        assertEquals(ListenableWorker.Result.success(), work())
        set("setting_key.network_requests.last_requested", now - 600)
        set("setting_key.network_requests.last_received", now - 7 * 3600)
        // Requested 600 s ago and received 7 h ago: the server below still has no device.
        work()
        assertTrue(content.server.devices.isEmpty())

        // A stored locale different from the current one makes the next run call the server
        // despite the recent times.
        SettingsStore.setString(content.app.daoSession, "setting_key.current_locale", "xx")
        work()
        assertEquals(1, content.server.devices.size)
        assertTrue(shadowOf(content.app).broadcastIntents.map(Intent::getAction).contains("com.garlano.mytuner.events.FINISH_UPDATE_DB"))
    }
}
