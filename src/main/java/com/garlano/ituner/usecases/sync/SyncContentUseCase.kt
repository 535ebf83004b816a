package com.garlano.ituner.usecases.sync

import com.garlano.ituner.MyApplication
import com.garlano.mytuner.dataprovider.api.APIClient
import com.garlano.mytuner.dataprovider.api.ApiSyncHelper
import com.garlano.mytuner.dataprovider.db.objects.SettingsStore
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.util.Locale
import kotlin.math.abs

/**
 * The sync of an app start: registers the device and loads the content the first time, then again
 * once the data is older than the sync interval (default 8 h) or the locale changed. Returns
 * whether it synced; a failed request keeps the data already stored.
 */
class SyncContentUseCase(private val app: MyApplication) {

    suspend operator fun invoke(): Boolean = withContext(Dispatchers.IO) {
        val session = app.daoSession
        val now = System.currentTimeMillis() / 1000
        val locale = Locale.getDefault().toString()
        val interval = SettingsStore.getLong(session, "setting_key.network_requests.updated_data.time_interval", 28800L)
        val lastReceived = SettingsStore.getLong(session, "setting_key.network_requests.last_received", 0L)
        if (SettingsStore.getString(session, "setting_key.current_locale") == locale && abs(now - lastReceived) < interval) {
            return@withContext false
        }
        try {
            ApiSyncHelper.sync(
                session, SettingsStore.getLong(session, "setting_key.server_timestamp", 0L), APIClient.appCodename(app),
                app.deviceId(), locale
            )
            EventsHelper.sendEvent(app, "com.garlano.mytuner.events.FINISH_UPDATE_DB")
            true
        } catch (e: Exception) {
            Timber.w(e, "Sync failed; the stored content stays")
            false
        }
    }
}
