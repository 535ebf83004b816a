package com.garlano.mytunerlib.network.flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.MutableSharedFlow;

/**
 * Collects the upstream shared flow through a FilteringFlowCollector around the caller's
 * collector. A suspension marker passes through; anything else becomes Unit.
 */
public final class ProxySharedFlowG implements Flow {

    public final Flow upstream;

    public ProxySharedFlowG(MutableSharedFlow upstream) {
        this.upstream = upstream;
    }

    @Override
    public Object collect(FlowCollector collector, Continuation $completion) {
        Object tempRet = this.upstream.collect(new FilteringFlowCollector(collector), $completion);
        return tempRet == CoroutineSingletons.COROUTINE_SUSPENDED ? tempRet : Unit.INSTANCE;
    }
}
