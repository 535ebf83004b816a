/*
 * Turns a native-network nickname into a NativeAdRequest: createNative looks up the configuration
 * and, for ADMOB, returns an AdMobNativeAdRequest. Each load builds an AdRequest and asks an
 * AdLoader for one native ad on the configured ad unit. It ties that ad's paid events to the
 * listener, tagged NATIVE, then reports either onLoaded with the ad or onError.
 */
package com.garlano.coreprovider.ads.natives.factory

import android.content.Context
import androidx.core.os.bundleOf
import com.garlano.coreprovider.ads.domain.AdSdkNetwork
import com.garlano.coreprovider.ads.domain.PaidAdType
import com.garlano.coreprovider.ads.domain.SimpleAdsConfiguration
import com.garlano.coreprovider.ads.listeners.AdsPaidEventListener
import com.garlano.coreprovider.ads.natives.NativeAdRequest
import com.garlano.coreprovider.ads.networks.applovin.AppLovinInitializer
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.toDomain
import timber.log.Timber

class AdMobNativeAdsFactory(
    configurations: List<SimpleAdsConfiguration>,
    defaultNetworksOrder: List<String>
) : NativeAdsFactory(configurations, defaultNetworksOrder) {

    override fun createNative(nickname: String): NativeAdRequest {
        // Exact nickname match, first one wins; an unknown nickname throws
        // IllegalArgumentException.
        val configuration = configurations.firstOrNull { it.nickname == nickname }
            ?: throw IllegalArgumentException("No native network '$nickname'")
        // Non-ADMOB configurations go to the configuration's throwNotSupported.
        return if (configuration.adSdk == AdSdkNetwork.ADMOB) AdMobNativeAdRequest(configuration) else configuration.throwNotSupported()
    }

    private class AdMobNativeAdRequest(private val configuration: SimpleAdsConfiguration) : NativeAdRequest {
        override fun load(context: Context, isConsentEnabled: Boolean?, paidEventListener: AdsPaidEventListener, onLoaded: (NativeAd) -> Unit, onError: () -> Unit) {
            val request = AdRequest.Builder().apply {
                // Only an explicit true adds AdMob's npa=1 non-personalised extra; null and false
                // send the default request.
                if (isConsentEnabled == true) addNetworkExtrasBundle(AdMobAdapter::class.java, bundleOf("npa" to "1"))
                // Every native request also carries AppLovin's mute extra.
                AppLovinInitializer.muteAudio(this)
            }.build()
            AdLoader.Builder(context, configuration.adUnitId)
                .forNativeAd { ad ->
                    ad.setOnPaidEventListener { paidEventListener.onPaidEvent(PaidAdType.NATIVE, it.toDomain()) }
                    onLoaded(ad)
                }
                .withAdListener(object : AdListener() {
                    // A failure is only logged and reported through onError; trying another
                    // network is up to the caller.
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        Timber.d("onAdFailedToLoad native (${configuration.nickname}): $adError")
                        onError()
                    }
                })
                .build()
                .loadAd(request)
        }
    }
}
