package com.garlano.ituner

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.content.Context
import android.net.ConnectivityManager
import androidx.work.Configuration
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.garlano.coreprovider.billing.BillingModule
import com.garlano.coreprovider.billing.BillingModuleImpl
import com.garlano.coreprovider.consent.AdsConsent
import com.garlano.coreprovider.consent.GoogleAdsConsent
import com.garlano.ituner.analytics2.AnalyticsManager2
import com.garlano.ituner.analytics2.FacebookGoalEvents
import com.garlano.ituner.application.AppSettingsManager
import com.garlano.ituner.repositories.hometabs.HomeTabsRepository
import com.garlano.ituner.usagetracker.AppUsageTrackerModule
import com.garlano.ituner.usagetracker.AppUsageTrackerModuleImpl
import com.garlano.ituner.usagetracker.AppUsageTrackerSessionUtils
import com.garlano.ituner.utils.Utils
import com.garlano.ituner.workers.APISyncWorker
import com.garlano.mytuner.dataprovider.db.greendao.DaoMaster
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.db.objects.SettingsStore
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.squareup.picasso.Picasso
import com.tordato.topsmenu.data.TopsMenuConsentListener
import com.tordato.topsmenu.data.TopsMenuResource
import emisoras.dominicanas.online.radio.R
import java.util.UUID
import timber.log.Timber

/**
 * The application base that the app's code reaches through [getInstance] / [instance]. It builds
 * the app-wide modules once, at process start.
 */
abstract class MyApplication : Application(), Configuration.Provider {
    val analyticsManager: AnalyticsManager2 by lazy { AnalyticsManager2(this) }

    val facebookGoalEvents: FacebookGoalEvents by lazy { FacebookGoalEvents(this) }

    val appUsageTrackerModule: AppUsageTrackerModule by lazy { AppUsageTrackerModuleImpl(this) }

    val versionName: String get() = packageManager.getPackageInfo(packageName, 0).versionName.orEmpty()

    override val workManagerConfiguration: Configuration get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        app = this
        if (Timber.treeCount == 0) Timber.plant(Timber.DebugTree())
        // Set here rather than by Picasso's own provider, which not every host creates before use.
        runCatching { Picasso.setSingletonInstance(Picasso.Builder(this).build()) }
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(this, R.xml.remote_config_defaults)
        // Sessions and play time follow the app's foreground: from its first started activity to its last stop
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            var started = 0
            override fun onActivityStarted(activity: Activity) {
                if (started++ == 0) AppUsageTrackerSessionUtils.onSessionStarted(appUsageTrackerModule)
            }
            override fun onActivityStopped(activity: Activity) {
                if (--started == 0) AppUsageTrackerSessionUtils.onSessionStopped(appUsageTrackerModule)
            }
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
            override fun onActivityResumed(activity: Activity) = Unit
            override fun onActivityPaused(activity: Activity) = Unit
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
            override fun onActivityDestroyed(activity: Activity) = Unit
        })
        if (!appUsageTrackerModule.hasSetFirstSessionProperties()) {
            appUsageTrackerModule.setFirstSessionProperties(Utils.getCurrentTimeInSeconds(), versionName)
        }
        // The API sync runs in the background, at most so often (APISyncWorker's own checks)
        WorkManager.getInstance(this).enqueueUniqueWork(
            "APISyncWorker", ExistingWorkPolicy.KEEP,
            OneTimeWorkRequestBuilder<APISyncWorker>()
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()).build()
        )
    }
    companion object {
        private lateinit var app: MyApplication
        val instance: MyApplication
            @JvmName("instance") get() = app
        @JvmStatic
        fun getInstance(): MyApplication = app
    }

    // the store purchases (pro upgrade), connected on first use
    val billingModule: BillingModule by lazy { BillingModuleImpl(this, listOf(AppSettingsManager.PRO_UPGRADE)) }
    // the consent module (UMP: Amazon's init sets the Google CMP flavour for it); TopsMenu
    // follows its answers
    val adsConsent: AdsConsent by lazy {
        GoogleAdsConsent(this).apply { addCmpListener(TopsMenuConsentListener(TopsMenuResource(this@MyApplication), this)) }
    }
    // content database, home tabs, device id and network state
    val daoSession: DaoSession by lazy { DaoMaster.newSession(this, "mytuner.db") }

    val homeTabsRepository: HomeTabsRepository by lazy { HomeTabsRepository(daoSession) }

    fun greenDaoSession(): DaoSession = daoSession

    /** This install's id, made on first use; the API's device registration sends it. */
    fun deviceId(): String = SettingsStore.getString(daoSession, "setting_key.device_id")
        ?: UUID.randomUUID().toString().also { SettingsStore.setString(daoSession, "setting_key.device_id", it) }

    @Suppress("DEPRECATION")
    fun isNetworkAvailable(): Boolean =
        (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true

    // the suggestions notification was shown
    fun onSuggestionsNotificationShown() = analyticsManager.shownSuggestionsNotification()
}
