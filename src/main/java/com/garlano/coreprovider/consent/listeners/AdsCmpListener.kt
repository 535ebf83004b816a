package com.garlano.coreprovider.consent.listeners

import com.garlano.coreprovider.consent.CmpConsentResult

/** Hears the consent module: the CMP form shown, a CMP answer, a legacy yes/no answer. */
interface AdsCmpListener {
    fun onCmpPopupDisplayed(fromUser: Boolean) {}

    fun onCmpConsentChanged(fromUser: Boolean, result: CmpConsentResult) {}

    fun onLegacyConsentChanged(consentedPersonalizedAds: Boolean) {}
}
