/*
 * Reports device connectivity in two ways: cold flows of per-transport availability signals, and
 * one-shot snapshots of the current state. observeNetwork wraps a
 * ConnectivityManager.NetworkCallback in a callbackFlow that sends the given factory value when a
 * matching network appears and the filter value when it is lost, and cellularFlow, vpnFlow and
 * wifiFlow build such flows for cellular, VPN and Wi-Fi requests. getConnectivityState and
 * buildWifiEvent query the system directly, choosing by SDK level between older interface or
 * NetworkInfo scans and the active-network route. System access goes through networkSource cast to
 * ConnectivityHelper, and several calls catch failures, log them through ErrorLogger and treat
 * them as null or false.
 */
package com.garlano.mytunerlib.network.flow

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiManager
import android.os.Build
import com.garlano.mytunerlib.codec.StringCodec
import com.garlano.mytunerlib.connectivity.GenericEvent
import com.garlano.mytunerlib.connectivity.flow.EventFactory
import com.garlano.mytunerlib.connectivity.flow.VpnEventFactory
import com.garlano.mytunerlib.connectivity.flow.factory.CellularEventFilter
import com.garlano.mytunerlib.connectivity.flow.factory.WifiEventFactory
import com.garlano.mytunerlib.connectivity.flow.factory.transport.CellularEventFactory
import com.garlano.mytunerlib.connectivity.ConnectivityHelper
import com.garlano.mytunerlib.connectivity.flow.factory.transport.EventFilter
import com.garlano.mytunerlib.connectivity.TransportStatus
import com.garlano.mytunerlib.connectivity.flow.factory.transport.VpnEventFilter
import com.garlano.mytunerlib.connectivity.flow.gateway.system.ConnectivityGateway
import com.garlano.mytunerlib.model.ConnectedState
import com.garlano.mytunerlib.model.DisconnectedState
import com.garlano.mytunerlib.s.HardwareModel
import com.garlano.mytunerlib.s.PushPlatform
import com.garlano.mytunerlib.model.UnknownState
import com.garlano.mytunerlib.s.c.WebPushSubscription
import com.garlano.mytunerlib.service.startup.config.NetworkMonitor
import com.garlano.mytunerlib.util.DateFormatter
import com.garlano.mytunerlib.util.ErrorLogger
import java.net.NetworkInterface
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.emptyFlow

/**
 * featureEnabled and wifiEnabledProvider are read at call time, so changing them affects later
 * calls but not flows already built, while hideBssid is fixed for the instance.
 */
class NetworkStateMonitor(
    val context: Context,
    val featureEnabled: () -> Boolean,
    val wifiEnabledProvider: () -> Boolean,
    val networkSource: ConnectivityGateway,
    val hideBssid: Boolean
) : NetworkMonitor {

    /**
     * Resolved once on first use; a thrown error or a service that is not a WifiManager leaves it
     * null, which makes buildWifiEvent return null.
     */
    val wifiManager by lazy {
        try {
            context.getSystemService(Context.WIFI_SERVICE) as? WifiManager
        } catch (e: Throwable) {
            null
        }
    }

    val started = AtomicBoolean(false)

    /**
     * Both checks re-read SDK_INT on each call: the first is true from API 21, the second from API
     * 29.
     */
    val apiLevelCheck: () -> Boolean = { Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP }
    val isAndroidQ: () -> Boolean = { Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q }

    val events = MutableSharedFlow<Any?>(replay = 0)

    // Each flow skips its first emission.
    fun cellularFlow() = CellularEventFlow(
        observeNetwork(
            NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build(),
            CellularEventFactory,
            CellularEventFilter
        ).drop(1)
    )

    /**
     * A default NetworkRequest.Builder requires NET_CAPABILITY_NOT_VPN, so removing it is what
     * lets VPN networks match this request at all.
     */
    fun vpnFlow() = VpnEventFlow(
        observeNetwork(
            NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_VPN)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build(),
            VpnEventFactory,
            VpnEventFilter
        ).drop(1)
    )

    /**
     * Unlike the other two flows, the lost signal here is the GenericEvent value itself rather
     * than a dedicated filter.
     */
    fun wifiFlow() = WifiEventFlow(
        observeNetwork(
            NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build(),
            WifiEventFactory,
            GenericEvent
        ).drop(1)
    )

    // One-shot check of the current state
    fun getConnectivityState(): PushPlatform {
        // Below Q the answer is only true or null: an up interface whose name contains one of the
        // three decoded substrings gives true, and no match gives null, so older devices report
        // Connected or Unknown but never Disconnected.
        val isConnected = if (!isAndroidQ()) {
            // A failing or null interface enumeration is caught and scanned as an empty list,
            // which ends in UnknownState.
            val networkInterfaces = runCatching {
                Collections.list(NetworkInterface.getNetworkInterfaces())
            }.getOrElse { emptyList() }
            val matched = if (networkInterfaces.any { networkInterface ->
                    return@any (networkInterface.isUp && (networkInterface.name.contains(StringCodec.decode("radio_app_list")) || networkInterface.name.contains(StringCodec.decode("radio_app_list_detail")) || networkInterface.name.contains(StringCodec.decode("radio_app_list_id"))))
                }) true else false
            if (matched) true else null
        } else {
            // From Q on, a missing transport status counts as false, so this path yields Connected
            // or Disconnected but never Unknown.
            getActiveNetworkInfo()?.cellular ?: false
        }

        // The nullable Boolean picks the state: true gives ConnectedState, false DisconnectedState
        // and null UnknownState.
        return when (isConnected) {
            true -> ConnectedState
            false -> DisconnectedState
            else -> UnknownState
        }
    }

    fun getActiveNetworkInfo(): TransportStatus? {
        val connectivity = networkSource as ConnectivityHelper
        // From API 21 the system's active network is used as is; otherwise the branch below falls
        // back to null or to a scan of all networks.
        val activeNetwork = if (apiLevelCheck()) {
            connectivity.activeNetwork
        } else {
            if (!isAndroidQ()) {
                null
            } else {
                // Takes the first network whose NetworkInfo says connected; an exception for one
                // network is logged and counted as not connected, so the search moves on to the
                // next.
                connectivity.allNetworks.firstOrNull { network ->
                    runCatching { connectivity.getNetworkInfo(network)?.isConnected == true }
                        .getOrElse {
                            ErrorLogger.log(it)
                            null
                        } == true
                }
            }
        }
        return connectivity.getTransportStatus(activeNetwork)
    }

    fun buildWifiEvent(
        hardwareModel: HardwareModel,
    ): WebPushSubscription? {
        // A disabled provider short-circuits before any system call is made.
        if (!wifiEnabledProvider()) return null

        // From Q the active network's wifi flag decides; earlier versions scan all NetworkInfo
        // entries for a connected TYPE_WIFI one.
        val isConnected = if (isAndroidQ()) {
            getActiveNetworkInfo()?.wifi == true
        } else {
            isTransportConnected(ConnectivityManager.TYPE_WIFI)
        }
        if (!isConnected) return null

        // A failing connectionInfo read is logged and, like a null WifiManager or null info, makes
        // the method return null.
        val info = runCatching { wifiManager?.connectionInfo }
            .getOrElse {
                ErrorLogger.log(it)
                null
            } ?: return null

        // The clock is read twice, so updatedAt and createdAt can differ by a few milliseconds;
        // lastUpdatedAt is formatted from the same value as createdAt.
        val now = System.currentTimeMillis()
        val timestamp = System.currentTimeMillis()
        // With hideBssid set the BSSID is dropped while the SSID is still passed on.
        val wifi = if (!hideBssid) info.bssid else null
        val network = info.ssid

        // listenerId, subscriptionId and isConsentDone are constants; only the times, network
        // names and hardwareModel vary between calls.
        return WebPushSubscription(
            listenerId = 0,
            subscriptionId = "preference_changed",
            createdAt = timestamp,
            wifi = wifi,
            network = network,
            updatedAt = now,
            lastUpdatedAt = DateFormatter.format(timestamp),
            isConsentDone = false,
            hardwareModel = hardwareModel
            )
    }

    // Flow implementation for specific network callbacks
    fun observeNetwork(
        request: NetworkRequest,
        eventFactory: EventFactory,
        eventFilter: EventFilter,
    ): Flow<Any?> = if (isAndroidQ() && featureEnabled.invoke()) {
        // Registration happens when a collector starts, and awaitClose keeps the callback
        // registered until that collector is cancelled, then unregisters it.
        callbackFlow {
            val connectivityManager = (networkSource as ConnectivityHelper).connectivityManager
            val callback = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    // trySend does not suspend the callback thread; if the channel buffer is full
                    // the signal is dropped.
                    trySend(eventFactory)
                }

                override fun onLost(network: Network) {
                    trySend(eventFilter)
                }
            }
            // Android reports networks that already match through onAvailable right after
            // registration, which is what the public flows' drop(1) discards; if none matches, the
            // dropped value is the first real change instead. A null manager registers nothing and
            // the flow stays open without emitting.
            connectivityManager?.registerNetworkCallback(request, callback)
            awaitClose { connectivityManager?.unregisterNetworkCallback(callback) }
        }
    } else {
        // Below Q, or with the feature off when the flow is built, the flow completes at once
        // without emitting.
        emptyFlow()
    }

    /**
     * Any failure, including a null manager or a failed cast, ends as false, and the failure is
     * logged when it is an exception.
     */
    fun isTransportConnected(transport: Int): Boolean {
        return runCatching {
            ((networkSource as ConnectivityHelper).connectivityManager
                ?.allNetworkInfo
                ?.filterNotNull() ?: emptyList())
                .toList()
                .any { it.isConnected && it.type == transport }
        }.getOrElse {
            ErrorLogger.log(it)
            null
        } == true
    }
}
