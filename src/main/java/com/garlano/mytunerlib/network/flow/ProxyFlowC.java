package com.garlano.mytunerlib.network.flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

/**
 * Collects upstream through a ProxyFlowCCollector around the caller's collector. A suspension
 * marker passes through; anything else becomes Unit.
 */
public final class ProxyFlowC implements Flow {

    public final Flow upstream;

    public ProxyFlowC(Flow upstream) {
        this.upstream = upstream;
    }

    @Override
    public Object collect(FlowCollector collector, Continuation $completion) {
        Object tempRet = this.upstream.collect(new ProxyFlowCCollector(collector), $completion);
        return tempRet == CoroutineSingletons.COROUTINE_SUSPENDED ? tempRet : Unit.INSTANCE;
    }
}
