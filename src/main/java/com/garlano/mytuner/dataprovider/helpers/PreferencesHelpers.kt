/*
 * Wraps the default SharedPreferences so each setting is named by a string resource id, resolved
 * to the key text on every call. Getters return the given default when the context is null or the
 * key is unset. Setters and setBatchSettings all go through edit, which opens one editor, runs the
 * block on it and applies it asynchronously.
 */
package com.garlano.mytuner.dataprovider.helpers

import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.StringRes
import androidx.preference.PreferenceManager

/**
 * Reads and writes the app's default shared preferences by the key a string resource names.
 * A null context reads the default and writes nothing.
 */
object PreferencesHelpers {

    private fun prefs(context: Context) = PreferenceManager.getDefaultSharedPreferences(context)

    private fun edit(context: Context?, block: SharedPreferences.Editor.() -> Unit) {
        // With no context nothing is written, which is why the setters' context!! inside the block
        // never meets null.
        context ?: return
        prefs(context).edit().apply(block).apply()
    }

    /**
     * A key stored with another type makes the SharedPreferences getter throw ClassCastException
     * rather than return the default.
     */
    fun getLongSetting(context: Context?, @StringRes key: Int, default: Long): Long =
        context?.let { prefs(it).getLong(it.getString(key), default) } ?: default

    fun getIntSetting(context: Context?, @StringRes key: Int, default: Int): Int =
        context?.let { prefs(it).getInt(it.getString(key), default) } ?: default

    /** Non-null for a non-null default. */
    @Suppress("UNCHECKED_CAST")
    fun <T : String?> getStringSetting(context: Context?, @StringRes key: Int, default: T): T =
        context?.let { prefs(it).getString(it.getString(key), default) as T } ?: default

    fun getBooleanSetting(context: Context?, @StringRes key: Int, default: Boolean): Boolean =
        context?.let { prefs(it).getBoolean(it.getString(key), default) } ?: default

    fun setLongSetting(context: Context?, @StringRes key: Int, value: Long) =
        edit(context) { putLong(context!!.getString(key), value) }

    fun setIntSetting(context: Context?, @StringRes key: Int, value: Int) =
        edit(context) { putInt(context!!.getString(key), value) }

    fun setStringSetting(context: Context?, @StringRes key: Int, value: String?) =
        edit(context) { putString(context!!.getString(key), value) }

    fun setBooleanSetting(context: Context?, @StringRes key: Int, value: Boolean) =
        edit(context) { putBoolean(context!!.getString(key), value) }

    /** Applies all the editor calls of [block] at once. */
    fun setBatchSettings(context: Context?, block: SharedPreferences.Editor.() -> Unit) = edit(context, block)
}
