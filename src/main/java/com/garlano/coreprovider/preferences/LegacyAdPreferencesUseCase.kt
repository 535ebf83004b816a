package com.garlano.coreprovider.preferences

import android.app.Application
import androidx.core.content.edit
import androidx.preference.PreferenceManager

/** The legacy consent answer (personalised ads yes or no), kept in the default preferences. */
class LegacyAdPreferencesUseCase(private val application: Application) {
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(application)

    fun setLegacyConsentedPersonalizedAds(consented: Boolean) = prefs.edit { putBoolean(KEY, consented) }

    fun legacyHasConsentedPersonalizedAds(): Boolean = prefs.getBoolean(KEY, false)

    private companion object {
        const val KEY = "legacy_consented_personalized_ads"
    }
}
