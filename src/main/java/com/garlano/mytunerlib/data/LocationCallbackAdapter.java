package com.garlano.mytunerlib.data;

import java.io.IOException;

import kotlin.Result;

import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.CancellableContinuationImpl;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Resumes a coroutine with the outcome of an OkHttp call.
 */
public final class LocationCallbackAdapter implements Callback {

    public final CancellableContinuation continuation;

    public LocationCallbackAdapter(CancellableContinuationImpl e) {
        this.continuation = e;
    }

    public LocationCallbackAdapter(CancellableContinuation e) {
        this.continuation = e;
    }

    @Override
    public final void onFailure(Call call, IOException throwable) {
        // The continuation may already be finished, for example after cancellation. A second
        // resume would throw, so a late callback is dropped.
        if(continuation.isCompleted()) {
            return;
        }
        Result.Failure result = new Result.Failure(throwable);
        continuation.resumeWith(result);
    }

    @Override
    public final void onResponse(Call call, Response response) {
        if(continuation.isCompleted()) {
            response.close();
            return;
        }
        ResponseCloser closer = new ResponseCloser(response);
        // ResponseCloser receives the response and runs if the continuation is cancelled before
        // the value is delivered.
        continuation.resume(response, closer);
    }
}
