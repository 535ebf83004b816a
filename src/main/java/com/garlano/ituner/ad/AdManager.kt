package com.garlano.ituner.ad

import android.app.Activity
import android.view.ViewGroup
import java.lang.ref.WeakReference

/**
 * The app's ads, tied to the lifecycle of the activity that shows them.
 */
object AdManager {

    /** From which session on the app-open ad shows on the splash, and on resume. */
    class AppOpenParameters(val showOnSplashAfterSession: Int, val showOnResumeAfterSession: Int)

    var appOpenParameters: AppOpenParameters? = null

    private var activity: WeakReference<Activity>? = null

    fun isAppOpenEnabled(): Boolean = appOpenParameters != null

    fun onCreate(activity: Activity) {
        this.activity = WeakReference(activity)
    }

    fun onStart(activity: Activity, bannerContainer: ViewGroup?) {
        this.activity = WeakReference(activity)
    }

    fun onStop() {
    }

    fun onDestroy() {
        activity = null
    }

    fun preloadAppOpen() {
    }

    /** True when an app-open ad was shown. */
    fun showAppOpen(activity: Activity, fromResume: Boolean): Boolean = false

    // issue 4: the players ask for an interstitial after a play or pause tap (the ads issue shows it)
    fun showInterstitial() {
    }
}
