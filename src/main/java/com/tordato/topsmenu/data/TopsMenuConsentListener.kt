package com.tordato.topsmenu.data

import com.garlano.coreprovider.consent.AdsConsent
import com.garlano.coreprovider.consent.CmpConsentResult
import com.garlano.coreprovider.consent.listeners.AdsCmpListener
import com.iabtcf.decoder.DecoderOption
import com.iabtcf.decoder.TCString

/**
 * Passes each consent answer to TopsMenu: data collection consented (or outside the region) inits
 * it, precise location (TCF special feature 1) picks the privacy policy.
 */
class TopsMenuConsentListener(
	private val topsMenu: TopsMenuDataSource,
	private val consent: AdsConsent,
) : AdsCmpListener {
	override fun onCmpConsentChanged(fromUser: Boolean, result: CmpConsentResult) {
		val outside = !result.insideGdpr
		val location = outside || TCString.decode(result.tcString, DecoderOption.LAZY).specialFeatureOptIns.contains(1)
		topsMenu.changeConsent(outside || consent.userConsentedToDataCollection(), location, hasToChangeConsent = false, disableEq = false)
	}

	override fun onLegacyConsentChanged(consentedPersonalizedAds: Boolean) {
		topsMenu.changeConsent(consentedPersonalizedAds, consentedPersonalizedAds, hasToChangeConsent = false, disableEq = false)
	}
}
