package com.garlano.ituner.media.service2.dependencies.reachability

/** Whether the internet can be reached, not only whether there is a network. */
interface ReachabilityVerifier {
    /** The result of the last verify; false before the first one completes. */
    fun getLatestIsReachable(): Boolean

    /** Checks again and tells the listener the result, on a background thread. */
    fun verify(listener: ReachabilityListener?)
}

fun interface ReachabilityListener {
    fun onNetworkReachableChanged(isReachable: Boolean)
}
