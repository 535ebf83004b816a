package com.garlano.mytunerlib.network.flow

import com.garlano.mytunerlib.connectivity.GenericEvent
import kotlinx.coroutines.flow.FlowCollector

/**
 * A [FlowCollector] that forwards only [GenericEvent] values downstream and drops everything else.
 */
class FilteringFlowCollector(
    val downstream: FlowCollector<Any?>
) : FlowCollector<Any?> {
    /**
     * Anything that is not a GenericEvent, null included, is dropped right away. Only matching
     * values wait on the downstream collector.
     */
    override suspend fun emit(value: Any?) {
        if (value is GenericEvent) {
            downstream.emit(value)
        }
    }
}
