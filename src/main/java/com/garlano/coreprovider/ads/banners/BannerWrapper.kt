/*
 * Runs a banner waterfall: load copies the factory's network order, and loadNextBanner asks the
 * factory for the banner at networksIndex and loads it, with this object receiving the result as
 * its BannerListener. On success the banner's view is shown and the index resets to the first
 * network. On error the index advances and the next network loads; a full failed pass hides the
 * container, counts an attempt and posts a delayed retry. One handler drives retries and another a
 * periodic full reset, and both are cancelled on stop and destroy.
 */
package com.garlano.coreprovider.ads.banners

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.garlano.coreprovider.ads.banners.factory.BannerFactory
import com.garlano.coreprovider.ads.listeners.AdsPaidEventListener
import com.garlano.coreprovider.consent.AdsConsent
import java.util.concurrent.TimeUnit
import timber.log.Timber

class BannerWrapper(private val waterfallName: String,
                    private val factory: BannerFactory,
                    private val dynamicParameters: BannerDynamicParameters,
                    private val consentModule: AdsConsent,
                    private val paidEventListener: AdsPaidEventListener,
) : BannerListener {
    /**
     * Only onStart sets this true; load, loadNextBanner and show all return early while it is
     * false.
     */
    private var isRunning: Boolean = false

    private var activity: Activity? = null
    private var bannerContainer: ViewGroup? = null

    /**
     * Refilled from factory.currentNetworksOrder on every load, so a changed order takes effect at
     * the next network step.
     */
    private val networksLoadingOrder: MutableList<String> = mutableListOf()
    private var networksIndex: Int = 0

    // ADS BANNER
    private var banner: BannerBase? = null
    /**
     * Start time of the most recent network load; once MAX_LOAD_ATTEMPTS passes have failed, load
     * measures the five-minute pause from it.
     */
    private var loadingTimestamp: Long = 0
    /**
     * Counts full waterfall passes that ended without a banner; a successful load resets it, and
     * onDestroy clears it while onStop keeps it.
     */
    private var loadAttempts: Int = 0
    /**
     * Uses the constructing thread's looper, so the wrapper must be created on a thread that has
     * one or the !! throws.
     */
    private val resetWaterfallHandler: Handler = Handler(Looper.myLooper()!!)
    private val loadBannerHandler: Handler = Handler(Looper.getMainLooper())

    // region Public API
    @Synchronized
    fun onCreate() {
        isRunning = false
    }

    @Synchronized
    fun onStart(activity: Activity, bannerContainer: ViewGroup) {
        this.activity = activity
        this.bannerContainer = bannerContainer
        isRunning = true
        // Every start begins the waterfall at its first network.
        networksIndex = 0
        load()
    }

    @Synchronized
    fun onStop() {
        isRunning = false
        cancelTimers()
        networksIndex = 0
        destroyBanner()
    }

    @Synchronized
    fun onDestroy() {
        isRunning = false
        cancelTimers()
        destroyBanner()
        networksIndex = 0
        loadAttempts = 0
        // The container is emptied, hidden and dropped, so later loads return early until onStart
        // supplies a new one.
        bannerContainer?.removeAllViews()
        bannerContainer?.visibility = View.GONE
        bannerContainer = null
    }

    // endregion

    // region Banner Wrapper
    /**
     * Load banner and (re)start the waterfall reset loop (in case it somehow gets into limbo)
     */
    private fun load() {
        cancelTimers()

        if (activity == null || bannerContainer == null || !isRunning) {
            return
        }

        // Example: after a third failed pass loadAttempts is 3; a load two minutes after the last
        // network started is ignored, while one five or more minutes later resets the count and
        // proceeds. toMinutes truncates, so 4 min 59 s still counts as 4.
        if (loadAttempts >= MAX_LOAD_ATTEMPTS) {
            val difference = System.currentTimeMillis() - loadingTimestamp
            val loadingMinutes = TimeUnit.MILLISECONDS.toMinutes(difference)
            if (loadingMinutes < 5) {
                Timber.d("Ignoring banner request (exceeded max attempts = 3)")
                return
            } else {
                loadAttempts = 0
            }
        }
        // networksIndex is kept here, so a load triggered by onLoadError continues at the next
        // network rather than the first.
        destroyBanner()
        networksLoadingOrder.clear()
        networksLoadingOrder.addAll(factory.currentNetworksOrder)

        loadNextBanner()

        // Rescheduled on every load, so the periodic reset fires one restart interval after the
        // latest network step.
        scheduleWaterfallReset()
    }


    @Synchronized
    private fun loadNextBanner() {
        val activity = activity
        val bannerContainer = bannerContainer

        if (activity == null || networksLoadingOrder.isEmpty() || bannerContainer == null || !isRunning) {
            cancelTimers()
            resetWaterfall()
            return
        }

        destroyBanner()
        // A factory IllegalArgumentException is treated as a failed load, which advances the index
        // and continues through load.
        banner = try {
            factory.createBanner(networksLoadingOrder[networksIndex], this)
        }catch (e: IllegalArgumentException){
            // Banner Network creation failed, assume we are in the wrong order and go to next
            onLoadError()
            return
        }

        try {
            loadingTimestamp = System.currentTimeMillis()
            banner?.load(
                context = activity,
                isConsentEnabled = consentModule.legacyPersonalizedAdsDisabled(),
                listener = this,
                paidEventListener = paidEventListener
            )
        } catch (e: Exception) {
            // Any exception from load discards the banner, tolerating an IllegalStateException
            // from its destroy, and then counts as a failed load.
            Timber.e(e, "Banner load exception")
            try {
                banner?.destroy()
            } catch (e: IllegalStateException) {
                Timber.e(e, "Banner destroy exception")
            }
            banner = null
            try {
                onLoadError()
            } catch (e: IllegalArgumentException) {
                // Moving on to the next network failed, try once more
                onLoadError()
            }
        }
    }

    private fun cancelTimers() {
        // Passing null removes all pending callbacks and messages, so both the delayed retry and
        // the periodic reset are dropped.
        loadBannerHandler.removeCallbacksAndMessages(null)
        resetWaterfallHandler.removeCallbacksAndMessages(null)
    }

    private fun destroyBanner() {
        banner?.destroy()
        banner = null
    }

    private fun resetWaterfall() {
        cancelTimers()
        networksIndex = 0
    }

    /**
     * Restart the waterfall from the first network after DEFAULT_REFRESH_TIME_SECONDS,
     * unless the maximum number of load attempts was reached.
     */
    private fun restartWaterfallWithDelay() {
        // After three failed passes no retry is posted; only the periodic reset or a new onStart
        // calls load again, and load then applies the five-minute pause.
        if (loadAttempts >= MAX_LOAD_ATTEMPTS) return

        loadBannerHandler.removeCallbacksAndMessages(null)
        // With DEFAULT_REFRESH_TIME_SECONDS at 20, the retry runs 20 × 1000 = 20000 ms later and
        // restarts from the first network.
        loadBannerHandler.postDelayed({
            networksIndex = 0
            load()
        }, DEFAULT_REFRESH_TIME_SECONDS * 1000L)
    }

    /**
     * Reset the waterfall and reload on every restart time from the dynamic parameters, so that
     * if the app went into limbo it gets back to a safe state.
     */
    private fun scheduleWaterfallReset() {
        resetWaterfallHandler.removeCallbacksAndMessages(null)
        // The runnable reposts itself after each run; the repost must come after load, because
        // load cancels both handlers before doing anything else.
        resetWaterfallHandler.postDelayed(object : Runnable {
            override fun run() {
                Timber.w("BannerWrapper reset!")
                resetWaterfall()
                load()
                resetWaterfallHandler.postDelayed(this, dynamicParameters.getRestartTimeMillis())
            }
        }, dynamicParameters.getRestartTimeMillis())
    }

    private fun show() {
        val activity = activity
        val bannerContainer = bannerContainer

        if (activity == null || networksLoadingOrder.isEmpty() || bannerContainer == null || !isRunning) {
            cancelTimers()
            resetWaterfall()
            return
        }

        // A success callback with no current banner is dropped, and a banner without a view is
        // handled as a failed load.
        val banner = banner ?: return
        val bannerView = banner.getBanner()

        if (bannerView == null) {
            onLoadError()
            return
        }

        Timber.d("showing ${banner.getNickname()} banner")

        (bannerView.parent as? ViewGroup)?.removeView(bannerView)

        // The posted task reads the field again, so a container released by onDestroy before the
        // task runs is skipped.
        Handler(Looper.getMainLooper()).post {
            this.bannerContainer?.also { container ->
                container.removeAllViews()
                container.addView(bannerView, ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                ))
                container.visibility = View.VISIBLE
            }
        }
    }
    // endregion

    // region BannerListener
    override fun onLoadSuccess() {
        // A success clears the failure count, so the pause logic in load starts again from zero.
        loadAttempts = 0
        show()

        val banner = banner
        // The index is reset only when the banner has a view; without one, show has already routed
        // the result through onLoadError.
        if (banner?.getBanner() != null) {
            networksIndex = 0
        }
    }

    override fun onLoadError() {
        // The bounds check keeps the log from indexing outside a list that was cleared or refilled
        // shorter.
        val stringIndex =
            if (networksIndex >= 0 && networksIndex <= networksLoadingOrder.lastIndex) {
                networksLoadingOrder[networksIndex]
            } else "INVALID"
        Timber.e("Error when showing $stringIndex banner.")

        // Example with three networks: from index 1 the next is 2 and load tries it; from index 2
        // the index wraps to 0, which marks a full failed pass, counts an attempt, hides the
        // container and schedules the delayed retry.
        networksIndex = (networksIndex + 1).mod(networksLoadingOrder.size)
        if (networksIndex != 0) {
            load()
        } else {
            loadAttempts++
            bannerContainer?.visibility = View.GONE
            restartWaterfallWithDelay()
        }
    }
    // endregion

    companion object {
        /**
         * Number of full failed passes after which delayed retries stop and load enforces the
         * five-minute pause.
         */
        private const val MAX_LOAD_ATTEMPTS = 3

        private const val DEFAULT_REFRESH_TIME_SECONDS = 20
        const val DEFAULT_RESTART_TIME_SECONDS = 120
    }
}
