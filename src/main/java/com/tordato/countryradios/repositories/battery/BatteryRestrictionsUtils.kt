package com.tordato.countryradios.repositories.battery

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.provider.Settings
import timber.log.Timber

object BatteryRestrictionsUtils {

    /** Opens the system's battery optimisation settings, where the app can be let run unrestricted. */
    fun showBatterySettings(context: Context) {
        try {
            context.startActivity(Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS))
        } catch (e: ActivityNotFoundException) {
            Timber.w(e, "No battery settings screen")
        }
    }
}
