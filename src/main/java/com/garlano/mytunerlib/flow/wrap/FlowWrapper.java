/*
 * Wraps another Flow and routes each collection through a ForwardingCollector built around the
 * downstream collector.
 */
package com.garlano.mytunerlib.flow.wrap;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class FlowWrapper implements Flow {

    public final Flow upstream;

    public FlowWrapper(Flow flow) {
        upstream = flow;
    }

    @Override
    public final Object collect(FlowCollector flowCollector, Continuation continuation) {
        Object result = upstream.collect(new ForwardingCollector(flowCollector), continuation);

        // A suspended upstream must pass the marker back unchanged so the caller suspends as well.
        // Any other result is reported as Unit, and the upstream's own return value is dropped.
        if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return result;
        }
        return Unit.INSTANCE;
    }
}
