package com.garlano.mytunerlib.telemetry.cell

import com.garlano.mytunerlib.coroutines.ChannelAwaitClose
import com.garlano.mytunerlib.measurement.TelephonyCellInfoSource
import com.garlano.mytunerlib.measurement.flows.events.CallbackWrapper
import kotlinx.coroutines.channels.ProducerScope

/** Registers a cell info callback that sends into the producer scope and awaits close. */
class CallbackRegistrationProducer
    constructor(
        private val provider: NetworkInfoProvider,
    ) {
        suspend operator fun invoke(producerScope: ProducerScope<Any?>) {
            // The same wrapper instance goes to the removal step, so the callback that was
            // registered is the one that gets unregistered.
            val cb = CallbackWrapper(CellInfoSender(producerScope))
            try {
                with(provider.telephonyProvider as TelephonyCellInfoSource) {
                    requestCellInfoUpdate(provider.executor, cb)
                }
            } catch (t: Throwable) {
                // A failure closes the channel with the error instead of throwing, so awaitClose
                // still runs and still performs the removal.
                producerScope.close(t)
            }
            // Suspends until the producer scope closes
            ChannelAwaitClose.awaitClose(producerScope, CallbackRemoval(provider, cb))
        }
    }
