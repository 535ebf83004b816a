/*
 * Keeps a time of day as an "HH:mm" string: setting time stores it and redraws the row. The
 * companion splits such a string into hour and minute for the time dialog and the alarm scheduler.
 */
package com.garlano.ituner.preference

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import androidx.preference.DialogPreference

/** A time of day, stored as "HH:mm". */
class TimePreference(context: Context, attrs: AttributeSet?) : DialogPreference(context, attrs) {

    var time: String = "00:00"
        set(value) {
            field = value
            persistString(value)
            notifyChanged()
        }

    override fun onGetDefaultValue(a: TypedArray, index: Int): Any? = a.getString(index)

    override fun onSetInitialValue(defaultValue: Any?) {
        // The stored string comes first, then the XML default, then the current "00:00".
        time = getPersistedString(defaultValue as? String ?: time)
    }

    companion object {
        @JvmStatic
        fun getHour(time: String): Int = time.substringBefore(':').trim().toInt()

        @JvmStatic
        fun getMinute(time: String): Int = time.substringAfter(':').trim().toInt()

        @JvmStatic
        fun parseHour(time: String): Int = getHour(time)

        @JvmStatic
        fun parseMinute(time: String): Int = getMinute(time)
    }
}
