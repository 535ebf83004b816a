/*
 * Wraps the system ConnectivityManager behind ConnectivityGateway, so callers can query networks,
 * read transport types and register or unregister network callbacks. Every method tolerates a
 * missing manager by returning null or an empty list, or by doing nothing.
 */
package com.garlano.mytunerlib.connectivity

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.NetworkRequest
import com.garlano.mytunerlib.core.flow.mutex.gateway.ConnectivityGateway
import com.garlano.mytunerlib.network.flow.NetworkCallbackHolder

class ConnectivityHelper(
    context: Context
) : ConnectivityGateway {

    /**
     * Looked up once from the application context. Any failure or a service of the wrong type
     * leaves this null, which every method below checks.
     */
    private val connectivityManager = runCatching {
        context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    }.getOrNull()

    override fun getTransportStatus(network: Network?): TransportStatus? {
        if (network == null || connectivityManager == null) return null
        val capabilities: NetworkCapabilities? = connectivityManager.getNetworkCapabilities(network)
        // A null capabilities result yields null, not a status with all flags false. Each flag
        // counts as false if its own check throws.
        return capabilities?.let {
            TransportStatus(
                wifi = runCatching { it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) }.getOrNull() == true,
                cellular = runCatching { it.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) }.getOrNull() == true,
                vpn = runCatching { it.hasTransport(NetworkCapabilities.TRANSPORT_VPN) }.getOrNull() == true
            )
        }
    }

    override fun registerCallback(request: NetworkRequest, callbackHolder: NetworkCallbackHolder) {
        connectivityManager?.registerNetworkCallback(request, callbackHolder.callback)
    }

    override fun unregisterCallback(callbackHolder: NetworkCallbackHolder) {
        connectivityManager?.unregisterNetworkCallback(callbackHolder.callback)
    }

    override fun getNetworkInfo(network: Network?): NetworkInfo? {
        if (network == null) return null
        return connectivityManager?.getNetworkInfo(network)
    }

    override fun getAllNetworks(): List<Network> {
        // Null entries in allNetworks are dropped, and a null manager gives an empty list.
        return connectivityManager?.allNetworks?.filterNotNull().orEmpty()
    }

    override fun getActiveNetwork(): Network? {
        return connectivityManager?.activeNetwork
    }

}
