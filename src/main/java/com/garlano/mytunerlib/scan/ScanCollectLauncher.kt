package com.garlano.mytunerlib.scan

import com.garlano.mytunerlib.core.ErrorRecoveryFunction
import com.garlano.mytunerlib.scanner.ScanAggregator
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onEach

internal class ScanCollectLauncher(
    private val scanner: DeviceScanner,
    private val settings: ScanAggregator,
    private val delayMs: Long,
    private val channel: Channel<Any?>
) {

    // Forwards every scan result into the channel; errors go to the scan error handler.
    suspend operator fun invoke() {
        // collect {} drives onEach; catch comes after it, so failures from scanning or from
        // sending into the channel both reach the handler.
        scanner.scanFlow(settings, delayMs)
            .onEach(ChannelSender(channel))
            .catch(ErrorRecoveryFunction(ScanErrorHandler))
            .collect {}
    }

}
