package com.garlano.player.playlist.parser

import android.content.res.Configuration
import androidx.core.os.ConfigurationCompat
import androidx.core.os.LocaleListCompat

object LocaleUtils {
    /** The configuration's locales, most preferred first, on every API level. */
    @JvmStatic
    fun getLocales(configuration: Configuration): LocaleListCompat = ConfigurationCompat.getLocales(configuration)
}
