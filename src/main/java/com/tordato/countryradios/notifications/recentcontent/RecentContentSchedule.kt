/*
 * Shows suggestion notifications and keeps one alarm that brings them back. startJobInner shows
 * the suggested radios only when exactly four arrived, then always schedules the next alarm with
 * the data's delay.
 */
package com.tordato.countryradios.notifications.recentcontent

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.garlano.ituner.MyApplication
import com.garlano.ituner.usecases.playables.suggestions.GetNotificationSuggestionsUseCase

const val ACTION_SHOW_SUGGESTIONS = "com.tordato.recentcontent.ACTION_SHOW_SUGGESTIONS"

/** Shows the suggestions when there are four, then sets the next suggestions alarm. */
fun startJobInner(receiver: RecentContentAlarmReceiver, data: GetNotificationSuggestionsUseCase.SuggestionsData) {
    val app = MyApplication.getInstance()
    if (data.radios.size == 4) {
        val (r1, r2, r3, r4) = data.radios
        app.showNotification(r1, r2, r3, r4)
    }
    scheduleSuggestions(app, data.scheduleDelaySeconds, receiver.javaClass)
}

/** Sets (or moves) the one suggestions alarm, [delaySeconds] from now. */
fun scheduleSuggestions(context: Context, delaySeconds: Long, receiver: Class<*> = RecentContentAlarmReceiver::class.java) {
    val intent = Intent(context, receiver).setAction(ACTION_SHOW_SUGGESTIONS)
    // A fixed request code with FLAG_UPDATE_CURRENT makes each call for the same receiver match
    // one PendingIntent, so set replaces the pending alarm instead of adding another.
    val pending = PendingIntent.getBroadcast(context, 1110, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
    // RTC does not wake a sleeping device; a delay of 600 s fires 600000 ms after now.
    context.getSystemService(AlarmManager::class.java).set(AlarmManager.RTC, System.currentTimeMillis() + delaySeconds * 1000, pending)
}
