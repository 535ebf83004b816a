package com.garlano.mytuner.dataprovider.api.apple

import com.garlano.ituner.MyApplication
import com.garlano.itunerlib.R
import com.garlano.mytuner.dataprovider.api.APIClient
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import timber.log.Timber
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * The song catalogue's search, at the preference pref_key_song_catalogue_base_url, else the string
 * song_catalogue_base_url. Blocks: run it off the main thread.
 */
object AppleSongsAPI {

    internal class SearchResults(val results: List<AppleSongMetadata>? = null)

    private val http = OkHttpClient.Builder().callTimeout(20, TimeUnit.SECONDS).build()

    /** The catalogue's best match for a stream's text, or null when it knows none; a failed request throws IOException. */
    @JvmStatic
    fun getSongInfo(stationName: String?, icyMetadata: String): AppleSongMetadata? {
        Timber.d("Song lookup for %s: %s", stationName, icyMetadata)
        val app = MyApplication.instance
        val base = PreferencesHelpers.getStringSetting<String?>(app, R.string.pref_key_song_catalogue_base_url, null)
            ?: app.getString(R.string.song_catalogue_base_url)
        val url = base.toHttpUrl().resolve("search")!!.newBuilder()
            .addQueryParameter("term", icyMetadata).addQueryParameter("entity", "song").addQueryParameter("limit", "1").build()
        http.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code} for $url")
            return APIClient.moshi.adapter(SearchResults::class.java).fromJson(response.body!!.source())?.results?.firstOrNull()
        }
    }
}
