package com.garlano.coreprovider.preferences

import android.content.Context

/** What the ads remember between sessions. */
class AdPreferencesUseCase(context: Context) {
    private val preferences = context.getSharedPreferences("ad_preferences", Context.MODE_PRIVATE)

    /** When the last full-screen ad (interstitial or app open) was shown; 0 for never. */
    var lastFullScreenAdTimestamp: Long
        get() = preferences.getLong("last_full_screen_ad_timestamp", 0)
        set(value) = preferences.edit().putLong("last_full_screen_ad_timestamp", value).apply()
}
