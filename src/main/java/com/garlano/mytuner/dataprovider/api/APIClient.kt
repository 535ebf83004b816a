package com.garlano.mytuner.dataprovider.api

import android.content.Context
import com.garlano.itunerlib.R
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.google.gson.Gson
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * The content API. Request bodies are the APIBody classes (Gson); answers are APIResponse
 * (Moshi). Every call blocks: run it off the main thread. A failed request, an HTTP error or an
 * answer with an error code throws IOException.
 */
class APIClient(private val baseUrl: String) {

    companion object {
        val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        private val gson = Gson()
        private val http = OkHttpClient.Builder().callTimeout(20, TimeUnit.SECONDS).build()
        private val JSON = "application/json; charset=utf-8".toMediaType()

        /** The API's base address: the preference pref_key_api_base_url, else the string api_base_url. */
        fun baseUrl(context: Context): String =
            PreferencesHelpers.getStringSetting(context, R.string.pref_key_api_base_url, null)
                ?: context.getString(R.string.api_base_url)

        fun from(context: Context) = APIClient(baseUrl(context))

        /** The app's name for the API (app_codename). */
        fun appCodename(context: Context): String = context.getString(R.string.api_app_codename)
    }

    private fun <T : Any> call(request: Request, type: Class<T>): T {
        http.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code} for ${request.url}")
            val answer = moshi.adapter(type).fromJson(response.body!!.source()) ?: throw IOException("empty answer")
            val errorCode = (answer as? APIResponse.Status)?.errorCode ?: 0
            if (errorCode != 0) throw IOException("API error $errorCode: ${(answer as APIResponse.Status).errorMessage}")
            return answer
        }
    }

    private fun url(path: String) = baseUrl.toHttpUrl().resolve(path)!!

    private fun <T : Any> post(path: String, body: Any, type: Class<T>): T =
        call(Request.Builder().url(url(path)).post(gson.toJson(body).toRequestBody(JSON)).build(), type)

    private fun <T : Any> get(path: String, query: Map<String, Any?>, type: Class<T>): T {
        val url = url(path).newBuilder().apply { query.forEach { (k, v) -> if (v != null) addQueryParameter(k, v.toString()) } }.build()
        return call(Request.Builder().url(url).build(), type)
    }

    fun registerDevice(body: APIBody.RegisterDeviceBody) = post("register_device", body, APIResponse.RegisterDevice::class.java)

    /** The content changed after [since] (seconds; 0: all of it). */
    fun sync(appCodename: String, deviceToken: String, locale: String, since: Long) = get(
        "sync", mapOf("app_codename" to appCodename, "device_token" to deviceToken, "locale" to locale, "since" to since),
        APIResponse.Sync::class.java
    )

    fun home(body: APIBody.HomeBody) = post("home", body, APIResponse.Home::class.java)

    fun search(body: APIBody.SearchBody) = post("search", body, APIResponse.Search::class.java)

    fun searchFeedback(body: APIBody.SearchFeedbackBody) = post("search_feedback", body, APIResponse.Status::class.java)

    fun registerPushToken(body: APIBody.RegisterPushTokenBody) = post("register_push_token", body, APIResponse.Status::class.java)

    fun syncStats(body: APIBody.SyncStatsBody) = post("stats", body, APIResponse.Status::class.java)

    fun podcastInfo(appCodename: String, podcastId: Long) =
        get("podcast_info", mapOf("app_codename" to appCodename, "id" to podcastId), APIResponse.PodcastInfo::class.java)

    /** The podcast's episodes (PodcastEpisodes carries its own error code: an error answer has none, null). */
    fun podcastEpisodes(appCodename: String, podcastId: Long) =
        get("podcast_episodes", mapOf("app_codename" to appCodename, "id" to podcastId), APIResponse.PodcastEpisodes::class.java)
            .also { if (it.errorCode != 0) it.episodes = null }

    fun podcastTops(appCodename: String, countryCode: String) =
        get("podcast_tops", mapOf("app_codename" to appCodename, "country_code" to countryCode), APIResponse.PodcastTops::class.java)

    /** What the radio plays now (Metadata carries its own error code). */
    fun radiosMetadata(appCodename: String, radioId: Long, language: String?, countryCode: String?) = get(
        "radios_metadata", mapOf("app_codename" to appCodename, "radio_id" to radioId, "language" to language, "country_code" to countryCode),
        APIResponse.Metadata::class.java
    ).also { if (it.errorCode != 0) throw IOException("API error ${it.errorCode}: ${it.errorMessage}") }
    // the world's top radios (ids, best first)
    fun worldTops(appCodename: String) = get("world_tops", mapOf("app_codename" to appCodename), APIResponse.WorldTops::class.java)
}
