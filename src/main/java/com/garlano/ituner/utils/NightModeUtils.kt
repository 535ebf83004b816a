package com.garlano.ituner.utils

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import androidx.startup.Initializer
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import emisoras.dominicanas.online.radio.R

/**
 * Applies the night-mode setting (an AppCompatDelegate mode, "-1" follows the system). As an
 * androidx.startup initializer (manifest) it applies the stored setting at every app start.
 */
class NightModeUtils : Initializer<Unit> {

    override fun create(context: Context) = applyNightMode(context)

    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()

    companion object {
        @JvmStatic
        fun applyNightMode(context: Context) {
            val mode = PreferencesHelpers.getStringSetting(context, R.string.pref_key_night_mode, "-1")
            AppCompatDelegate.setDefaultNightMode(mode.toIntOrNull() ?: AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        }
    }
}
