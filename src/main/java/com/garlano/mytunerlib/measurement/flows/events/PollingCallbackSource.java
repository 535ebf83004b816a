/*
 * Supplies only a scheduled flow for the MediaSourceSet contract. When LocationTimeUtils.isEnabled
 * accepts intervalMillis, a periodic flow repeatedly runs a TimedContinuousProducer holding this
 * source, which can reach its NetworkInfoProvider. Otherwise EmptyFlow is returned. The immediate
 * flow is EmptyFlow in every case, and the start and interval settings are exposed unchanged
 * through the getters.
 */
package com.garlano.mytunerlib.measurement.flows.events;

import com.garlano.mytunerlib.core.FlowBuilders;
import com.garlano.mytunerlib.core.MediaSourceSet;
import com.garlano.mytunerlib.mutex.LocationTimeUtils;
import com.garlano.mytunerlib.telemetry.cell.NetworkInfoProvider;

import kotlinx.coroutines.flow.EmptyFlow;
import kotlinx.coroutines.flow.Flow;

public final class PollingCallbackSource implements MediaSourceSet {
    public final long startMillis;
    public final long intervalMillis;
    public final NetworkInfoProvider source;

    public PollingCallbackSource(
                                                                         long startMillis,
                                                                             long intervalMillis,
                                                                             NetworkInfoProvider source) {
        this.startMillis = startMillis;
        this.intervalMillis = intervalMillis;
        this.source = source;
    }

    @Override
    public final Flow flowIfDue() {
        // Gated on intervalMillis alone; startMillis plays no part in this flow.
        return LocationTimeUtils.isEnabled(intervalMillis) ? createPollingFlow(): EmptyFlow.INSTANCE;
    }

    public final Flow createPollingFlow() {
        // The null continuation marks a fresh producer. Each call returns a separate periodic flow
        // with its own producer.
        final TimedContinuousProducer producer = new TimedContinuousProducer(PollingCallbackSource.this,null);
        return FlowBuilders.periodicFlow(intervalMillis,producer);
    }

    @Override
    public final Flow flowIfEnabled() {
        // This source emits no immediate events either way
        return LocationTimeUtils.isEnabled(startMillis) ? EmptyFlow.INSTANCE : EmptyFlow.INSTANCE;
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
