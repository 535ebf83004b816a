package com.garlano.ituner

import android.app.Application
import com.garlano.coreprovider.billing.BillingModule
import com.garlano.coreprovider.billing.BillingModuleImpl
import com.garlano.ituner.application.AppSettingsManager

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

    // issue 20: the store purchases (pro upgrade), connected on first use
    val billingModule: BillingModule by lazy { BillingModuleImpl(this, listOf(AppSettingsManager.PRO_UPGRADE)) }
}
