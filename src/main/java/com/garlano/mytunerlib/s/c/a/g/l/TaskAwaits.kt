/*
 * Bridges Play services Task objects into coroutines. await suspends until a task finishes,
 * awaitWithTimeout bounds that wait, and toDeferred exposes a task as a Deferred. Tasks that are
 * already complete are handled at once without adding a listener, and all listeners run on
 * DirectExecutor.
 */
package com.garlano.mytunerlib.s.c.a.g.l

import com.garlano.mytunerlib.u.s.a.m.o.m.DirectExecutor
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.Task
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout

object TaskAwaits {
    suspend fun <T> await(instance: Task<T>, cancellationTokenSource: CancellationTokenSource?): T {
        // A failure wins over cancellation: an exception is rethrown first, then a canceled task
        // raises CancellationException, and otherwise the result is returned.
        instance.apply { if (isComplete) {
            val e = exception
            return if (e == null) if (isCanceled) throw CancellationException("app_opened_by_calendar_subscription") else result
            else throw e
        }}

        return suspendCancellableCoroutine {
            instance.addOnCompleteListener(DirectExecutor, TaskCompleteListener(it))
            // Cancelling the coroutine reaches TaskCancelHandler only when a token source is
            // given; without one, cancellation just stops the wait.
            if (cancellationTokenSource != null) it.invokeOnCancellation(TaskCancelHandler(cancellationTokenSource))
        }
    }

    // On timeout, onTimeout is notified and null is returned
    suspend inline fun <T> awaitWithTimeout(task: Task<T>, timeMillis: Long,
                                            crossinline onTimeout: (e: TimeoutCancellationException) -> Unit): T? {
        // No token source is passed, so a timeout ends the wait without any cancel handler; a task
        // whose result is null looks the same as a timeout here.
        return try { withTimeout<T>(timeMillis) { await(task, null) } }
        catch (e: TimeoutCancellationException) { onTimeout(e); null }
    }

    fun <T> toDeferred(instance: Task<T>): Deferred<T> {
        val result = CompletableDeferred<T>()
        instance.apply {
            if (isComplete) completeDeferred(result, instance)
            else addOnCompleteListener(DirectExecutor) { completeDeferred(result, it) }
        }
        return TaskDeferred(result)
    }

    /**
     * Checks the exception before isCanceled, matching the order used in await.
     */
    fun <T> completeDeferred(deferred: CompletableDeferred<T>, instance: Task<T>) {
        instance.apply {
            val e = exception
            if (e == null) {
                if (isCanceled) deferred.cancel()
                else deferred.complete(result)
            } else {
                deferred.completeExceptionally(e)
            }
        }
    }
}
