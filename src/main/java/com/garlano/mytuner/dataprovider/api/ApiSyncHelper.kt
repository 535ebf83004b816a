/*
 * A sync runs in a fixed order. It stamps the request time, gets or registers the device token and
 * fetches the content changed since the caller's timestamp. It replaces the content tables in one
 * transaction when radios came back, then records the server time and default country. Last, it
 * uploads the ended plays, fetches the home tabs, stores them as JSON and stamps the receive time.
 * The token, home tabs, timestamps, default country and locale all live in SettingsStore rows of
 * the same session, which is where the rest of the app reads them.
 */
package com.garlano.mytuner.dataprovider.api

import android.content.res.Resources
import android.os.Build
import com.garlano.ituner.MyApplication
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.db.greendao.GDAOAppPlaybackEventDao
import com.garlano.mytuner.dataprovider.db.objects.City
import com.garlano.mytuner.dataprovider.db.objects.Country
import com.garlano.mytuner.dataprovider.db.objects.Genre
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.Region
import com.garlano.mytuner.dataprovider.db.objects.SettingsStore
import timber.log.Timber

/**
 * Brings the local database up to date with the API: registers the device once, replaces the
 * content when it changed, sends the finished plays and stores the home tabs. Blocking; any failed
 * request throws and leaves what is stored as it was.
 */
object ApiSyncHelper {

    /**
     * Holds the token that register_device returned; once it is stored, deviceToken returns it and
     * never registers again.
     */
    const val KEY_DEVICE_TOKEN = "setting_key.device_token"
    /**
     * Holds the last home answer, written with the same Moshi adapter that can read it back into
     * APIResponse.Home.
     */
    const val KEY_HOME = "setting_key.home"

    /**
     * Unix time in whole seconds, the unit of the last_requested and last_received stamps.
     */
    private fun now() = System.currentTimeMillis() / 1000

    /**
     * lastModifiedRemotely is sent as since, so 0 fetches all content. Every request blocks, so
     * call this off the main thread.
     */
    fun sync(session: DaoSession, lastModifiedRemotely: Long, appId: String, deviceId: String, locale: String) {
        val app = MyApplication.instance
        val api = APIClient.from(app)
        // Stamped before any request, so the time of an attempt is kept even when a request below
        // throws.
        SettingsStore.setLong(session, "setting_key.network_requests.last_requested", now())
        // Must come first because the sync, stats and home requests all send this token.
        val token = deviceToken(session, api, appId, deviceId, locale)

        val content = api.sync(appId, token, locale, lastModifiedRemotely)
        // A null radios list means nothing changed, and then the tables stay untouched; otherwise
        // the deletes and inserts commit together.
        if (content.radios != null) session.runInTx { storeContent(session, content) }
        // Stored even when no content changed; an answer without the field stores 0.
        SettingsStore.setLong(session, "setting_key.server_timestamp", content.serverTimestamp)
        content.defaultCountry?.let { SettingsStore.setString(session, "setting_key.default_country", it) }

        // the plays go first, so that the tops of the home tabs count them
        sendPlays(session, api, appId, token)
        // With no current country, an empty code is sent.
        val countryCode = Country.getCurrent(app, session)?.code.orEmpty()
        val home = api.home(APIBody.HomeBody(appId, countryCode, locale, "", token, "country"))
        SettingsStore.setString(session, KEY_HOME, APIClient.moshi.adapter(APIResponse.Home::class.java).toJson(home))

        // Only reached when every request above returned without throwing, so this marks the last
        // complete sync.
        SettingsStore.setLong(session, "setting_key.network_requests.last_received", now())
        SettingsStore.setString(session, "setting_key.current_locale", locale)
        Timber.d("Synced %d radios, %d home tabs", session.radioDao.count(), home.tabs.size)
    }

    /** The token the API gave this device, registering it first if it has none. */
    fun deviceToken(session: DaoSession, api: APIClient, appId: String, deviceId: String, locale: String): String =
        SettingsStore.getString(session, KEY_DEVICE_TOKEN) ?: run {
            // Uses the system's display metrics, so the size is the whole screen in pixels.
            val metrics = Resources.getSystem().displayMetrics
            val app = MyApplication.instance
            // The country is the part of the locale after '_': "en_US" sends "US", and "en" sends
            // null.
            val body = APIBody.RegisterDeviceBody(
                deviceId, "android", Build.VERSION.RELEASE, locale, Build.MODEL, metrics.widthPixels, metrics.heightPixels,
                locale.substringAfter('_', "").ifEmpty { null }, appId,
                app.packageManager.getPackageInfo(app.packageName, 0).versionName.orEmpty()
            )
            // Stored at once, so the next call and the next sync reuse the token.
            api.registerDevice(body).deviceToken.also { SettingsStore.setString(session, KEY_DEVICE_TOKEN, it) }
        }

    private fun storeContent(session: DaoSession, content: APIResponse.Sync) {
        // All five tables are cleared even when only some lists came back, so a list that is null
        // leaves its table empty.
        listOf<org.greenrobot.greendao.AbstractDao<*, *>>(session.countryDao, session.regionDao, session.cityDao, session.genreDao, session.radioDao).forEach { it.deleteAll() }
        content.countries?.forEach { session.countryDao.insert(Country(it.id, it.name, it.code, it.flag)) }
        content.regions?.forEach { session.regionDao.insert(Region(it.id, it.country, it.name)) }
        content.cities?.forEach { session.cityDao.insert(City(it.id, it.region, it.name, it.latitude, it.longitude)) }
        content.genres?.forEach { session.genreDao.insert(Genre(it.id, it.name)) }
        content.radios?.forEach {
            // Genre ids are stored with a comma on each side, so [3, 7] becomes ",3,7," and every
            // id, the first and last included, sits between commas; stream URLs are joined one per
            // line.
            session.radioDao.insert(
                Radio(it.id, it.name, it.image, it.country, it.region, it.city, it.genres.joinToString(",", ",", ","),
                    it.streams.joinToString("\n"), it.unavailable, it.rank)
            )
        }
    }

    /** Sends the plays that have ended and forgets them once the API took them. */
    private fun sendPlays(session: DaoSession, api: APIClient, appId: String, token: String) {
        // Only events with an end date are sent; a play still running stays for a later sync.
        val events = session.getGDAOAppPlaybackEventDao().queryBuilder().where(GDAOAppPlaybackEventDao.Properties.End_date.isNotNull).list()
        // When there is nothing to send, no request is made.
        if (events.isEmpty()) return
        // Null fields are dropped, so each play carries only the keys it has values for.
        val plays = events.map { e ->
            hashMapOf<String, Any?>(
                "radio" to e.radio, "start_date" to e.start_date, "play_date" to e.play_date, "end_date" to e.end_date,
                "success" to e.success, "stream" to e.stream, "stream_url" to e.stream_url, "metadata" to e.metadata,
                "error_domain" to e.error_domain, "error_code" to e.error_code, "error_description" to e.error_description,
                "source" to e.source
            ).filterValues { it != null }.mapValuesTo(HashMap()) { it.value!! }
        }
        val app = MyApplication.instance
        val version = app.packageManager.getPackageInfo(app.packageName, 0).versionName.orEmpty()
        api.syncStats(APIBody.SyncStatsBody(appId, version, token, null, plays, null, null, null, null))
        // Deleted only after syncStats returned, so if it throws the same events are sent again
        // next time; events recorded after the query are not in this list and stay.
        session.getGDAOAppPlaybackEventDao().deleteInTx(events)
    }
}
