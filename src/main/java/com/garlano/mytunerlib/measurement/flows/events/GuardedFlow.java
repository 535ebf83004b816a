/*
 * Decorates an upstream flow so that every downstream collector is wrapped in a GuardedCollector
 * tied to the owning OnceSharedFlowSource. Collection returns the suspension marker unchanged and
 * Unit once it finishes.
 */
package com.garlano.mytunerlib.measurement.flows.events;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class GuardedFlow implements Flow {
    public final Flow upstream;
    public final OnceSharedFlowSource owner;

    public GuardedFlow(Flow upstream, OnceSharedFlowSource owner) {
        super();
        this.upstream = upstream;
        this.owner = owner;
    }

    @Override
    public final Object collect(FlowCollector collector, Continuation $completion) {
        // Passing COROUTINE_SUSPENDED through keeps the caller suspended until the upstream
        // resumes it. A finished collection always reports Unit.
        final Object result = this.upstream.collect(new GuardedCollector(collector, owner), $completion);
        if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return result;
        } else {
            return Unit.INSTANCE;
        }
    }
}
