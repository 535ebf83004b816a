/*
 * Builds the two MediaSourceSet flows for a CallbackContentSource. The scheduled flow runs a
 * TimedContentProducer every intervalMillis, and the result is nested inside a FlowHolder, a
 * SafeFlowProducer and a SafeFlow before being returned. The immediate flow is a callback flow
 * driven by ContentCallbackProducer over the source's ContentSource, wrapped in
 * CallbackWithSourceFlow together with the whole CallbackContentSource. Unlike the shared-flow
 * sources, the callback flow has no enabledCheck gate; only LocationTimeUtils.isEnabled on
 * startMillis decides whether it is built.
 */
package com.garlano.mytunerlib.measurement.flows.events;

import com.garlano.mytunerlib.measurement.CallbackContentSource;
import com.garlano.mytunerlib.measurement.CallbackWithSourceFlow;
import com.garlano.mytunerlib.core.source.ContentCallbackProducer;
import com.garlano.mytunerlib.flow.ContentSource;
import com.garlano.mytunerlib.core.FlowBuilders;
import com.garlano.mytunerlib.core.MediaSourceSet;
import com.garlano.mytunerlib.mutex.LocationTimeUtils;
import com.garlano.mytunerlib.common.FlowHolder;
import com.garlano.mytunerlib.common.SafeFlowProducer;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.CallbackFlowBuilder;
import kotlinx.coroutines.flow.EmptyFlow;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.SafeFlow;

public final class SafeCallbackSource implements MediaSourceSet {
    public final long startMillis;
    public final long intervalMillis;
    public final CallbackContentSource source;
    public SafeCallbackSource(long startMillis, long intervalMillis, CallbackContentSource source) {
        this.startMillis = startMillis;
        this.intervalMillis = intervalMillis;
        this.source = source;
    }


    @Override
    public final Flow flowIfDue() {
        // Gated on intervalMillis; returns EmptyFlow when the check fails.
        return LocationTimeUtils.isEnabled(intervalMillis) ? createSafeFlow() : EmptyFlow.INSTANCE;
    }

    @Override
    public final Flow flowIfEnabled() {
        return LocationTimeUtils.isEnabled(startMillis) ? createCallbackFlow() : EmptyFlow.INSTANCE;
    }

    public final Flow createSafeFlow() {
        // The periodic producer holds this source, so each tick can reach its settings and content
        // source.
        final Flow contentFlow = FlowBuilders.periodicFlow(intervalMillis, new TimedContentProducer(SafeCallbackSource.this, (Continuation) null));
        final FlowHolder flowHolder = new FlowHolder(contentFlow);
        final SafeFlowProducer flowHolderProducer = new SafeFlowProducer(flowHolder, (Continuation) null);
        // Each call builds a fresh chain of holder, producer and SafeFlow around a new periodic
        // flow.
        return new SafeFlow<>(flowHolderProducer);
    }
    public final Flow createCallbackFlow() {
        final CallbackContentSource callbackContentSource = source;
        // This local shadows the field of the same name. From here on, "source" means the inner
        // ContentSource, not the CallbackContentSource.
        final ContentSource source = callbackContentSource.contentSource;
        final ContentCallbackProducer producer = new ContentCallbackProducer(source, (Continuation) null);
        Flow result = new CallbackFlowBuilder<>(producer);
        // The outer wrapper gets the CallbackContentSource, not just the inner ContentSource the
        // producer uses.
        return new CallbackWithSourceFlow(result, callbackContentSource);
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
