/*
 * Builds the two MediaSourceSet flows for a NetworkStateMonitor. The scheduled flow repeats a
 * SharedFlowProducer every intervalMillis when LocationTimeUtils.isEnabled accepts that interval.
 * The immediate flow exposes the monitor's MutableSharedFlow of events through ProxySharedFlowE,
 * but only if the monitor's enabledCheck passes. It is then wrapped in UnitReturningFlow.
 */
package com.garlano.mytunerlib.measurement.flows;

import com.garlano.mytunerlib.core.FlowBuilders;
import com.garlano.mytunerlib.core.MediaSourceSet;
import com.garlano.mytunerlib.mutex.LocationTimeUtils;
import com.garlano.mytunerlib.network.flow.NetworkStateMonitor;
import com.garlano.mytunerlib.network.flow.ProxySharedFlowE;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.EmptyFlow;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.MutableSharedFlow;

public final class SharedFlowSource implements MediaSourceSet {
    public final long startMillis;
    public final long intervalMillis;
    public final NetworkStateMonitor source;

    public SharedFlowSource(long startMillis, long intervalMillis, NetworkStateMonitor source) {
        
        this.startMillis = startMillis;
        this.intervalMillis = intervalMillis;
        this.source = source;
    }

    @Override
    public final Flow flowIfDue() {
        // A new periodic flow is built on each call that passes the check.
        return LocationTimeUtils.isEnabled(intervalMillis)  ? createTimedFlow() : EmptyFlow.INSTANCE;
    }

    @Override
    public final Flow flowIfEnabled() {
        return LocationTimeUtils.isEnabled(startMillis) ? createSharedFlow() : EmptyFlow.INSTANCE;
    }

    public final Flow createTimedFlow() {
        final SharedFlowProducer sharedFlowProducer = new SharedFlowProducer(SharedFlowSource.this, (Continuation) null);
        
        return FlowBuilders.periodicFlow(intervalMillis, sharedFlowProducer);
    }

    public final Flow createSharedFlow() {
        Flow returnedFlow = EmptyFlow.INSTANCE;
        // enabledCheck is evaluated once, at build time. A false result gives an empty upstream
        // rather than a live view of events.
        if ((Boolean) this.source.enabledCheck.invoke()) {
            MutableSharedFlow flow = source.events;
            // The proxy wraps the monitor's own shared flow rather than a copy, so every collector
            // sees the same emissions.
            returnedFlow = new ProxySharedFlowE(flow);
        }
        
        // Wrapped whether or not the upstream is empty, so callers always get the same flow type.
        return new UnitReturningFlow(returnedFlow);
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
