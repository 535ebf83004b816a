/*
 * Keeps a single interstitial at a time and loads it through a waterfall. load(index) creates the
 * ad for that position in factory.currentNetworksOrder; an error moves on to index + 1, and
 * success marks the ad loaded. onStart stores the activity and starts loading. showInterstitial
 * shows only while running and once enough time has passed since lastFullScreenAdTimestamp, which
 * the app-open path also moves through onAppOpenDisplayed. A dismissal restarts the waterfall at
 * index 0. onCreate, onStop and onDestroy clear isRunning, which blocks new loads; onDestroy also
 * drops the ad and the activity.
 */
package com.garlano.coreprovider.ads.interstitials

import android.app.Activity
import com.garlano.coreprovider.ads.interstitials.factory.InterstitialFactory
import com.garlano.coreprovider.ads.listeners.AdsPaidEventListener
import com.garlano.coreprovider.ads.listeners.InterstitialEvents
import com.garlano.coreprovider.consent.AdsConsent
import com.garlano.coreprovider.preferences.AdPreferencesUseCase
import java.lang.ref.WeakReference
import timber.log.Timber

/**
 * Keeps one interstitial loaded (networks tried in the factory's order) while started, and shows
 * it when asked once the interval since the last full-screen ad has passed.
 */
internal class InterstitialWrapper(
    factory: InterstitialFactory,
    dynamicParameters: InterstitialDynamicParameters,
    consentModule: AdsConsent,
    adPreferences: AdPreferencesUseCase,
    paidEventListener: AdsPaidEventListener,
    interstitialEvents: InterstitialEvents,
) : InterstitialBaseWrapper(factory, dynamicParameters, consentModule, adPreferences, paidEventListener, interstitialEvents) {

    /**
     * Held weakly, so a stopped activity can be collected; a cleared reference makes
     * canLoadInterstitials false.
     */
    private var activity: WeakReference<Activity>? = null
    private var isRunning = false
    private var interstitial: InterstitialBase? = null
    /**
     * loading and loaded are never both true: load() clears loaded, success flips the pair, and
     * show and onDestroy clear loaded.
     */
    private var loading = false
    private var loaded = false

    override fun canLoadInterstitials(): Boolean = isRunning && activity?.get() != null

    override fun showInterstitial() {
        val activity = activity?.get() ?: return
        // Example: with an interval of 60000 ms and the last ad shown 45000 ms ago, the call
        // returns without showing or loading. A timestamp of 0 (never shown) makes sinceLast the
        // whole epoch time, so the first ad passes.
        val sinceLast = System.currentTimeMillis() - adPreferences.lastFullScreenAdTimestamp
        if (!canLoadInterstitials() || sinceLast < dynamicParameters.getIntervalMillis()) return
        val interstitial = interstitial
        if (!loaded || interstitial == null) {
            // Nothing is ready, so start the waterfall at the first network unless a load is in
            // flight; this call itself shows nothing.
            if (!loading) load(0)
            return
        }
        // The timestamp moves only when show() reports a loaded ad. loaded is cleared because each
        // ad shows once; the next load comes from onDismissed.
        if (interstitial.show(activity)) {
            loaded = false
            adPreferences.lastFullScreenAdTimestamp = System.currentTimeMillis()
        }
    }

    override fun onAppOpenDisplayed() {
        adPreferences.lastFullScreenAdTimestamp = System.currentTimeMillis()
    }

    override fun onStart(activity: Activity) {
        this.activity = WeakReference(activity)
        isRunning = true
        // Coming back to the foreground keeps an ad that is already loaded or loading.
        if (!loaded && !loading) load(0)
    }

    override fun onCreate() {
        isRunning = false
    }

    override fun onStop() {
        isRunning = false
    }

    override fun onDestroy() {
        isRunning = false
        interstitial?.destroy()
        interstitial = null
        loading = false
        loaded = false
        activity = null
    }

    private fun load(index: Int) {
        val activity = activity?.get()
        val order = factory.currentNetworksOrder
        // The previous ad is destroyed first, so at most one exists, and callbacks from old ads
        // see interstitial !== ad.
        interstitial?.destroy()
        interstitial = null
        loaded = false
        // The waterfall ends past the last index (3 networks: index 3 leaves loading false), or
        // when the wrapper is stopped or the activity is gone. Nothing retries until the next
        // onStart or showInterstitial.
        loading = activity != null && canLoadInterstitials() && index < order.size
        if (!loading) return
        val ad = try {
            factory.createInterstitial(order[index])
        } catch (e: IllegalArgumentException) {
            Timber.w(e)
            load(index + 1)
            return
        }
        interstitial = ad
        // activity is non-null here, because loading required it.
        ad.load(activity!!, consentModule.legacyPersonalizedAdsDisabled(), object : InterstitialListener {
            override fun onLoadSuccess() {
                // Results for an ad that has since been replaced or destroyed are ignored.
                if (interstitial !== ad) return
                loading = false
                loaded = true
            }

            override fun onLoadError() {
                if (interstitial === ad) load(index + 1)
            }

            override fun onShown() = interstitialEvents.onInterstitialShown()

            override fun onDismissed() {
                interstitialEvents.onInterstitialDismissed()
                // interstitialEvents hears every dismissal, but only the current ad reloads, from
                // the top of the order.
                if (interstitial === ad) load(0)
            }
        }, paidEventListener, "")
    }
}
