// Stand-in for the cyleren SDK's launcher, which is not served: starts the SDK for the host and keeps
// its start record in the SDK's settings (UpgradeHelper, InitGate: the host's shrunk helpers for it).
package com.cyleren

import android.app.Application
import android.content.Context
import androidx.core.os.UserManagerCompat

object SdkLauncher {
    private var startedFor: Application? = null

    /** Starts the SDK with the host's key: binds the container, records the start, listens to the phone state. */
    @JvmStatic fun start(application: Application, key: String) {
        val container = AppHolder.container
        container.initialize(application)
        container.settingsRepository.prefs.edit().putString("key", key).putBoolean("started", true).apply()
        container.phoneStateListener.startListening()
        startedFor = application
    }

    internal val isRunning get() = startedFor != null && startedFor === AppHolder.container.applicationServices
}

object UpgradeHelper {
    val state: Application? get() = AppHolder.container.applicationServices

    /** Whether the SDK had been started (true) or stopped (false); null if never, or not known yet. */
    fun readFlag(): Boolean? = state?.let { settings(it) }?.takeIf { it.contains("started") }?.getBoolean("started", false)

    fun needsRetry(context: Context) = settings(context).getBoolean("pending", false)

    fun markPending(context: Context) = settings(context).edit().putBoolean("pending", true).apply()
}

object InitGate {
    val shouldStart get() = !SdkLauncher.isRunning

    fun isReady(context: Context) = UserManagerCompat.isUserUnlocked(context)

    fun init(context: Context) = settings(context).edit().remove("pending").apply()
}

private fun settings(context: Context) =
    AppHolder.container.run { initialize(context.applicationContext as Application); settingsRepository.prefs }
