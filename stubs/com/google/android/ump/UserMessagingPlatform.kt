// Stand-in for the User Messaging Platform's entry point and form (see ConsentInformation.kt).
package com.google.android.ump

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import com.iabtcf.encoder.TCStringEncoder
import java.time.Instant

object UserMessagingPlatform {
    @JvmStatic
    fun getConsentInformation(context: Context) = ConsentInformation(context)

    @JvmStatic
    fun loadConsentForm(context: Context, onSuccess: OnConsentFormLoadSuccessListener, onFailure: OnConsentFormLoadFailureListener) {
        val information = getConsentInformation(context)
        if (information.isConsentFormAvailable) onSuccess.onConsentFormLoadSuccess(ConsentForm(information))
        else onFailure.onConsentFormLoadFailure(FormError(3, "No available form can be built."))
    }

    fun interface OnConsentFormLoadSuccessListener {
        fun onConsentFormLoadSuccess(form: ConsentForm)
    }

    fun interface OnConsentFormLoadFailureListener {
        fun onConsentFormLoadFailure(error: FormError)
    }
}

/** A dialog: "Consent" grants all ten purposes, "Do not consent" none; legitimate interests stay. */
class ConsentForm internal constructor(private val information: ConsentInformation) {
    /**
     * A plain two-button dialog stands in for the real form, a web view with its own purpose and
     * vendor screens.
     */
    fun show(activity: Activity, onDismissed: OnConsentFormDismissedListener) {
        AlertDialog.Builder(activity)
            .setMessage("This app and its partners would like your consent to use your data for ads.")
            .setCancelable(false)
            .setPositiveButton("Consent") { _, _ -> answer(activity, true, onDismissed) }
            .setNegativeButton("Do not consent") { _, _ -> answer(activity, false, onDismissed) }
            .show()
    }

    private fun answer(context: Context, consented: Boolean, onDismissed: OnConsentFormDismissedListener) {
        val purposes = if (consented) (1..10).toList() else emptyList()
        val interests = listOf(2, 7, 8, 9, 10)
        val now = Instant.now()
        val tcString = TCStringEncoder.newBuilder().version(2).created(now).lastUpdated(now).cmpId(300).cmpVersion(1)
            .consentScreen(1).consentLanguage("EN").vendorListVersion(1).tcfPolicyVersion(4).isServiceSpecific(true)
            .apply { purposes.forEach { addPurposesConsent(it); addPubPurposesConsent(it) } }
            .apply { interests.forEach { addPurposesLITransparency(it) } }
            .apply { if (consented) addSpecialFeatureOptIns(1) }
            .encode()
        // Only these IABTCF keys are written here; the real form also stores vendor consents and
        // the other keys the TCF spec lists.
        PreferenceManager.getDefaultSharedPreferences(context).edit {
            putInt("IABTCF_gdprApplies", 1)
            putInt("IABTCF_CmpSdkID", 300)
            putInt("IABTCF_PolicyVersion", 4)
            putString("IABTCF_TCString", tcString)
            putString("IABTCF_PurposeConsents", (1..10).joinToString("") { if (it in purposes) "1" else "0" })
            putString("IABTCF_PurposeLegitimateInterests", (1..10).joinToString("") { if (it in interests) "1" else "0" })
        }
        information.markObtained()
        onDismissed.onConsentFormDismissed(null)
    }

    fun interface OnConsentFormDismissedListener {
        fun onConsentFormDismissed(error: FormError?)
    }
}
