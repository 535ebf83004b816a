package com.tordato.countryradios

import com.garlano.ituner.MyApplication
import com.tordato.countryradios.remoteconfig.CountryRadiosUIRemoteConfig

/** The app's application class: MyApplication with the UI settings of this app. */
class CountryRadiosApplication : MyApplication() {

    lateinit var uiRemoteConfig: CountryRadiosUIRemoteConfig

    override fun onCreate() {
        super.onCreate()
        app = this
        uiRemoteConfig = CountryRadiosUIRemoteConfig(this)
    }

    companion object {
        private lateinit var app: CountryRadiosApplication

        val instance: CountryRadiosApplication
            @JvmName("instance") get() = app

        @JvmStatic
        fun getInstance(): CountryRadiosApplication = app
    }
}
