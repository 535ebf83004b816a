/*
 * Supplies only a scheduled flow for the MediaSourceSet contract; the immediate flow is always
 * empty. flowIfDue builds a periodic flow when LocationTimeUtils.isEnabled accepts intervalMillis.
 * That flow repeatedly runs a TimedFlowProducer that holds this source, giving it access to the
 * fields and the BatteryLevelSource.
 */
package com.garlano.mytunerlib.measurement;

import com.garlano.mytunerlib.core.FlowBuilders;
import com.garlano.mytunerlib.core.MediaSourceSet;
import com.garlano.mytunerlib.mutex.LocationTimeUtils;
import com.garlano.mytunerlib.network.flow.BatteryLevelSource;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.EmptyFlow;
import kotlinx.coroutines.flow.Flow;

public final class TimedFlowSource implements MediaSourceSet {
    public final long startMillis;
    public final long intervalMillis;
    public final BatteryLevelSource source;


    public TimedFlowSource(long startMillis, long intervalMillis, BatteryLevelSource source) {
        
        this.startMillis = startMillis;
        this.intervalMillis = intervalMillis;
        this.source = source;
    }

    @Override
    public final Flow flowIfDue() {
        // Each call that passes the check builds a fresh periodic flow. Otherwise the result is
        // EmptyFlow.
        return LocationTimeUtils.isEnabled(intervalMillis) ? createTimedFlow() : EmptyFlow.INSTANCE;
    }

    
    public final Flow createTimedFlow() {
        // A new producer is made per flow, starting with no continuation, so separate flows do not
        // share producer state.
        final TimedFlowProducer timedFlowProducer = new TimedFlowProducer(TimedFlowSource.this, (Continuation) null);
        
        return FlowBuilders.periodicFlow(this.intervalMillis, timedFlowProducer);
    }

    @Override
    public final Flow flowIfEnabled() {
        // This source emits no immediate events either way
        return LocationTimeUtils.isEnabled(this.startMillis) ? EmptyFlow.INSTANCE : EmptyFlow.INSTANCE;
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
