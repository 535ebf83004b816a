/*
 * Handles the scheduled suggestions broadcast. It builds the notification suggestions use case
 * from the application's home tabs repository and new country and user repositories, then runs it
 * on the IO dispatcher. When the result's delay is not negative, it passes the result to
 * startJobInner on the main thread. goAsync keeps the broadcast alive while the coroutine runs.
 * The finally block finishes that result and cancels the scope whether the work succeeded, was
 * skipped or threw.
 */
package com.tordato.countryradios.notifications.recentcontent

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.garlano.ituner.MyApplication
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.garlano.ituner.usecases.playables.GetRecommendedItemsUseCase
import com.garlano.ituner.usecases.playables.GetRemoteTopStationsUseCase
import com.garlano.ituner.usecases.playables.suggestions.GetNotificationSuggestionsUseCase
import com.google.firebase.crashlytics.FirebaseCrashlytics

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RecentContentAlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null || intent == null) return
        if (intent.action != "com.tordato.recentcontent.ACTION_SHOW_SUGGESTIONS") return

        val result = goAsync()
        // Each broadcast gets its own scope, which no lifecycle owns, so the finally block cancels
        // it explicitly.
        val scope = CoroutineScope(SupervisorJob())
        scope.launch(Dispatchers.IO) {
            try {
                val homeTabsRepository = MyApplication.getInstance().homeTabsRepository
                val countryContentRepository = CountryContentRepository(GetLastLocationAny)
                val useCase = GetNotificationSuggestionsUseCase(
                    UserContentRepository(),
                    GetRemoteTopStationsUseCase(
                        homeTabsRepository,
                        countryContentRepository
                    ),
                    GetRecommendedItemsUseCase(
                        homeTabsRepository,
                        countryContentRepository
                    )
                )

                val suggestionsData = useCase()
                // A negative delay means no suggestions should be shown
                if (suggestionsData.scheduleDelaySeconds >= 0) {
                    // The IO coroutine waits for this main-thread call to return before reaching
                    // finally, so the result is not finished early.
                    withContext(Dispatchers.Main) {
                        startJobInner(this@RecentContentAlarmReceiver, suggestionsData)
                    }
                }
            } catch (t: Throwable) {
                // Any failure, from the use case or from startJobInner, is recorded to Crashlytics
                // instead of propagating.
                FirebaseCrashlytics.getInstance().recordException(t)
            } finally {
                result.finish()
                scope.cancel("Reached finally block in AlarmReceiver")
            }
        }
    }

}
