// Stand-in for Google's older Consent SDK (com.google.ads.consent), which is not served here. The
// status and the last EEA answer live in the stand-in's own preferences; the region is read as the
// UMP stand-in reads it, unless a debug geography is set for registered test devices.
package com.google.ads.consent

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.core.content.edit
import com.google.android.ump.isInsideConsentRegion

enum class ConsentStatus { UNKNOWN, NON_PERSONALIZED, PERSONALIZED }

enum class DebugGeography { DEBUG_GEOGRAPHY_DISABLED, DEBUG_GEOGRAPHY_EEA, DEBUG_GEOGRAPHY_NOT_EEA }

interface ConsentInfoUpdateListener {
    fun onConsentInfoUpdated(consentStatus: ConsentStatus)

    fun onFailedToUpdateConsentInfo(errorDescription: String)
}

class ConsentInformation private constructor(private val context: Context) {
    private val store = context.getSharedPreferences("mobileads_consent", Context.MODE_PRIVATE)
    private val testDevices = mutableSetOf<String>()
    private var debugGeography = DebugGeography.DEBUG_GEOGRAPHY_DISABLED

    var consentStatus: ConsentStatus
        get() = ConsentStatus.valueOf(store.getString("consent_status", null) ?: ConsentStatus.UNKNOWN.name)
        set(value) = store.edit { putString("consent_status", value.name) }

    val isRequestLocationInEeaOrUnknown: Boolean get() = store.getBoolean("in_eea_or_unknown", true)

    fun addTestDevice(deviceId: String) {
        testDevices += deviceId
    }

    fun setDebugGeography(geography: DebugGeography) {
        debugGeography = geography
    }

    fun requestConsentInfoUpdate(publisherIds: Array<String>, listener: ConsentInfoUpdateListener) {
        val main = Handler(Looper.getMainLooper())
        if (publisherIds.isEmpty() || publisherIds.any { !it.startsWith("pub-") }) {
            main.post { listener.onFailedToUpdateConsentInfo("Invalid publisher id: ${publisherIds.joinToString()}") }
            return
        }
        // Any registered test device turns the debug geography on here, whatever this device is;
        // the real SDK applies it only on a test device and otherwise asks its server for the
        // region.
        val inEea = when (debugGeography.takeIf { testDevices.isNotEmpty() }) {
            DebugGeography.DEBUG_GEOGRAPHY_EEA -> true
            DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA -> false
            else -> isInsideConsentRegion(context)
        }
        store.edit { putBoolean("in_eea_or_unknown", inEea) }
        main.post { listener.onConsentInfoUpdated(consentStatus) }
    }

    fun reset() = store.edit { clear() }

    companion object {
        /**
         * A new object each call, unlike the SDK's single instance.
         */
        @JvmStatic
        fun getInstance(context: Context) = ConsentInformation(context.applicationContext)
    }
}
