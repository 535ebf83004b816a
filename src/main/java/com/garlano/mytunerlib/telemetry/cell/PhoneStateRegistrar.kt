package com.garlano.mytunerlib.telemetry.cell

import android.telephony.PhoneStateListener
import com.garlano.mytunerlib.coroutines.ChannelAwaitClose
import com.garlano.mytunerlib.measurement.TelephonyCellInfoSource
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.withContext

/** Registers a PhoneStateListener for cell info changes and awaits close. */
class PhoneStateRegistrar
    constructor(
        private val provider: NetworkInfoProvider,
    ) {
        suspend operator fun invoke(producerScope: ProducerScope<Any?>) {
            // The listener is created on the provider's handler thread
            val listener =
                withContext(provider.handlerContext.value) {
                    CellInfoListener(producerScope)
                }
            try {
                with(provider.telephonyProvider as TelephonyCellInfoSource) {
                    // If telephonyManager is null, nothing is registered, but the producer still
                    // suspends until the scope is closed.
                    telephonyManager?.listen(listener, PhoneStateListener.LISTEN_CELL_INFO)
                }
            } catch (t: Throwable) {
                // Closing with the error instead of rethrowing lets awaitClose still run, so
                // ListenerRemoval always gets the listener.
                producerScope.close(t)
            }
            // Suspends until the producer scope closes
            ChannelAwaitClose.awaitClose(producerScope, ListenerRemoval(provider, listener))
        }
    }
