package com.garlano.mytunerlib.scheduling

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.yield

/**
 * While [scope][invoke] is active, picks random values from [yieldMillis] until one is not
 * contained in [excluded], and completes [CompletableDeferred] with it.
 */
class UniqueRandomIntLambda(
    val yieldMillis: IntRange,
    val excluded: List<Int>,
    val CompletableDeferred: CompletableDeferred<Int>,
) {
    suspend operator fun invoke(
        scope: CoroutineScope,
    ) {
        // If every value in the range is excluded, this loops until scope is cancelled and the
        // deferred never completes.
        while (scope.isActive) {
            // random() throws on an empty range.
            val selectedInt = yieldMillis.random()
            if (selectedInt !in excluded) {
                CompletableDeferred.complete(selectedInt)
                break
            }
            // Cancellation is noticed between retries here.
            yield() // Allow for suspension
        }
    }
}
