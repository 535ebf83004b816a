/*
 * Decorates an upstream flow, wrapping each downstream collector in a UnitReturningCollector. It
 * reports the suspension marker as is and any completed collection as Unit.
 */
package com.garlano.mytunerlib.measurement.flows;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class UnitReturningFlow implements Flow {
    public final Flow upstream;

    public UnitReturningFlow(Flow upstream) {
        super();
        this.upstream = upstream;
    }

    @Override
    public final Object collect(FlowCollector collector, Continuation $completion) {
        // The suspension marker has to be returned as is so the coroutine resumes correctly. Any
        // other outcome becomes Unit.
        final Object result = this.upstream.collect(new UnitReturningCollector(collector), $completion);
        if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return result;
        } else {
            return Unit.INSTANCE;
        }
    }
}
