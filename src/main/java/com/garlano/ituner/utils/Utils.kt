package com.garlano.ituner.utils

import com.garlano.android.currentDate
import java.util.Date

object Utils {
    @JvmStatic
    fun getCurrentTimeInSeconds(): Long = System.currentTimeMillis() / 1000

    @JvmStatic
    fun getCurrentDate(): Date = currentDate
}
