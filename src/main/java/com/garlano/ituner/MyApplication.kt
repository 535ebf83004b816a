package com.garlano.ituner

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import com.garlano.ituner.repositories.hometabs.HomeTabsRepository
import com.garlano.mytuner.dataprovider.db.greendao.DaoMaster
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.db.objects.SettingsStore
import java.util.UUID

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

    // issue 3: content database, home tabs, device id and network state
    val daoSession: DaoSession by lazy { DaoMaster.newSession(this, "mytuner.db") }

    val homeTabsRepository: HomeTabsRepository by lazy { HomeTabsRepository(daoSession) }

    fun greenDaoSession(): DaoSession = daoSession

    /** This install's id, made on first use; the API's device registration sends it. */
    fun deviceId(): String = SettingsStore.getString(daoSession, "setting_key.device_id")
        ?: UUID.randomUUID().toString().also { SettingsStore.setString(daoSession, "setting_key.device_id", it) }

    @Suppress("DEPRECATION")
    fun isNetworkAvailable(): Boolean =
        (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true
}
