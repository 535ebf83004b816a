/*
 * Background worker that refreshes local data from the API. It throttles requests using timestamps
 * and the locale kept in SettingsStore. It waits ten seconds, syncs through ApiSyncHelper, then
 * broadcasts FINISH_UPDATE_DB so the UI can reload. A locale change bypasses both throttles.
 */
package com.garlano.ituner.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import com.garlano.ituner.MyApplication
import com.garlano.mytuner.dataprovider.api.APIClient
import com.garlano.mytuner.dataprovider.api.ApiSyncHelper
import com.garlano.mytuner.dataprovider.db.objects.SettingsStore
import com.garlano.mytuner.dataprovider.helpers.BroadcastHelper
import com.garlano.player.playlist.parser.LocaleUtils
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import timber.log.Timber

class APISyncWorker(appContext: Context, workerParams: WorkerParameters) :
    CoroutineWorker(appContext, workerParams) {

    /**
     * Every Throwable is caught and printed. A failed sync
     * therefore never fails the work.
     */
    private suspend fun runSync() {
        try {
            val currentDateInMillis = System.currentTimeMillis()
            // All stored timestamps are compared in seconds.
            val currentTimestamp = currentDateInMillis / 1000

            // Skip if we called recently
            val greenDaoSession = MyApplication.instance.greenDaoSession()
            val lastModifiedRemotely =
                SettingsStore.getLong(greenDaoSession, "setting_key.server_timestamp", 0L)
            val nextRequestedData =
                SettingsStore.getLong(greenDaoSession, "setting_key.network_requests.last_requested", 0L)
            val lastCheckedData =
                SettingsStore.getLong(greenDaoSession, "setting_key.network_requests.last_received", 0L)
            // The default interval of 28800 seconds is 8 hours, which the log below reports as
            // 28800 / 3600 = 8.
            val minimumTimeToLoadData = SettingsStore.getLong(
                greenDaoSession,
                "setting_key.network_requests.updated_data.time_interval",
                28800L
            )

            val currentLocale = LocaleUtils.getLocales(applicationContext.resources.configuration).get(0).toString()
            val previousLocale = SettingsStore.getString(greenDaoSession, "setting_key.current_locale")
            // A missing stored locale counts as a change, so the first run always passes the
            // throttles.
            val localeChanged: Boolean = previousLocale == null || (previousLocale != currentLocale)

            // For example, a last request at 1000 and now 1100 gives |100| < 120, so the sync is
            // skipped. Because of abs, a stored time up to 2 minutes in the future also skips.
            if (!localeChanged && Math.abs(currentTimestamp - nextRequestedData) < 2 * 60) {
                Timber.d("Less than 2 minutes since last request!")
                return
            }
            // With the default interval, data received 7 hours ago (25200 < 28800) is skipped.
            if (!localeChanged && Math.abs(currentTimestamp - lastCheckedData) < minimumTimeToLoadData) {
                Timber.d(
                    "Less than %d hours since last request!",
                    (minimumTimeToLoadData / 3600)
                )
                return
            }

            // Wait before proceeding
            delay(10000L)

            // By this point the 10-second delay has passed. The sync gets the server timestamp
            // read above, the app id, the device id and the current locale.
            val apiAppId = APIClient.appCodename(applicationContext)
            val deviceId = MyApplication.instance.deviceId()

            // Sync
            ApiSyncHelper.sync(
                greenDaoSession, lastModifiedRemotely, apiAppId, deviceId, currentLocale
            )

            // Notify UI
            BroadcastHelper.sendBroadcast(
                applicationContext,
                "com.garlano.mytuner.events.FINISH_UPDATE_DB"
            )
        } catch (ex: Throwable) {
            ex.printStackTrace()
        }
    }

    /**
     * Always returns success, so the work is never retried here, whatever runSync did.
     */
    override suspend fun doWork(): Result {
        return coroutineScope {
            runSync()

            return@coroutineScope Result.success()
        }
    }
}
