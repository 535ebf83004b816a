/*
 * Runs one OkHttp request as a suspending call and turns the outcome into a result object. execute
 * enqueues the call and suspends until a LocationCallbackAdapter resumes it with a Response. It
 * then reads the body and builds a SuccessResult for a successful status, or a PlaybackErrorEvent
 * otherwise. Any exception thrown along that path is also reported as a PlaybackErrorEvent, unless
 * the caller's scope was cancelled.
 */
package com.garlano.mytunerlib.data

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * A utility class for making network requests using OkHttp in a coroutine-friendly way.
 *
 * @param label The label passed on to the produced results.
 * @param durationCalculator Function to calculate the request duration.
 * @param successResponseHandler Function to handle successful responses.
 * @param okHttpClient OkHttp client for network requests.
 * @param request The OkHttp Request object.
 */
internal class NetworkRequestCoroutine(
    private val label: String,
    private val durationCalculator: () -> Long,
    private val successResponseHandler: (String) -> String,
    private val okHttpClient: OkHttpClient,
    private val request: Request
) {

    /**
     * Returns a SuccessResult or a PlaybackErrorEvent typed as Any. startTime goes into every
     * result, while callStart only sets the latency reported for caught exceptions.
     */
    suspend fun execute(coroutineScope: CoroutineScope): Any {
        val startTime = System.currentTimeMillis()
        val callStart = System.currentTimeMillis()

        return runCatching {
            val startTimestamp = System.currentTimeMillis()
            val call = okHttpClient.newCall(request)
            // If the coroutine is cancelled while waiting, the pending OkHttp call is cancelled
            // too.
            val response = suspendCancellableCoroutine<Response> { continuation ->
                continuation.invokeOnCancellation {
                    call.cancel()
                }
                FirebasePerfOkHttpClient.enqueue(call, LocationCallbackAdapter(continuation))
            }
            val endTimestamp = System.currentTimeMillis()
            // Covers only the wait for the response, not the body read below.
            val durationMillis = endTimestamp - startTimestamp

            response.use response@ {
                // The body is read before the status check, so a failed response reports its body
                // text, or the HTTP status message when there is no body.
                val bodyValue = it.body?.string()
                if (it.isSuccessful) {
                    SuccessResult(
                        bodyValue?.run { successResponseHandler(this) },
                        durationCalculator(),
                        startTime,
                        label,
                        durationMillis,
                        emptySet()
                    )
                } else {
                    PlaybackErrorEvent(
                        durationCalculator(),
                        Throwable(bodyValue ?: it.message),
                        startTime,
                        label,
                        durationMillis
                    )
                }
            }
        }.fold(
            onSuccess = { value -> value },
            onFailure = { throwable -> throwable }
        ).let {
            val latency = System.currentTimeMillis() - callStart
            // runCatching also catches CancellationException. This rethrows cancellation when the
            // given scope is cancelled, so it is not turned into an error event.
            coroutineScope.ensureActive()
            if (it is Throwable) {
                PlaybackErrorEvent(
                    durationCalculator(),
                    it,
                    startTime,
                    label,
                    latency
                )
            } else {
                it
            }
        }
    }
}
