/*
 * Keeps the app's ads consent state on top of a CMP whose answers are read back from the default
 * shared preferences under the IABTCF keys. It decodes the stored TC string with the iabtcf
 * decoder to answer questions about purposes and ads mode. Subclasses supply the region check,
 * popup loading and preloading. During preloading they call setPreloadingState and then
 * notifyPreloadFinished, which runs, under one lock, the callbacks that whenPreloadFinished
 * queued. CMP listeners are notified separately through notifyConsentPopupDisplayed.
 */
package com.garlano.coreprovider.consent

import android.app.Activity
import android.app.Application
import androidx.preference.PreferenceManager
import com.garlano.coreprovider.consent.listeners.AdsCmpListener
import com.garlano.coreprovider.consent.tcfextensions.TcfExtensions
import com.garlano.coreprovider.consent.tcfextensions.getAdsMode
import com.garlano.coreprovider.consent.tcfextensions.googleac.TcfGoogleAdditionalConsent
import com.iabtcf.decoder.DecoderOption
import com.iabtcf.decoder.TCString
import java.io.IOException
import timber.log.Timber

abstract class AdsConsent(val application: Application) {

    /**
     * Plain list with no locking; notification iterates the copy made by consentListeners, so a
     * listener can remove itself during a callback without breaking the loop.
     */
    private val listeners: MutableList<AdsCmpListener> = mutableListOf()

    val consentListeners: List<AdsCmpListener> get() = listeners.toList()

    // Preloading

    enum class PreloadState {
        NONE,
        PRELOADING,
        FINISHED,
        ERROR
    }

    fun interface PreloadConsentFinished {
        fun invoke(lastExecutionSuccess: Boolean, insideGdpr: Boolean, needsConsent: Boolean)
    }

    /**
     * Guards preloadState changes and preloadListeners together, so a callback can't be queued
     * after the queue has been drained and then never fire.
     */
    private val preloadLock = Any()
    private val preloadListeners = ArrayList<PreloadConsentFinished>()

    /**
     * Volatile so that reads outside the lock see the latest state; writes happen only under
     * preloadLock.
     */
    @Volatile
    var preloadState: PreloadState = PreloadState.NONE
        private set

    /**
     * Runs the callback at once if preloading has already ended, and otherwise queues it for
     * notifyPreloadFinished, in both NONE and PRELOADING. After FINISHED the third argument comes
     * from needsUserConsent(), while a queued callback receives the shouldLaunchSync value passed
     * to notifyPreloadFinished. The callback runs while preloadLock is held.
     */
    fun whenPreloadFinished(callback: PreloadConsentFinished) {
        synchronized(preloadLock) {
            val isInsideGdpr = isUserInsideConsentRegion
            when (preloadState) {
                PreloadState.FINISHED -> callback.invoke(
                    true,
                    isInsideGdpr,
                    needsUserConsent(),
                )
                // After a failed preload, callers get success=false and needsConsent=false
                // whatever the stored consent says.
                PreloadState.ERROR -> callback.invoke(false, isInsideGdpr, false)
                else -> preloadListeners.add(callback)
            }
        }
    }

    /**
     * Adds a listener to be notified about CMP events, like whether the CMP popup has been displayed.
     */
    fun addCmpListener(listener: AdsCmpListener) {
        listeners.add(listener)
    }

    fun removeCmpListener(listener: AdsCmpListener) {
        listeners.remove(listener)
    }

    /**
     * Global status checks
     */

    val cmpAdditionalConsent: TcfGoogleAdditionalConsent?
        get() =
            PreferenceManager.getDefaultSharedPreferences(application)
                .getString("IABTCF_AddtlConsent", null)?.let { TcfExtensions.decodeGoogleAdditionalConsent(it) }

    /**
     * Gets the cached TCString from IABTCF_TCString preference.
     */
    val cmpConsentString: String
        get() =
            PreferenceManager.getDefaultSharedPreferences(application).getString("IABTCF_TCString", null) ?: ""

    /**
     * A missing key also yields 0 through the default value; for example, a stored -5 becomes 0.
     */
    val timestampFromLastConsent: Long
        get() {
            val timestamp =
                PreferenceManager.getDefaultSharedPreferences(application)
                    .getLong("CMP_CONSENT_LAST_ANSWER_TIMESTAMP", 0)
            // Negative values are invalid, so 0 is returned instead.
            return if (timestamp >= 0) timestamp else  0
        }

    abstract fun legacyPersonalizedAdsDisabled(): Boolean?

    abstract fun needsConsentForAdManager(): Boolean

    /**
     * Returns a boolean value to know if the user needs to give consent.
     */
    abstract fun needsUserConsent(): Boolean

    /**
     * An absent or blank TC string counts as no consent. Otherwise the decoded data is mapped to
     * an AdsMode, and only FULL_CONSENT and PERSONALIZED count as consent.
     */
    fun userConsentedToTcfPersonalizedAds(): Boolean {
        val tcString = cmpConsentString
        if (tcString.isBlank()) return false

        val data = TCString.decode(tcString, DecoderOption.LAZY)

        // Check if the user allowed AdsMode.FULL_CONSENT or AdsMode.PERSONALIZED
        return when (getAdsMode(data)) {
            CmpConsentResult.AdsMode.FULL_CONSENT, CmpConsentResult.AdsMode.PERSONALIZED -> {
                true
            }

            CmpConsentResult.AdsMode.NON_PERSONALIZED,
            CmpConsentResult.AdsMode.LIMITED_ADS,
            CmpConsentResult.AdsMode.UNKNOWN,
            -> {
                false
            }
        }
    }

    /**
     * Checks publisher purpose consents rather than the general purpose consents. All three
     * purposes must be present, so a string granting only 1 and 9 returns false.
     */
    fun userConsentedToDataCollection(): Boolean {
        val tcString = cmpConsentString
        if (tcString.isBlank()) return false

        val data = TCString.decode(tcString, DecoderOption.LAZY)

        // Check if the user gave publisher consent to purposes 1, 9 and 10
        return data.pubPurposesConsent.containsAll(1, 9, 10)
    }

    /**
     * Notifies that user has obtained consent.
     */
    abstract fun notifyObtainedConsent(hasCmpPopupBeenDisplayed: Boolean)

    fun debugCmpConsentString() {
    }

    fun debugCmpConsentExtras() {
        val raw = PreferenceManager.getDefaultSharedPreferences(application)
            .getString("IABTCF_AddtlConsent", null)
        Timber.d("IABTCF_AddtlConsent => $raw")
    }

    @Throws(IOException::class)
    fun debugPersonalizedAds() {
        val tcString = cmpConsentString

        if (tcString.isBlank()) {
            Timber.d("Personalized ads disabled, IABTCF_TCString is empty")
            return
        } else {
            // Decoding is wrapped, so a corrupted string logs the error and returns early instead
            // of throwing.
            val decoded = runCatching { TCString.decode(tcString, DecoderOption.LAZY) }.onFailure { Timber.e(it) }.getOrNull()
            if (decoded == null) {
                Timber.d("Personalized ads disabled, IABTCF_TCString is corrupted")
                return
            }

            // Condition #1, user must give consent to concrete purposes
            val condition1Purposes = intArrayOf(1, 3, 4)
            // Every one of purposes 1, 3 and 4 must be consented to; the log lists which of them
            // the user actually granted.
            if (!decoded.purposesConsent.containsAll(*condition1Purposes)) {
                Timber.d("Personalized ads disabled, condition1 failed. NeedsConsent=${condition1Purposes.joinToString()}, UserHas=${decoded.purposesConsent.intersect(condition1Purposes.toSet())}")
                return
            }

            // Condition #2, user must not refuse showing ads NOR using legitimate interest
            // for specific purposes
            val condition2Purposes = intArrayOf(2, 7, 9, 10)
            if (!decoded.purposesLITransparency.containsAll(*condition2Purposes)) {
                Timber.d("Personalized ads disabled, condition2 failed. NeedsConsentOrLegitimate=${condition2Purposes.joinToString()}, UserHas=${decoded.purposesConsent.intersect(condition2Purposes.toSet())}")
                return
            }
        }

        Timber.d("Personalized ads enabled!")
    }

    /**
     * To load and show the popup
     */

    abstract fun loadAndShowConsentPopup(activity: Activity, forceShow: Boolean)

    abstract fun preloadConsentInfo(activity: Activity)

    fun notifyConsentPopupDisplayed(hasCmpPopupBeenDisplayed: Boolean) {
        consentListeners.forEach { it.onCmpPopupDisplayed(hasCmpPopupBeenDisplayed) }
    }

    /**
     * The region is read before the lock is taken, so the subclass's isUserInsideConsentRegion
     * runs outside it. The final state is set and the queue drained in one synchronized block,
     * then the queue is cleared, so each queued callback fires exactly once.
     */
    fun notifyPreloadFinished(success: Boolean, shouldLaunchSync: Boolean) {
        val isInsideGdpr = isUserInsideConsentRegion
        synchronized(preloadLock) {
            preloadState = if (success) {
                PreloadState.FINISHED
            } else {
                PreloadState.ERROR
            }
            preloadListeners.forEach {
                it.invoke(success, isInsideGdpr, shouldLaunchSync)
            }
            preloadListeners.clear()
        }
    }

    /**
     * Marks preloading as in progress; whenPreloadFinished keeps queueing callbacks until
     * notifyPreloadFinished runs.
     */
    fun setPreloadingState() {
        synchronized(preloadLock) {
            preloadState = PreloadState.PRELOADING
        }
    }

    /**
     * Tells if user is inside the region requiring user consent
     */
    val isUserInsideConsentRegion: Boolean @JvmName("insideConsentRegion") get() = isUserInsideConsentRegion()
    /**
     * Kotlin callers can use either the property above or this function; the property's getter is
     * renamed for the JVM because its default name would clash with this function's signature.
     */
    abstract fun isUserInsideConsentRegion(): Boolean

    /**
     * Tells if user has ever replied to a consent. Can be interpreted as "Has answered user previously" or "Is this a new user"
     */
    abstract fun hasUserRepliedToConsentOrNotRequired(): Boolean
}
