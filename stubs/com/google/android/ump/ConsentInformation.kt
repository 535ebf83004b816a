// Stand-in for Google's User Messaging Platform (com.google.android.ump), which is not served here.
// The consent status lives in the stand-in's own preferences; the region is the device's country
// (network, then SIM, then locale: an unknown country counts as inside). The form (ConsentForm) is
// a plain dialog that writes the IABTCF_* preferences as the real one does.
package com.google.android.ump

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.telephony.TelephonyManager
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import java.util.Locale

class FormError(val errorCode: Int, val message: String)

class ConsentDebugSettings

class ConsentRequestParameters private constructor(val isTagForUnderAgeOfConsent: Boolean, val consentDebugSettings: ConsentDebugSettings?) {
    class Builder {
        private var underAge = false
        private var debugSettings: ConsentDebugSettings? = null
        fun setTagForUnderAgeOfConsent(underAge: Boolean) = apply { this.underAge = underAge }
        fun setConsentDebugSettings(settings: ConsentDebugSettings?) = apply { debugSettings = settings }
        fun build() = ConsentRequestParameters(underAge, debugSettings)
    }
}

class ConsentInformation internal constructor(context: Context) {
    private val app = context.applicationContext
    private val store = app.getSharedPreferences("ump_consent", Context.MODE_PRIVATE)

    val consentStatus: Int get() = store.getInt("status", ConsentStatus.UNKNOWN)

    val isConsentFormAvailable: Boolean
        get() = consentStatus == ConsentStatus.REQUIRED || consentStatus == ConsentStatus.OBTAINED

    fun requestConsentInfoUpdate(
        activity: Activity,
        params: ConsentRequestParameters,
        onSuccess: OnConsentInfoUpdateSuccessListener,
        onFailure: OnConsentInfoUpdateFailureListener,
    ) {
        val inside = isInsideConsentRegion(app)
        val status = when {
            !inside -> ConsentStatus.NOT_REQUIRED
            consentStatus == ConsentStatus.OBTAINED -> ConsentStatus.OBTAINED
            else -> ConsentStatus.REQUIRED
        }
        store.edit { putInt("status", status) }
        if (!inside) PreferenceManager.getDefaultSharedPreferences(app).edit { putInt("IABTCF_gdprApplies", 0) }
        Handler(Looper.getMainLooper()).post { onSuccess.onConsentInfoUpdateSuccess() }
    }

    internal fun markObtained() = store.edit { putInt("status", ConsentStatus.OBTAINED) }

    fun reset() = store.edit { clear() }

    object ConsentStatus {
        const val UNKNOWN = 0
        const val NOT_REQUIRED = 1
        const val REQUIRED = 2
        const val OBTAINED = 3
    }

    fun interface OnConsentInfoUpdateSuccessListener {
        fun onConsentInfoUpdateSuccess()
    }

    fun interface OnConsentInfoUpdateFailureListener {
        fun onConsentInfoUpdateFailure(error: FormError)
    }
}

/** EEA, UK and Switzerland: where the consent rules apply. */
private val CONSENT_COUNTRIES = ("AT BE BG HR CY CZ DK EE FI FR DE GR HU IE IT LV LT LU MT NL PL PT RO SK SI ES SE " +
    "IS LI NO GB CH").split(" ").toSet()

/** Also read by the legacy consent library's stand-in. */
fun isInsideConsentRegion(context: Context): Boolean {
    val telephony = context.getSystemService(TelephonyManager::class.java)
    val country = listOf(telephony?.networkCountryIso, telephony?.simCountryIso, Locale.getDefault().country)
        .firstOrNull { !it.isNullOrBlank() } ?: return true
    return country.uppercase(Locale.ROOT) in CONSENT_COUNTRIES
}
