/*
 * Connects Google's User Messaging Platform (UMP) consent flow to the app's consent listeners.
 * preloadConsentInfo requests a consent-info update once and reports the outcome to the base
 * class. loadAndShowConsentPopup then loads and shows the form. Dismissing the form with status
 * OBTAINED leads to notifyObtainedConsent, which decodes the stored TCF string into a
 * CmpConsentResult, writes the answer time and an AdMob limited-ads flag to default shared
 * preferences, and notifies every listener. The status queries all read one lazily created
 * ConsentInformation, and the companion's resetData clears UMP state and can also wipe the IABTCF
 * preference keys.
 */
package com.garlano.coreprovider.consent

import android.app.Activity
import android.app.Application
import android.content.SharedPreferences

import androidx.core.content.edit
import androidx.preference.PreferenceManager

import com.garlano.coreprovider.consent.tcfextensions.getAdsMode
import com.garlano.coreprovider.consent.tcfextensions.tcfAllowCookies
import com.garlano.coreprovider.consent.tcfextensions.tcfHasFullConsent
import com.garlano.coreprovider.consent.tcfextensions.googleac.TcfGoogleAdditionalConsent
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentInformation.OnConsentInfoUpdateFailureListener
import com.google.android.ump.ConsentInformation.OnConsentInfoUpdateSuccessListener
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.google.android.ump.UserMessagingPlatform.OnConsentFormLoadFailureListener
import com.google.android.ump.UserMessagingPlatform.OnConsentFormLoadSuccessListener
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import com.iabtcf.decoder.DecoderOption
import com.iabtcf.decoder.TCString

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import timber.log.Timber

class GoogleAdsConsent(application: Application) : AdsConsent(application) {

  /**
   * Called from the form's dismissal callback when the status is OBTAINED. The result and the
   * limited-ads flag are chosen by region: inside the region they come from the decoded TCF
   * string, and outside it they are the fixed OutsideGdpr and false.
   */
  override fun notifyObtainedConsent(fromUser: Boolean) {
    // UNKNOWN counts as inside the region, so a status that was never refreshed still takes the
    // TCF decoding path.
    val isConsentRequired = isUserInsideConsentRegion()
    debugCmpConsentString()

    val result: CmpConsentResult
    val adMobLimited: Boolean
    if (isConsentRequired) {
      // Consent IS required
      val cmpString = cmpConsentString
      var cmpAddtConsent = cmpAdditionalConsent
      if (cmpAddtConsent == null) {
        // A missing additional-consent value is replaced so that InsideGdpr always receives a
        // non-null value.
        cmpAddtConsent = TcfGoogleAdditionalConsent.Default(true)
      }
      // decode in lazy mode; a failure is reported to Crashlytics and then rethrown
      val tcString = runCatching { TCString.decode(cmpString, DecoderOption.LAZY) }
        .onFailure {
          // The raw string is logged before the exception is recorded, so the crash report shows
          // which input failed to decode.
          FirebaseCrashlytics.getInstance().log("TCString changed from popup => \"$cmpString\"")
          FirebaseCrashlytics.getInstance().recordException(it)
        }.getOrThrow()

      result = CmpConsentResult.InsideGdpr(
        hasFullConsentForAds = tcString.tcfHasFullConsent(),
        adsMode = tcString.getAdsMode(),
        tcString = cmpString,
        additionalConsent = cmpAddtConsent,
      )
      // Ads are limited when the TCF string does not allow cookies, and this flag is written to
      // preferences below.
      adMobLimited = !tcString.tcfAllowCookies()
    } else {
      // Consent is NOT required
      result = CmpConsentResult.OutsideGdpr
      // Outside the region nothing is limited, so the cookie key is removed in the edit below.
      adMobLimited = false
    }

    val curTime = System.currentTimeMillis()
    // The timestamp and the flag go into one editor so they are saved together; core-ktx's edit
    // applies asynchronously unless commit is requested.
    PreferenceManager.getDefaultSharedPreferences(application).edit {
      putLong("CMP_CONSENT_LAST_ANSWER_TIMESTAMP", curTime)
      changeAdMobLimitedAds(adMobLimited)
    }
    // Listeners are called after the preference edit is queued, with the same fromUser value the
    // caller passed.
    consentListeners.forEach { it.onCmpConsentChanged(fromUser, result) }
  }

  /**
   * Fetched on first use rather than at construction, and every status check and callback reads
   * this single instance.
   */
  private val information by lazy { UserMessagingPlatform.getConsentInformation(application) }

  private fun buildLoadFormSuccessListener(activity: Activity, fromUser: Boolean, trace: Trace) =
    OnConsentFormLoadSuccessListener { form ->
      Timber.d("ConsentForm is ready")
      // Stopping here means the trace measures loading only, not the time the form is shown;
      // runCatching swallows any exception from stop.
      runCatching { trace.stop() }
      form.show(activity) { loadAdError ->
        Timber.d(
          "Form dismissed (status=${information.consentStatusString()})." +
            " Has error? $loadAdError")
        if (loadAdError != null) {
          Timber.d("Dismiss error ${loadAdError.errorCode}: \"${loadAdError.message}\"")
        }

        // Only OBTAINED leads to notification; a dismissal that leaves any other status, such as
        // REQUIRED, notifies no listener.
        when (information.consentStatus) {
          ConsentInformation.ConsentStatus.OBTAINED -> notifyObtainedConsent(fromUser)
          else -> {
          }
        }
      }
      // This runs right after show is called, not after the user dismisses the form.
      notifyConsentPopupDisplayed(fromUser)
    }

  override fun loadAndShowConsentPopup(activity: Activity, fromUser: Boolean) {
    // The form is loaded when one is available or when the status is anything but NOT_REQUIRED, so
    // UNKNOWN without an available form still tries.
    if (information.isConsentFormAvailable || information.consentStatus != ConsentInformation.ConsentStatus.NOT_REQUIRED) {
      val trace = FirebasePerformance.getInstance().newTrace("CONSENT_SHOW_FORM_GOOGLE").apply { start() }
      Timber.d("Loading consent form...")

      val successListener = buildLoadFormSuccessListener(activity, fromUser, trace)

      UserMessagingPlatform.loadConsentForm(activity,
        successListener,
        OnConsentFormLoadFailureListener { loadError ->
          Timber.e("Form load failed (${loadError.errorCode}) => \"${loadError.message}\"")
          // On a load failure only the trace is stopped, and neither listeners nor the
          // popup-displayed notice are told.
          runCatching { trace.stop() }
        })
    } else {
      Timber.d("Can't show consent form (either not available, or NOT_REQUIRED)")
    }
  }

  /**
   * Ad Manager consent follows the same status table as needsUserConsent.
   */
  override fun needsConsentForAdManager() = needsUserConsent()

  override fun isUserInsideConsentRegion() = when (information.consentStatus) {
    ConsentInformation.ConsentStatus.UNKNOWN -> true
    ConsentInformation.ConsentStatus.NOT_REQUIRED -> false
    else -> true // for Required and Obtained
  }

  /**
   * For the four known statuses this is true for UNKNOWN and REQUIRED. It is false for any other
   * value.
   */
  override fun needsUserConsent() = when (information.consentStatus) {
    ConsentInformation.ConsentStatus.UNKNOWN -> true
    ConsentInformation.ConsentStatus.NOT_REQUIRED -> false
    ConsentInformation.ConsentStatus.REQUIRED -> true
    ConsentInformation.ConsentStatus.OBTAINED -> false
    else -> false
  }

  /**
   * This is the complement of needsUserConsent for the four known statuses, but both return false
   * for any other value.
   */
  override fun hasUserRepliedToConsentOrNotRequired() = when (information.consentStatus) {
    ConsentInformation.ConsentStatus.UNKNOWN -> false
    ConsentInformation.ConsentStatus.NOT_REQUIRED -> true
    ConsentInformation.ConsentStatus.REQUIRED -> false
    ConsentInformation.ConsentStatus.OBTAINED -> true
    else -> false
  }

  /**
   * UMP keeps no legacy personalized-ads flag, so callers always get null here.
   */
  override fun legacyPersonalizedAdsDisabled(): Boolean? = null

  override fun preloadConsentInfo(activity: Activity) {
    val prevState = preloadState
    // Once preloading has started or finished, repeated calls do nothing, and any other state lets
    // the request proceed.
    if (prevState == PreloadState.PRELOADING || prevState == PreloadState.FINISHED) {
      Timber.d("Preload consent was already called before")
      return
    }

    val trace = FirebasePerformance.getInstance().newTrace("CONSENT_INIT_FORM_GOOGLE")
    // testConsentGeography always returns null, so the request carries no debug settings.
    val debugSettings = testConsentGeography(true)
    val params = ConsentRequestParameters.Builder().apply {
      setTagForUnderAgeOfConsent(false)
      setConsentDebugSettings(debugSettings)
    }.build()

    Timber.d("Calling consent info update...")
    // The state is set before the request, so a call made while it is pending returns at the guard
    // above.
    setPreloadingState()
    trace.start()
    information.requestConsentInfoUpdate(activity, params,
      OnConsentInfoUpdateSuccessListener {
        Timber.d("Updated ConsentInfo " +
          "(${information.consentStatusString()}, isFormAvailable=${information.isConsentFormAvailable})")
        // A sync launch is asked for only when the refreshed status is REQUIRED; OBTAINED,
        // NOT_REQUIRED and UNKNOWN pass false.
        val needsConsent = information.consentStatus == ConsentInformation.ConsentStatus.REQUIRED
        runCatching { trace.stop() }
        notifyPreloadFinished(success = true, shouldLaunchSync = needsConsent)
      },
      OnConsentInfoUpdateFailureListener { loadError ->
        Timber.e(
          "Failed to update ConsentInfo: code=${loadError.errorCode}  message=${loadError.message}")
        runCatching { trace.stop() }
        notifyPreloadFinished(success = false, shouldLaunchSync = false)

        // error codes 2 and 4 start the preload again
        if (loadError.errorCode == 2 || loadError.errorCode == 4) {
          // The retry goes through the guard at the top, so it only requests again if the state
          // left by notifyPreloadFinished is neither PRELOADING nor FINISHED.
          GlobalScope.launch { preloadConsentInfo(activity) }
        }
      })
  }

  // no debug geography is forced
  private fun testConsentGeography(debug: Boolean?): ConsentDebugSettings? = null

  private fun resetConsent() {
    information.reset()
  }

  /**
   * Limiting writes 0 under the key, and lifting the limit removes the key, so an absent key means
   * not limited.
   */
  private fun SharedPreferences.Editor.changeAdMobLimitedAds(adMobLimited: Boolean) {
    if (adMobLimited) {
      putInt("gad_has_consent_for_cookies", 0)
    } else {
      remove("gad_has_consent_for_cookies")
    }
  }

  /**
   * This readable form is used only in log lines, and an unexpected integer is shown with a
   * prefix.
   */
  private fun ConsentInformation.consentStatusString() = when (consentStatus) {
    ConsentInformation.ConsentStatus.UNKNOWN -> "UNKNOWN"
    ConsentInformation.ConsentStatus.NOT_REQUIRED -> "NOT_REQUIRED"
    ConsentInformation.ConsentStatus.REQUIRED -> "REQUIRED"
    ConsentInformation.ConsentStatus.OBTAINED -> "OBTAINED"
    else -> "UKNOWN_$consentStatus"
  }

  companion object {
    fun resetData(application: Application, clearSharedPreferences: Boolean) {
      // UMP state is reset on every call, whether or not preferences are cleared.
      UserMessagingPlatform.getConsentInformation(application).reset()

      if (clearSharedPreferences) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(application)
        // If no TC string is stored, the other IABTCF keys are left as they are.
        if (!prefs.contains("IABTCF_TCString")) {
          return
        }
        // commit = true writes synchronously, so the keys are gone before resetData returns.
        prefs.edit(commit = true) {
          remove("IABTCF_gdprApplies")
          remove("IABTCF_idfaFlowControl")
          remove("IABTCF_CmpSdkID")
          remove("IABTCF_CmpSdkVersion")
          remove("IABTCF_PolicyVersion")
          remove("IABTCF_PublisherCC")
          remove("IABTCF_PublisherConsent")
          remove("IABTCF_PublisherLegitimateInterests")
          remove("IABTCF_PurposeConsents")
          remove("IABTCF_PurposeLegitimateInterests")
          remove("IABTCF_PurposeOneTreatment")
          remove("IABTCF_SpecialFeaturesOptIns")
          remove("IABTCF_UseNonStandardStacks")
          remove("IABTCF_VendorConsents")
          remove("IABTCF_VendorLegitimateInterests")
          remove("IABTCF_TCString")
          remove("IABTCF_AddtlConsent")
          remove("IABTCF_UserConsentRecordId")
        }
      }
    }
  }
}
