// Stand-in for the TopsMenu SDK, which can't be had here: init and disable keep the SDK's state
// (enabled, privacy policy, consent states) in its own preferences, "topsmenu_sdk".
package com.tordato.topsmenu.data.sdk

import android.app.Application
import android.content.Context
import androidx.core.content.edit

class TopsMenuSdk {
    fun init(application: Application, privacyPolicy: Int, consentStates: List<Int>) = prefs(application).edit {
        putBoolean("enabled", true)
        putInt("privacy_policy", privacyPolicy)
        putString("consent_states", consentStates.joinToString(","))
    }

    fun disable(application: Application) = prefs(application).edit { clear().putBoolean("enabled", false) }

    private fun prefs(application: Application) = application.getSharedPreferences("topsmenu_sdk", Context.MODE_PRIVATE)
}
