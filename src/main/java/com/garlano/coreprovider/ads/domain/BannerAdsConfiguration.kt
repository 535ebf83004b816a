/*
 * Banner network entry matched by nickname; customSize may be left out, but amazonSlotGroupId must
 * be passed, even as null.
 */
package com.garlano.coreprovider.ads.domain

data class BannerAdsConfiguration(
    val nickname: String,
    val adSdk: AdSdkNetwork,
    val adUnitId: String,
    val customSize: CustomSize? = null,
    val amazonSlotGroupId: String?
) {
    data class CustomSize(
        val width: Int,
        val height: Int
    )
}
