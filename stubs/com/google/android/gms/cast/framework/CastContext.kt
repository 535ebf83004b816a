// Stand-in for play-services-cast-framework (CastContext, SessionManager, CastSession, options and
// cast states): the cast framework, with no device discovery. A test connects a session as the
// cast dialog would (SessionManager.connect) and ends it; each change reaches the state listeners.
package com.google.android.gms.cast.framework

import android.content.Context
import android.content.pm.PackageManager
import com.google.android.gms.cast.framework.media.RemoteMediaClient

object CastState {
    const val NO_DEVICES_AVAILABLE = 1
    const val NOT_CONNECTED = 2
    const val CONNECTING = 3
    const val CONNECTED = 4
}

fun interface CastStateListener {
    fun onCastStateChanged(newState: Int)
}

abstract class SessionProvider

interface OptionsProvider {
    fun getCastOptions(context: Context): CastOptions
    fun getAdditionalSessionProviders(context: Context): List<SessionProvider>?
}

class CastOptions private constructor(val receiverApplicationId: String) {
    class Builder {
        private var id = ""
        fun setReceiverApplicationId(id: String) = apply { this.id = id }
        fun build() = CastOptions(id)
    }
}

class CastSession internal constructor(val deviceName: String) {
    val remoteMediaClient = RemoteMediaClient()
}

class SessionManager internal constructor(private val context: CastContext) {
    var currentCastSession: CastSession? = null
        private set

    /** A device picked in the cast dialog: its session starts. */
    fun connect(deviceName: String): CastSession = CastSession(deviceName).also {
        currentCastSession = it
        // The state jumps straight to CONNECTED; the real framework passes through CONNECTING
        // first.
        context.setState(CastState.CONNECTED)
    }

    fun endCurrentSession(stopCasting: Boolean) {
        val session = currentCastSession ?: return
        if (stopCasting) session.remoteMediaClient.stop()
        currentCastSession = null
        context.setState(CastState.NOT_CONNECTED)
    }
}

class CastContext private constructor(private val app: Context, val castOptions: CastOptions) {
    val sessionManager = SessionManager(this)
    /**
     * Starts as NOT_CONNECTED and never becomes NO_DEVICES_AVAILABLE here, since there is no
     * discovery; the real state follows the devices found on the network.
     */
    var castState = CastState.NOT_CONNECTED
        private set
    private val listeners = mutableListOf<CastStateListener>()

    fun addCastStateListener(listener: CastStateListener) {
        listeners += listener
    }

    fun removeCastStateListener(listener: CastStateListener) {
        listeners -= listener
    }

    internal fun setState(state: Int) {
        castState = state
        listeners.toList().forEach { it.onCastStateChanged(state) }
    }

    companion object {
        const val OPTIONS_PROVIDER_KEY = "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME"
        private var instance: CastContext? = null

        /** The framework of this application, set up by the options provider its manifest names. */
        @JvmStatic
        fun getSharedInstance(context: Context): CastContext {
            val app = context.applicationContext
            instance?.takeIf { it.app === app }?.let { return it }
            val info = app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA)
            val provider = info.metaData?.getString(OPTIONS_PROVIDER_KEY)
                ?: throw IllegalStateException("The manifest names no $OPTIONS_PROVIDER_KEY")
            // Only getCastOptions is asked; the provider's additional session providers are
            // ignored here, unlike the real framework.
            val options = (Class.forName(provider).getDeclaredConstructor().newInstance() as OptionsProvider).getCastOptions(app)
            return CastContext(app, options).also { instance = it }
        }
    }
}
