package com.garlano.mytunerlib.scheduling;

import com.garlano.mytunerlib.feature.scheduling.contracts.providers.GroupIdProvider;
import com.garlano.mytunerlib.data.ErrorResult;

import kotlin.coroutines.Continuation;

/**
 * Provider that never yields a group id.
 */
public final class GroupIdFailureProvider implements GroupIdProvider {
    public GroupIdFailureProvider() {
        super();
    }

    @Override
    public final Object getGroupId(boolean refresh, Continuation continuation) {
        // Always returns an error result, whatever refresh is, and never resumes the continuation.
        return new ErrorResult(new IllegalStateException("wg".concat(" app_group_id")));
    }
}
