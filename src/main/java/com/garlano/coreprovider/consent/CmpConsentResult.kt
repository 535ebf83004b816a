/*
 * Describes the outcome of a consent check: whether the user is inside the consent region, the
 * derived ads mode, the raw TC string and the additional-consent data. The outside case is one
 * shared object with fixed values, and the inside case carries values supplied by whoever creates
 * it.
 */
package com.garlano.coreprovider.consent

import com.garlano.coreprovider.consent.tcfextensions.googleac.TcfGoogleAdditionalConsent

interface CmpConsentResult {
    enum class AdsMode {
        FULL_CONSENT,
        PERSONALIZED,
        NON_PERSONALIZED,
        LIMITED_ADS,
        UNKNOWN,
    }

    val insideGdpr: Boolean

    val hasFullConsentForAds: Boolean

    val adsMode: AdsMode

    val tcString: String

    val additionalConsent: TcfGoogleAdditionalConsent

    /**
     * Fixed answers for users outside the region: an empty TC string and a default additional
     * consent built with false.
     */
    object OutsideGdpr : CmpConsentResult {
        override val insideGdpr: Boolean = false
        override val hasFullConsentForAds: Boolean = false
        override val adsMode: AdsMode = AdsMode.FULL_CONSENT
        override val tcString: String = ""
        override val additionalConsent: TcfGoogleAdditionalConsent = TcfGoogleAdditionalConsent.Default(false)
    }

    class InsideGdpr(
        override val hasFullConsentForAds: Boolean,
        override val adsMode: AdsMode,
        override val tcString: String,
        override val additionalConsent: TcfGoogleAdditionalConsent,
    ) : CmpConsentResult {
        /**
         * Always true here; this flag separates this case from OutsideGdpr.
         */
        override val insideGdpr: Boolean = true
    }
}
