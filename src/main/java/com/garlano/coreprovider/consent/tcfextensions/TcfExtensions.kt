package com.garlano.coreprovider.consent.tcfextensions

import com.garlano.coreprovider.consent.CmpConsentResult.AdsMode
import com.garlano.coreprovider.consent.tcfextensions.googleac.TcfGoogleAdditionalConsent
import com.iabtcf.decoder.TCString

object TcfExtensions {
    /** "2~1.35.41~dv.9.21" (version 1: "1~1.35.41") into its provider ids; null when malformed. */
    fun decodeGoogleAdditionalConsent(value: String): TcfGoogleAdditionalConsent? {
        val parts = value.split("~")
        val version = parts[0].toIntOrNull() ?: return null
        val ids = parts.drop(1).map { part ->
            part.removePrefix("dv.").split(".").filter { it.isNotEmpty() }.map { it.toIntOrNull() ?: return null }.toSet()
        }
        return TcfGoogleAdditionalConsent.Providers(version, ids.getOrElse(0) { emptySet() }, ids.getOrElse(1) { emptySet() })
    }
}

/** Purpose 1 (store and read information on the device) is consented: cookies are allowed. */
fun TCString.tcfAllowCookies(): Boolean = purposesConsent.contains(1)

/** All ten purposes are consented. */
fun TCString.tcfHasFullConsent(): Boolean = purposesConsent.containsAll(*(1..10).toList().toIntArray())

/**
 * Google's rules: ads need purposes 2, 7, 9 and 10 by consent or legitimate interest; personalised
 * ads also need consent to 1, 3 and 4, non-personalised ones to 1; without 1 only limited ads.
 */
fun TCString.getAdsMode(): AdsMode = when {
    tcfHasFullConsent() -> AdsMode.FULL_CONSENT
    !intArrayOf(2, 7, 9, 10).all { purposesConsent.contains(it) || purposesLITransparency.contains(it) } -> AdsMode.UNKNOWN
    purposesConsent.containsAll(1, 3, 4) -> AdsMode.PERSONALIZED
    tcfAllowCookies() -> AdsMode.NON_PERSONALIZED
    else -> AdsMode.LIMITED_ADS
}

@JvmName("adsModeOf")
fun getAdsMode(tcString: TCString): AdsMode = tcString.getAdsMode()
