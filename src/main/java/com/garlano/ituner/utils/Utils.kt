package com.garlano.ituner.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.garlano.android.currentDate
import java.util.Date
import timber.log.Timber

object Utils {
    @JvmStatic
    fun getCurrentTimeInSeconds(): Long = System.currentTimeMillis() / 1000

    @JvmStatic
    fun getCurrentDate(): Date = currentDate

    /** Lets the user send [text] with an app of their choice. */
    @JvmStatic
    fun share(activity: Activity, subject: String, text: String) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, subject)
            .putExtra(Intent.EXTRA_TEXT, text)
        activity.startActivity(Intent.createChooser(send, subject))
    }

    /** Looks the song up in the store's music: artist and song when known, else the stream's text. */
    @JvmStatic
    fun buySong(activity: Activity, rawMetadata: String?, song: String?, artist: String?) {
        val query = listOfNotNull(artist, song).joinToString(" ").ifBlank { rawMetadata } ?: return
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + Uri.encode(query) + "&c=music")))
        } catch (e: ActivityNotFoundException) {
            Timber.w(e, "No store app")
        }
    }

    /** A duration given in seconds, in whole minutes: 900 gives "15 min". */
    @JvmStatic
    fun makeDurationMinutesString(seconds: Int): String = "${seconds / 60} min"
}
