/*
 * A suspend block for flow builders that runs TimeoutCollectorBlock inside a new coroutineScope.
 * It hands TimeoutCollectorBlock the value-producing block, the target collector and the timeout
 * in milliseconds.
 */
package com.garlano.mytunerlib.flow

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.FlowCollector

internal class TimedFlowCollector<T>(
    private val block: () -> T,
    private val timeoutMillis: Long
) : suspend (FlowCollector<T>) -> Unit {

    override suspend fun invoke(collectorScope: FlowCollector<T>) {
        coroutineScope(
            TimeoutCollectorBlock(
                block = block,
                flowCollector = collectorScope,
                timeoutMillis = timeoutMillis
            )
        )
    }
}
