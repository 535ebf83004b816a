/*
 * Builds the two MediaSourceSet flows for a NetworkInfoProvider. The scheduled flow repeats a
 * TimedCallbackProducer every intervalMillis. The immediate flow is a callback flow fed by one of
 * two registration producers, picked by the provider's timeoutPolicy. Both flows are gated by
 * LocationTimeUtils.isEnabled on their own setting. The callback flow is always wrapped in
 * ContextualFlow, so its collectors are bound to this source.
 */
package com.garlano.mytunerlib.measurement.flows;

import com.garlano.mytunerlib.core.FlowBuilders;
import com.garlano.mytunerlib.core.MediaSourceSet;
import com.garlano.mytunerlib.mutex.LocationTimeUtils;
import com.garlano.mytunerlib.telemetry.cell.CallbackRegistrationProducer;
import com.garlano.mytunerlib.telemetry.cell.NetworkInfoProvider;
import com.garlano.mytunerlib.telemetry.cell.PhoneStateRegistrar;

import java.util.concurrent.atomic.AtomicLong;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.CallbackFlowBuilder;
import kotlinx.coroutines.flow.EmptyFlow;
import kotlinx.coroutines.flow.Flow;

public final class CallbackFlowSource implements MediaSourceSet {
    public final long startMillis;
    public final long intervalMillis;
    public final NetworkInfoProvider source;
    /**
     * Starts at zero and lives as long as this source; this class never changes it.
     */
    public final AtomicLong fetchCount;

    public CallbackFlowSource(
                                       long startMillis,
                                       long intervalMillis,
                                       NetworkInfoProvider source) {
        
        this.startMillis = startMillis;
        this.intervalMillis = intervalMillis;
        this.source = source;
        this.fetchCount = new AtomicLong(0);
    }

    @Override
    public final Flow flowIfDue() {
        return LocationTimeUtils.isEnabled(intervalMillis) ? createTimedFlow() : EmptyFlow.INSTANCE;
    }

    @Override
    public final Flow flowIfEnabled() {
        // Gated on startMillis, while the scheduled flow is gated on intervalMillis.
        return LocationTimeUtils.isEnabled(startMillis) ? createCallbackFlow() : EmptyFlow.INSTANCE;
    }

    public final Flow createTimedFlow() {
        final TimedCallbackProducer producer = new TimedCallbackProducer(CallbackFlowSource.this, (Continuation) null);
        return FlowBuilders.periodicFlow(intervalMillis, producer);
    }

    public final Flow createCallbackFlow() {
        Flow returnedFlow = EmptyFlow.INSTANCE;
        // Both provider lambdas run when the flow is built, not when it is collected. A later
        // change in their answers does not affect a flow already returned.
        if ((Boolean) source.enabledCheck.invoke()) {
            // If timeoutPolicy returns true, CallbackRegistrationProducer is used; if false,
            // PhoneStateRegistrar is used.
            if((Boolean) source.timeoutPolicy.invoke()) {
                final CallbackRegistrationProducer producer = new CallbackRegistrationProducer(source, (Continuation) null);
                returnedFlow = new CallbackFlowBuilder<>(producer);
            } else {
                final PhoneStateRegistrar producer = new PhoneStateRegistrar(source, (Continuation) null);
                returnedFlow = new CallbackFlowBuilder<>(producer);
            }
        }
        // Even the empty flow is wrapped, so the caller always gets a ContextualFlow tied to this
        // source.
        return new ContextualFlow(returnedFlow, CallbackFlowSource.this);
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
