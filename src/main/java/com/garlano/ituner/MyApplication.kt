package com.garlano.ituner

import android.app.Application
import com.garlano.coreprovider.consent.AdsConsent
import com.garlano.coreprovider.consent.GoogleAdsConsent
import com.tordato.topsmenu.data.TopsMenuConsentListener
import com.tordato.topsmenu.data.TopsMenuResource

/**
 * The application base that the app's code reaches through [getInstance] / [instance]. It builds
 * the app-wide modules once, at process start.
 */
abstract class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        app = this
    }

    companion object {
        private lateinit var app: MyApplication

        val instance: MyApplication
            @JvmName("instance") get() = app

        @JvmStatic
        fun getInstance(): MyApplication = app
    }

    // issue 19: the consent module (UMP: Amazon's init sets the Google CMP flavour for it); TopsMenu
    // follows its answers
    val adsConsent: AdsConsent by lazy {
        GoogleAdsConsent(this).apply { addCmpListener(TopsMenuConsentListener(TopsMenuResource(this@MyApplication), this)) }
    }
}
