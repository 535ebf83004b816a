package com.garlano.ituner

import android.app.Application
import com.garlano.ituner.analytics2.AnalyticsManager2
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import emisoras.dominicanas.online.radio.R
import timber.log.Timber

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
}
