// Stand-in for Firebase Remote Config, which can't be had here. Values come from the defaults
// that the app ships (setDefaultsAsync) until fetchAndActivate brings the values published on the
// console (publish(), which tests use as the console).
package com.google.firebase.remoteconfig

import android.content.Context
import com.google.android.gms.tasks.Task
import org.xmlpull.v1.XmlPullParser

class FirebaseRemoteConfigValue(private val value: String?, val source: Int) {
    fun asString(): String = value ?: ""
    /**
     * Unlike Firebase, which throws IllegalArgumentException on a non-numeric value, this stub
     * gives 0, and asDouble gives 0.0.
     */
    fun asLong(): Long = value?.toLongOrNull() ?: 0L
    fun asDouble(): Double = value?.toDoubleOrNull() ?: 0.0
    fun asBoolean(): Boolean = when (value?.lowercase()) {
        null -> false
        "1", "true", "t", "yes", "y", "on" -> true
        "0", "false", "f", "no", "n", "off", "" -> false
        else -> throw IllegalArgumentException("[Value: $value] cannot be converted to a boolean.")
    }
}

class FirebaseRemoteConfig private constructor() {
    private val defaults = mutableMapOf<String, String>()
    private val active = mutableMapOf<String, String>()

    val all: Map<String, FirebaseRemoteConfigValue>
        get() = (defaults.keys + active.keys).associateWith { getValue(it) }

    fun getValue(key: String): FirebaseRemoteConfigValue = when (key) {
        in active -> FirebaseRemoteConfigValue(active[key], VALUE_SOURCE_REMOTE)
        in defaults -> FirebaseRemoteConfigValue(defaults[key], VALUE_SOURCE_DEFAULT)
        else -> FirebaseRemoteConfigValue(null, VALUE_SOURCE_STATIC)
    }

    fun getString(key: String): String = getValue(key).asString()
    fun getBoolean(key: String): Boolean = getValue(key).asBoolean()
    fun getLong(key: String): Long = getValue(key).asLong()

    fun setDefaultsAsync(defaults: Map<String, Any>): Task<Void?> {
        // Merges into earlier defaults, whereas Firebase replaces them with the given map.
        this.defaults.putAll(defaults.mapValues { it.value.toString() })
        return Task(null)
    }

    /** Reads a defaults XML resource: <defaultsMap><entry><key/><value/></entry>…</defaultsMap>. */
    fun setDefaultsAsync(context: Context, resourceId: Int): Task<Void?> {
        val parser = context.resources.getXml(resourceId)
        var tag = ""; var key = ""
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            when (parser.eventType) {
                XmlPullParser.START_TAG -> tag = parser.name
                XmlPullParser.TEXT -> if (tag == "key") key = parser.text.trim() else if (tag == "value") defaults[key] = parser.text.trim()
                XmlPullParser.END_TAG -> tag = ""
            }
        }
        return Task(null)
    }

    /** Activates what the console published; true when the active values changed. */
    fun fetchAndActivate(): Task<Boolean> {
        // Firebase fetches over the network, throttled by the minimum fetch interval; here the
        // console's values are activated at once on every call.
        val changed = active != published
        active.clear(); active.putAll(published)
        return Task(changed)
    }

    companion object {
        const val VALUE_SOURCE_STATIC = 0
        const val VALUE_SOURCE_DEFAULT = 1
        const val VALUE_SOURCE_REMOTE = 2

        private val published = mutableMapOf<String, String>()
        private var instance: FirebaseRemoteConfig? = null

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance ?: FirebaseRemoteConfig().also { instance = it }

        /** The console: values that the next fetch brings. */
        @JvmStatic
        fun publish(values: Map<String, String>) {
            published.clear(); published.putAll(values)
        }
    }
}
