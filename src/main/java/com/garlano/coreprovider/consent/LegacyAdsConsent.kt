/*
 * Implements AdsConsent on top of the older Google consent SDK. Building an instance stores it in
 * the static instance field, obtains ConsentInformation and starts an info update at once, so a
 * later preloadConsentInfo goes through the same request path. The popup is a separate
 * LegacyConsentActivity, which is started only when the user asks for it. legacyConsentChanged
 * records a personalized or non-personalized choice in both the SDK and
 * LegacyAdPreferencesUseCase, then notifies listeners on the main thread using the stored
 * preference.
 */
package com.garlano.coreprovider.consent

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper

import com.garlano.coreprovider.ads.legacy.LegacyConsentActivity
import com.garlano.coreprovider.preferences.LegacyAdPreferencesUseCase
import com.garlano.coreprovider.test.AdMobTestDevices
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.ads.consent.DebugGeography

import timber.log.Timber

class LegacyAdsConsent(application: Application,
                       private val adMobPublisherId: String) : AdsConsent(application) {

  companion object {
    var instance: LegacyAdsConsent? = null

    fun resetData(application: Application) {
      ConsentInformation.getInstance(application).reset()
    }
  }

  /**
   * Outside the region the user counts as answered, and inside it only PERSONALIZED or
   * NON_PERSONALIZED counts.
   */
  override fun hasUserRepliedToConsentOrNotRequired(): Boolean {
    val isConsentRequired = isUserInsideConsentRegion()

    if (!isConsentRequired) {
      return true
    } else {
      return when (information.consentStatus) {
        ConsentStatus.PERSONALIZED, ConsentStatus.NON_PERSONALIZED -> true
        else -> false
      }
    }
  }

  override fun isUserInsideConsentRegion(): Boolean {
    // If reading the location throws, the user is treated as inside the region.
    return kotlin.runCatching { information.isRequestLocationInEeaOrUnknown }.getOrDefault(true)
  }

  override fun needsUserConsent(): Boolean {
    // Only UNKNOWN asks for consent, so either answered status means no prompt.
    return information.consentStatus == ConsentStatus.UNKNOWN
  }

  override fun needsConsentForAdManager(): Boolean {
    return false
  }

  /**
   * This has no initializer and is assigned in the init block below, before requestInfoUpdate uses
   * it there.
   */
  private val information: ConsentInformation

  init {
    instance = this
    information = ConsentInformation.getInstance(application)
    requestInfoUpdate()
  }

  private val adPreferences: LegacyAdPreferencesUseCase by lazy { LegacyAdPreferencesUseCase(application) }

  /**
   * The choice is written to the SDK and preferences first, and posting to the main looper means
   * listeners run later on the main thread whatever thread calls this.
   */
  fun legacyConsentChanged(personalized: Boolean) {
    val status = if (personalized) ConsentStatus.PERSONALIZED else ConsentStatus.NON_PERSONALIZED
    information.consentStatus = status
    adPreferences.setLegacyConsentedPersonalizedAds(personalized)

    Handler(Looper.getMainLooper()).post { notifyObtainedConsent(false) }
  }

  /**
   * This never returns null: outside the region it is false, and inside it is the inverse of the
   * stored preference.
   */
  override fun legacyPersonalizedAdsDisabled(): Boolean? {
    val isConsentRequired = isUserInsideConsentRegion()
    return if (!isConsentRequired) {
      false
    } else {
      !legacyConsentedDataTracking()
    }
  }

  /**
   * fromUser is not used, and listeners receive the preference stored through
   * legacyConsentChanged.
   */
  override fun notifyObtainedConsent(fromUser: Boolean) {
    val consentedPersonalizedAds = legacyConsentedDataTracking()
    consentListeners.forEach { it.onLegacyConsentChanged(consentedPersonalizedAds) }
  }

  fun legacyConsentedDataTracking(): Boolean = adPreferences.legacyHasConsentedPersonalizedAds()

  override fun loadAndShowConsentPopup(activity: Activity, fromUser: Boolean) {
    // Calls not made by the user do nothing, and displayed is then reported with false even though
    // this path is user-initiated.
    if (!fromUser) return
    activity.startActivity(LegacyConsentActivity.intent(activity))
    notifyConsentPopupDisplayed(false)
  }

  override fun preloadConsentInfo(activity: Activity) {
    val prevState = preloadState
    if (prevState == PreloadState.PRELOADING || prevState == PreloadState.FINISHED) {
      Timber.d("(legacy) Preload consent was already called before")
      return
    }

    // The constructor has already run this once, so this call only requests again when the guard
    // above lets it through.
    this.requestInfoUpdate()
  }

  private fun requestInfoUpdate() {
    setPreloadingState()
    Timber.d("About to call requestConsentInfoUpdate...")

    information.requestConsentInfoUpdate(arrayOf(adMobPublisherId),
      object : ConsentInfoUpdateListener {
        override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
          Timber.d("Updated ConsentInfo")
          // The passed consentStatus is not forwarded, and shouldLaunchSync is false on both
          // success and failure.
          notifyPreloadFinished(success = true, shouldLaunchSync = false)
        }

        override fun onFailedToUpdateConsentInfo(errorDescription: String) {
          Timber.e("Failed to update ConsentInfo: $errorDescription")
          notifyPreloadFinished(success = false, shouldLaunchSync = false)
        }
      })
  }


  /** Registers the test devices and forces the EEA or non-EEA debug geography */
  private fun testConsentGeography(context: Context, inEea: Boolean) {
    // Every device returned by AdMobTestDevices is registered before the debug geography is set.
    AdMobTestDevices.getTestDevices(context).forEach {
      information.addTestDevice(it)
    }
    val testGeography = if (inEea) DebugGeography.DEBUG_GEOGRAPHY_EEA
    else DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA
    information.setDebugGeography(testGeography)
  }

}
