// Stand-in for the MibeFen engine's block listener (see com.mibefen.sdk.engine.MibeFen).
package com.mibefen.sdk.engine.listeners

import com.mibefen.sdk.engine.AdBlockReason
import com.mibefen.sdk.engine.adformat.AdFormat

fun interface AHListener {
    fun onAdBlocked(value: Any?, adUnitId: String?, adFormat: AdFormat?, blockReasons: Array<AdBlockReason>?)
}
