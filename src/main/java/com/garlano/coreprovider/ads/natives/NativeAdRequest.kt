package com.garlano.coreprovider.ads.natives

import android.content.Context
import com.garlano.coreprovider.ads.listeners.AdsPaidEventListener
import com.google.android.gms.ads.nativead.NativeAd

/** One network's native ad request: each load asks for one ad. */
interface NativeAdRequest {
    fun load(context: Context, isConsentEnabled: Boolean?, paidEventListener: AdsPaidEventListener, onLoaded: (NativeAd) -> Unit, onError: () -> Unit)
}
