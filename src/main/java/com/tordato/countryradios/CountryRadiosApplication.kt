package com.tordato.countryradios

import com.garlano.ituner.MyApplication

/** The app's application class: MyApplication with the UI settings of this app. */
class CountryRadiosApplication : MyApplication() {

    override fun onCreate() {
        super.onCreate()
        app = this
    }

    companion object {
        private lateinit var app: CountryRadiosApplication

        val instance: CountryRadiosApplication
            @JvmName("instance") get() = app

        @JvmStatic
        fun getInstance(): CountryRadiosApplication = app
    }
}
