/*
 * Configures the Amazon ads SDK once at startup from an app id and slot ids, and exposes slot
 * group names and the interstitial slot id for other code to read. `init` creates the SDK instance
 * first, then sets the network info and CMP flavor, and registers banner slot groups last. An
 * empty app id skips everything, so no slot groups exist and `SLOT_ID_INTERSTITIAL` stays empty.
 * Consent updates take effect only once the SDK reports itself initialized.
 */
package com.garlano.coreprovider.ads.networks.amazon

import android.app.Application
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.AdRegistration.SlotGroup
import com.amazon.device.ads.AdRegistration.addSlotGroup
import com.amazon.device.ads.AdRegistration.enableLogging
import com.amazon.device.ads.AdRegistration.enableTesting
import com.amazon.device.ads.AdRegistration.getInstance
import com.amazon.device.ads.AdRegistration.setAdNetworkInfo
import com.amazon.device.ads.AdRegistration.setCMPFlavor
import com.amazon.device.ads.AdRegistration.useGeoLocation
import com.amazon.device.ads.DTBAdNetwork
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.DTBAdSize
import com.garlano.coreprovider.consent.AdsConsent

object AmazonAdsInitializer {
    const val SLOT_GROUP_BANNER = "Tordato_SlotGroup_Banners"
    const val SLOT_GROUP_BANNER_PREMIUM = "Tordato_SlotGroup_Banners_Premium"

    /**
     * Readable anywhere but written only by `initInterstitialSlot`; it stays empty if `init` was
     * never called or returned early.
     */
    var SLOT_ID_INTERSTITIAL = ""
        private set

    /**
     * Describes one ad slot; `createSlotGroup` turns each one into a `DTBAdSize`.
     */
    data class SlotInfo(val width: Int, val height: Int, val slotId: String)

    /**
     * Calls made before the SDK is initialized, or with legacy consent disabled, are dropped and
     * not kept for later.
     */
    fun updateLegacyConsent(legacyConsentEnabled: Boolean, consent: Boolean) {
        // Explicitly grants or revokes consent when the legacy consent mechanism is enabled
        if (AdRegistration.isInitialized() && legacyConsentEnabled) {
            AdRegistration.setConsentStatus(if (consent) {
                AdRegistration.ConsentStatus.EXPLICIT_YES
            } else {
                AdRegistration.ConsentStatus.EXPLICIT_NO
            })
        }
    }

    fun updateGdprConsent() {
        // No-op
    }

    /**
     * Builds one named group holding one `DTBAdSize` per slot; an empty list would give a group
     * with no sizes.
     */
    private fun createSlotGroup(name: String, slots: List<SlotInfo>) =
        SlotGroup(name).apply {
            for (slot in slots) addSlot(DTBAdSize(slot.width, slot.height, slot.slotId))
        }

    private fun initBannerSlotGroups(
        premiumBannerSlotId: String,
        bannerSlotId: String
    ) {
        // Each group is registered only for a non-empty id, so neither, either or both may exist;
        // both use a single 320x50 slot.
        if (premiumBannerSlotId.isNotEmpty()) {
            addSlotGroup(
                createSlotGroup(
                    SLOT_GROUP_BANNER_PREMIUM,
                    listOf(SlotInfo(320, 50, premiumBannerSlotId))
                )
            )
        }
        if (bannerSlotId.isNotEmpty()) {
            addSlotGroup(
                createSlotGroup(
                    SLOT_GROUP_BANNER,
                    listOf(SlotInfo(320, 50, bannerSlotId))
                )
            )
        }
    }

    /**
     * Only records the id for callers; unlike banners, nothing is registered with the SDK here.
     */
    private fun initInterstitialSlot(interstitialSlotId: String) {
        SLOT_ID_INTERSTITIAL = interstitialSlotId
    }

    fun init(
        application: Application,
        consent: AdsConsent,
        appId: String,
        premiumBannerSlotId: String,
        bannerSlotId: String,
        interstitialSlotId: String) {

        if (appId.isEmpty()) {
            return // No application id specified, Amazon Ads can't be initialized
        }

        enableLogging(false)
        enableTesting(false)

        // Creates the SDK instance for this app id; the configuration calls below come after it.
        getInstance(appId, application)
        useGeoLocation(true)

        // All ad request from this adNetworkInfo will be mapped to Google
        setAdNetworkInfo(DTBAdNetworkInfo(DTBAdNetwork.ADMOB))

        if (consent.isUserInsideConsentRegion) { // only for users inside the consent region
            setCMPFlavor(AdRegistration.CMPFlavor.GOOGLE_CMP)
        }

        initBannerSlotGroups(
            premiumBannerSlotId,
            bannerSlotId
        )

        initInterstitialSlot(
            interstitialSlotId
        )
    }
}
