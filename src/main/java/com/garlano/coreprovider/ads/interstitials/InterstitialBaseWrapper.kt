/*
 * Base for the classes that manage interstitials across the app lifecycle. It holds the factory,
 * dynamic parameters, consent, preferences and event listeners that subclasses share. It declares
 * the checks, the show action and the lifecycle hooks that each subclass must implement.
 */
package com.garlano.coreprovider.ads.interstitials

import android.app.Activity
import com.garlano.coreprovider.ads.interstitials.factory.InterstitialFactory
import com.garlano.coreprovider.ads.listeners.AdsPaidEventListener
import com.garlano.coreprovider.ads.listeners.InterstitialEvents
import com.garlano.coreprovider.consent.AdsConsent
import com.garlano.coreprovider.preferences.AdPreferencesUseCase

internal abstract class InterstitialBaseWrapper(
    val factory: InterstitialFactory,
    val dynamicParameters: InterstitialDynamicParameters,
    val consentModule: AdsConsent,
    val adPreferences: AdPreferencesUseCase,
    val paidEventListener: AdsPaidEventListener,
    val interstitialEvents: InterstitialEvents,
) {
    abstract fun canLoadInterstitials(): Boolean
    abstract fun showInterstitial()
    abstract fun onAppOpenDisplayed()
    abstract fun onStart(activity: Activity)
    abstract fun onCreate()
    abstract fun onDestroy()
    abstract fun onStop()
}
