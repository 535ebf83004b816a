/*
 * Implements LocationSource as a no-op. There are no items, sync and refresh finish at once
 * without suspending, observe returns a flow that completes without emitting, and reset does
 * nothing.
 */
package com.garlano.mytunerlib.flow.wrap;

import com.garlano.mytunerlib.flow.LocationSource;
import com.garlano.mytunerlib.data.playback.model.PlaybackSnapshot;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.EmptyList;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.EmptyFlow;
import kotlinx.coroutines.flow.Flow;

public final class EmptyProvider implements LocationSource {

    @Override
    public final List getItems() {
        return EmptyList.INSTANCE;
    }

    @Override
    public final Object sync(Continuation continuation) {
        // Returning Unit rather than COROUTINE_SUSPENDED tells the coroutine machinery that the
        // call completed synchronously.
        return Unit.INSTANCE;
    }

    @Override
    public final Object refresh(Continuation continuation) {
        return Unit.INSTANCE;
    }

    @Override
    public final Flow observe(PlaybackSnapshot playbackSnapshot) {
        return EmptyFlow.INSTANCE;
    }

    @Override
    public final void reset() {}
}
