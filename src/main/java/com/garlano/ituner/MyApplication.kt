package com.garlano.ituner

import android.app.Application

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
}
