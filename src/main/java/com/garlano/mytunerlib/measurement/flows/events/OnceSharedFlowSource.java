/*
 * Builds the two MediaSourceSet flows for a NetworkStateMonitor and keeps an AtomicBoolean for the
 * flows it creates. The scheduled flow repeats a OnceSharedProducer every intervalMillis. The
 * immediate flow exposes the monitor's events through ProxySharedFlowA when enabledCheck passes.
 * It is always wrapped in GuardedFlow, whose collectors receive this source and so its flag. Each
 * flow is gated by LocationTimeUtils.isEnabled on its own setting.
 */
package com.garlano.mytunerlib.measurement.flows.events;

import com.garlano.mytunerlib.core.FlowBuilders;
import com.garlano.mytunerlib.core.MediaSourceSet;
import com.garlano.mytunerlib.mutex.LocationTimeUtils;
import com.garlano.mytunerlib.network.flow.ProxySharedFlowA;
import com.garlano.mytunerlib.network.flow.NetworkStateMonitor;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.EmptyFlow;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.MutableSharedFlow;

public final class OnceSharedFlowSource implements MediaSourceSet {
    public final long startMillis;
    public final long intervalMillis;
    public final NetworkStateMonitor source;
    /**
     * Starts false and this class only creates it. It can be reached by the producer and
     * collectors that are given this instance.
     */
    public final AtomicBoolean emitted;

    public OnceSharedFlowSource(
                                  long startMillis,
                                  long intervalMillis,
                                  NetworkStateMonitor source) {
        
        this.startMillis = startMillis;
        this.intervalMillis = intervalMillis;
        this.source = source;
        this.emitted = new AtomicBoolean(false);
    }

    @Override
    public final Flow flowIfDue() {
        // Checks intervalMillis; flowIfEnabled checks startMillis instead.
        return LocationTimeUtils.isEnabled(intervalMillis) ? createTimedFlow() : EmptyFlow.INSTANCE;
    }

    @Override
    public final Flow flowIfEnabled() {
        return LocationTimeUtils.isEnabled(startMillis) ? createOnceFlow() : EmptyFlow.INSTANCE;
    }

    public final Flow createTimedFlow() {
        // The producer gets this source as its owner and starts with no continuation. Each call
        // builds an independent producer.
        final OnceSharedProducer onceProducer = new OnceSharedProducer(OnceSharedFlowSource.this, (Continuation) null);
        return FlowBuilders.periodicFlow(intervalMillis, onceProducer);
    }

    public final Flow createOnceFlow() {
        Flow returnedFlow = EmptyFlow.INSTANCE;
        // The enabled check runs when the flow is built, so its result is fixed for the returned
        // flow.
        if ((Boolean) source.enabledCheck.invoke()) {
            MutableSharedFlow flow = source.events;
            returnedFlow = new ProxySharedFlowA(flow);
        }
        // The GuardedFlow wrapper is applied even to EmptyFlow, so collectors are always tied to
        // this source.
        return new GuardedFlow(returnedFlow, OnceSharedFlowSource.this);
    }

    @Override
    public final long getIntervalMillis() {
        return intervalMillis;
    }

    @Override
    public final long getStartMillis() {
        return startMillis;
    }
}
