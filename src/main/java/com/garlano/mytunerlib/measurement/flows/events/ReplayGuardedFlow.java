/*
 * Decorates an upstream flow so that each downstream collector is wrapped in a
 * ReplayGuardedCollector tied to the owning ReplaySharedFlowSource. Collection forwards the
 * suspension marker and otherwise ends with Unit.
 */
package com.garlano.mytunerlib.measurement.flows.events;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class ReplayGuardedFlow implements Flow {
    public final Flow upstream;
    public final ReplaySharedFlowSource owner;

    public ReplayGuardedFlow(Flow upstream, ReplaySharedFlowSource owner) {
        super();
        this.upstream = upstream;
        this.owner = owner;
    }

    @Override
    public final Object collect(FlowCollector collector, Continuation s) {
        // If upstream collection suspends, the marker goes back so the coroutine resumes later.
        // Any completed result is replaced with Unit.
        final Object output = this.upstream.collect(new ReplayGuardedCollector(collector, owner), s);
        if (output == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return output;
        } else {
            return Unit.INSTANCE;
        }
    }
}
