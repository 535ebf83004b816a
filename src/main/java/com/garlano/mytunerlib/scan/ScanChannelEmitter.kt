/*
 * Bridges a scan into a flow collector: a child coroutine in the given scope fills the channel
 * while the caller drains that channel into the collector.
 */
package com.garlano.mytunerlib.scan

import com.garlano.mytunerlib.scanner.ScanAggregator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.launch

internal class ScanChannelEmitter(
    private val scope: CoroutineScope,
    private val scanner: DeviceScanner,
    private val collector: FlowCollector<Any?>,
    private val delayMs: Long,
    private val channel: Channel<Any?>,
    private val settings: ScanAggregator
) {

    suspend operator fun invoke() {
        // Launch before draining, because emitAll suspends the caller until the channel closes or
        // the scope is cancelled.
        scope.launch {
            ScanCollectLauncher(scanner, settings, delayMs, channel).invoke()
        }
        collector.emitAll(channel)
    }

}
