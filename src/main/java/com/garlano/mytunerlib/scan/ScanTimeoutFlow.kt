/*
 * Caps a channel-based scan at timeoutMs: the emitter runs inside withTimeoutOrNull, so on expiry
 * both its producer and the draining are cancelled and collect returns normally.
 */
package com.garlano.mytunerlib.scan

import com.garlano.mytunerlib.scanner.ScanAggregator
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withTimeoutOrNull

internal class ScanTimeoutFlow(
    private val timeoutMs: Long,
    private val scanner: DeviceScanner,
    private val settings: ScanAggregator,
    private val interval: Long
) {

    // Relays scan results through a buffered channel until the timeout expires.
    suspend fun collect(collector: FlowCollector<Any?>) {
        // BUFFERED lets the producer run ahead of a slow collector before it suspends.
        val channel = Channel<Any?>(Channel.BUFFERED)
        withTimeoutOrNull(timeoutMs) {
            ScanChannelEmitter(this, scanner, collector, interval, channel, settings).invoke()
        }
    }

}
