package com.garlano.ituner

import android.app.Application
import com.garlano.ituner.analytics2.AnalyticsManager2
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import emisoras.dominicanas.online.radio.R
import timber.log.Timber
import com.garlano.coreprovider.consent.AdsConsent
import com.garlano.coreprovider.consent.GoogleAdsConsent
import com.garlano.coreprovider.billing.BillingModule
import com.garlano.coreprovider.billing.BillingModuleImpl
import com.garlano.ituner.application.AppSettingsManager

abstract class MyApplication : Application() {
    val analyticsManager: AnalyticsManager2 by lazy { AnalyticsManager2(this) }
    override fun onCreate() {
        super.onCreate()
        app = this
        if (Timber.treeCount == 0) Timber.plant(Timber.DebugTree())
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(this, R.xml.remote_config_defaults)
    }
    companion object {
        private lateinit var app: MyApplication
        val instance: MyApplication
            @JvmName("instance") get() = app
        @JvmStatic
        fun getInstance(): MyApplication = app
    }

    // issue 19: the consent module (UMP: Amazon's init sets the Google CMP flavour for it)
    val adsConsent: AdsConsent by lazy { GoogleAdsConsent(this) }
    // issue 20: the store purchases (pro upgrade), connected on first use
    val billingModule: BillingModule by lazy { BillingModuleImpl(this, listOf(AppSettingsManager.PRO_UPGRADE)) }
}
