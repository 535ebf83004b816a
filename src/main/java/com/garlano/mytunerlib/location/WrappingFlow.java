/*
 * A `Flow` that wraps each downstream collector in `CollectorWrapper` before collecting the
 * upstream flow, so every emission passes through the wrapper.
 */
package com.garlano.mytunerlib.location;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class WrappingFlow implements Flow {
    public final Flow upstream;

    public WrappingFlow(Flow upstream) {
        this.upstream = upstream;
    }

    @Override
    public final Object collect(FlowCollector collector, Continuation continuation) {
        Object object = this.upstream.collect(new CollectorWrapper(collector), continuation);
        // Passing the suspension marker back lets the caller suspend, and any other result counts
        // as completion and becomes `Unit`.
        if (object == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return object;
        }
        return Unit.INSTANCE;
    }
}
