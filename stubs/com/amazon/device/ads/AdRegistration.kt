// Stand-in for Amazon Publisher Services (com.amazon.android:aps-sdk), which can't be had here:
// registration keeps what the app sets (app id, slot groups, consent, CMP flavor); the AdMob
// request bundles name the slot they bid for. There is no bidding server, so no bid is added.
package com.amazon.device.ads

import android.content.Context
import android.os.Bundle
import androidx.core.os.bundleOf

enum class DTBAdNetwork { ADMOB }

class DTBAdNetworkInfo(val adNetwork: DTBAdNetwork)

class DTBAdSize(val width: Int, val height: Int, val slotUUID: String)

object DTBAdUtil {
    @JvmStatic
    fun createAdMobBannerRequestBundle(slotGroupName: String): Bundle = bundleOf("amazon_custom_event_slot_group" to slotGroupName)

    @JvmStatic
    fun createAdMobInterstitialRequestBundle(slotUUID: String): Bundle = bundleOf("amazon_custom_event_slot_uuid" to slotUUID)
}

object AdRegistration {
    enum class ConsentStatus { EXPLICIT_YES, EXPLICIT_NO }
    enum class CMPFlavor { GOOGLE_CMP }

    class SlotGroup(val name: String) {
        val slots = mutableListOf<DTBAdSize>()
        fun addSlot(size: DTBAdSize) {
            slots.add(size)
        }
    }

    private var appId: String? = null
    val slotGroups = mutableMapOf<String, SlotGroup>()
    var consentStatus: ConsentStatus? = null
        private set
    var cmpFlavor: CMPFlavor? = null
        private set
    var adNetworkInfo: DTBAdNetworkInfo? = null
        private set

    @JvmStatic
    fun getInstance(appId: String, context: Context): AdRegistration = apply { this.appId = appId }

    @JvmStatic
    fun isInitialized(): Boolean = appId != null

    @JvmStatic
    fun enableLogging(enabled: Boolean) {}

    @JvmStatic
    fun enableTesting(enabled: Boolean) {}

    @JvmStatic
    fun useGeoLocation(enabled: Boolean) {}

    @JvmStatic
    fun setAdNetworkInfo(info: DTBAdNetworkInfo) {
        adNetworkInfo = info
    }

    @JvmStatic
    fun setCMPFlavor(flavor: CMPFlavor) {
        cmpFlavor = flavor
    }

    @JvmStatic
    fun setConsentStatus(status: ConsentStatus) {
        consentStatus = status
    }

    @JvmStatic
    fun addSlotGroup(group: SlotGroup) {
        slotGroups[group.name] = group
    }
}
