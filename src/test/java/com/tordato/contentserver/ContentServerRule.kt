package com.tordato.contentserver

import androidx.preference.PreferenceManager
import com.garlano.ituner.MyApplication
import com.garlano.ituner.usecases.sync.SyncContentUseCase
import com.garlano.itunerlib.R
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment

/**
 * For Robolectric tests: starts the content server on a free port of 127.0.0.1, points the app's
 * API and song catalogue at it, and stops it after the test. `sync()` runs the app's start sync against it.
 */
class ContentServerRule : ExternalResource() {

    lateinit var server: ContentServer

    val app: MyApplication get() = RuntimeEnvironment.getApplication() as MyApplication

    override fun before() {
        server = ContentServer().start()
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString(app.getString(R.string.pref_key_api_base_url), server.baseUrl)
            .putString(app.getString(R.string.pref_key_song_catalogue_base_url), server.catalogueUrl).commit()
    }

    override fun after() = server.stop()

    fun sync(): Boolean = runBlocking { SyncContentUseCase(app)() }
}
