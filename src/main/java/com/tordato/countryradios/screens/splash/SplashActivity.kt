/*
 * Shows the splash screen and moves on to MainActivity only once two conditions hold: the
 * presenter has reported that startup finished, and the activity is resumed. The onCreate method
 * records taps on suggestion notifications and starts a performance trace. When consent allows, it
 * also ties AdManager to the lifecycle and may preload an app-open ad. Both onResume and
 * startFinished call openMainActivity, so whichever happens last lets it through. An app-open ad
 * shown at that moment returns early, and a later call forwards the incoming intent's data and
 * extras to MainActivity.
 */
package com.tordato.countryradios.screens.splash

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.garlano.coreprovider.consent.LegacyAdsConsent
import com.garlano.fullstory.FSWrapper
import com.garlano.ituner.MyApplication
import com.garlano.ituner.ad.AdManager
import com.garlano.ituner.utils.NotificationChannelsHelper
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.databinding.ActivitySplashCrBinding
import com.tordato.countryradios.screens.main.MainActivity
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import com.squareup.picasso.Picasso

import java.util.concurrent.atomic.AtomicReference

import timber.log.Timber

class SplashActivity : AppCompatActivity(), SplashPresenter.SplashView {

    var binding: ActivitySplashCrBinding? = null
    var presenter: SplashPresenter? = null
    /**
     * Holds the running trace. Setting it to null drops the trace without stopping it, which
     * happens on stop or when an ad is shown. So only an uninterrupted pass to MainActivity stops
     * and records it.
     */
    val screenTrace = AtomicReference<Trace?>(null)

    /**
     * Set in onResume and cleared in onPause, so MainActivity is never started while the splash is
     * not in the foreground.
     */
    var mShouldOpenMainActivity = false
    /**
     * Stays false until the presenter calls startFinished, and it is never reset.
     */
    var mInitTaskFinished = false
    /**
     * Once an ad has been shown, later calls skip the ad check and go straight to MainActivity, so
     * the ad shows at most once per instance.
     */
    var appOpenDisplayed = false
    var ignoreAppOpen = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivitySplashCrBinding.inflate(layoutInflater)
        setContentView(binding!!.root)

        // When tapping one of the country suggestions notification:
        val itemPosition = intent?.getIntExtra("com.tordato.recentcontent.EXTRA_ITEM_POSITION", 0) ?: 0
        // The extra defaults to 0, so a position of 0 is treated the same as a launch that did not
        // come from a suggestion notification.
        if (itemPosition != 0) {
            Picasso.get().cancelTag("NOTIFICATION_SUGGESTIONS")
            // Remove notification
            NotificationManagerCompat.from(this).cancel(1110)
            MyApplication.getInstance().analyticsManager
                .clickedSuggestionsNotificationPlayable(itemPosition)
        } else if (intent?.getBooleanExtra("com.tordato.recentcontent.EXTRA_CLICK_LISTEN", false) == true) {
            MyApplication.getInstance().analyticsManager
                .clickedSuggestionsNotificationListen()
        }

        // Skip the app open ad when the activity is being recreated
        ignoreAppOpen = savedInstanceState != null

        // Preload consent info in the splash screen
        MyApplication.getInstance().adsConsent.preloadConsentInfo(this)

        presenter = SplashPresenter(this, MyApplication.getInstance(), CountryRadiosApplication.getInstance().uiRemoteConfig)

        // Trace: Splash screen, duration without Ads
        try {
            val trace = FirebasePerformance.getInstance().newTrace("SPLASH_DURATION_NO_ADS")
            trace.start()
            screenTrace.set(trace)
        } catch (t: Throwable) {
        }

        NotificationChannelsHelper.initializeNotificationChannels(this)

        val adsConsent = MyApplication.getInstance().adsConsent
        // AdManager is only hooked into the lifecycle with legacy consent, or when no user consent
        // is needed. Otherwise no ad is preloaded here.
        if (adsConsent is LegacyAdsConsent || !adsConsent.needsUserConsent()) {
            lifecycle.addObserver(object : DefaultLifecycleObserver {
                override fun onCreate(owner: LifecycleOwner) {
                    AdManager.onCreate(this@SplashActivity)

                    if (!ignoreAppOpen && AdManager.isAppOpenEnabled()) {
                        val sessionsCount = MyApplication.getInstance().appUsageTrackerModule.sessionsCount
                        AdManager.appOpenParameters?.let { params ->
                            if (sessionsCount >= params.showOnSplashAfterSession || sessionsCount >= params.showOnResumeAfterSession) {
                                AdManager.preloadAppOpen()
                            }
                        }
                    }
                }

                override fun onStart(owner: LifecycleOwner) {
                    AdManager.onStart(this@SplashActivity, null)
                }

                override fun onStop(owner: LifecycleOwner) {
                    AdManager.onStop()
                }

                override fun onDestroy(owner: LifecycleOwner) {
                    AdManager.onDestroy()
                }
            })
        }

        // Unmask splash screen here:
        FSWrapper.unmask(binding!!.splashIcon)
        FSWrapper.unmask(binding!!.splashAppName)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter = null
    }

    override fun onPause() {
        super.onPause()
        // Stops openMainActivity from launching while paused. If startup finishes meanwhile, the
        // next onResume does the launch.
        mShouldOpenMainActivity = false
    }

    override fun onResume() {
        super.onResume()
        mShouldOpenMainActivity = true
        openMainActivity()
    }

    override fun onStart() {
        super.onStart()
        // Startup that already succeeded, for example when returning after onStop, is reported
        // again at once instead of being redone.
        if (presenter!!.startSuccess) {
            presenter!!.view.startFinished()
        } else {
            presenter!!.startApp()
        }
    }

    override fun onStop() {
        super.onStop()
        // Pending startup work is cancelled each time the activity stops, and the trace is
        // discarded. A later onStart runs startApp again unless it already succeeded.
        presenter!!.cancelRequests()
        screenTrace.set(null)
    }

    fun openMainActivity() {
        var canOpen = true
        if (!mShouldOpenMainActivity) {
            Timber.d("mShouldOpenMainActivity is false")
            canOpen = false
        } else if (!mInitTaskFinished) {
            Timber.d("task did not finish yet")
            canOpen = false
        }

        if (canOpen) {
            if (!appOpenDisplayed) {
                val sessionsCount: Int = MyApplication.getInstance().appUsageTrackerModule.sessionsCount
                val appOpenParameters = AdManager.appOpenParameters
                // Only the splash threshold matters here. With 4 sessions and a threshold of 5, no
                // ad is tried and the app moves on directly.
                if (appOpenParameters != null && sessionsCount >= appOpenParameters.showOnSplashAfterSession) {
                    if (AdManager.showAppOpen(this, false)) {
                        screenTrace.set(null)
                        appOpenDisplayed = true
                        return
                    }
                }
            }

            // Handle intent data and intent extras from incoming intent (sent to SplashActivity):
            val data: Uri? = intent?.data
            val intentExtras: Bundle? = intent?.extras

            // Send intent to MainActivity:
            val callingIntent = Intent(this, MainActivity::class.java)
            data?.let {
                callingIntent.data = it
            }
            intentExtras?.let {
                callingIntent.putExtras(it)
            }
            try {
                // Taking the trace and clearing it in one step means it is stopped at most once.
                screenTrace.getAndSet(null)?.stop()
            } catch (t: Throwable) {
            }
            startActivity(callingIntent)
            // Finishing removes the splash from the back stack, so pressing back in MainActivity
            // does not return here.
            finish()
        }
    }

    /** SplashPresenter.SplashView overriding functions */
    override fun startFinished() {
        // Calls openMainActivity, which only launches if the activity is currently resumed.
        mInitTaskFinished = true
        openMainActivity()
    }
}
