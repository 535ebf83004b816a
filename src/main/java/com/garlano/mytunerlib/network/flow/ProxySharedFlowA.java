package com.garlano.mytunerlib.network.flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.MutableSharedFlow;

/**
 * Collects the upstream shared flow through a ProxySharedFlowACollector that wraps the caller's
 * collector, once per collect call.
 */
public final class ProxySharedFlowA implements Flow {

    public final Flow upstream;

    public ProxySharedFlowA(MutableSharedFlow upstream) {
        this.upstream = upstream;
    }

    @Override
    public Object collect(FlowCollector collector, Continuation $completion) {
        Object tempRet = this.upstream.collect(new ProxySharedFlowACollector(collector), $completion);
        // The suspension marker must pass through unchanged so that the caller suspends. Any other
        // result means collection finished, which maps to Unit.
        return tempRet == CoroutineSingletons.COROUTINE_SUSPENDED ? tempRet : Unit.INSTANCE;
    }
}
