/*
 * Adds the AppLovin adapter's mute_audio extra to an AdMob request builder; AdManager's adRequest
 * and the native requests call it before build.
 */
package com.garlano.coreprovider.ads.networks.applovin

import androidx.core.os.bundleOf
import com.applovin.mediation.ApplovinAdapter
import com.google.android.gms.ads.AdRequest

object AppLovinInitializer {
    /** Ads mediated through AppLovin start muted. */
    fun muteAudio(builder: AdRequest.Builder) {
        builder.addNetworkExtrasBundle(ApplovinAdapter::class.java, bundleOf("mute_audio" to true))
    }
}
