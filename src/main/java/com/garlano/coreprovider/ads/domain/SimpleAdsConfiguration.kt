/*
 * Plain network entry with only a nickname, SDK and ad unit id, and no slot fields.
 */
package com.garlano.coreprovider.ads.domain

data class SimpleAdsConfiguration(
    val nickname: String,
    val adSdk: AdSdkNetwork,
    val adUnitId: String
)
