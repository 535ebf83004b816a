/*
 * Recomputes the holder's state while holding its mutex and writes it only if it differs from the
 * stored value. The finally block releases the lock even when computing the state throws.
 */
package com.garlano.mytunerlib.flow

import kotlinx.coroutines.CoroutineScope

internal class StateSyncAction(
    private val stateHolder: ContentSource
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val mutex = stateHolder.mutex

        mutex.lock()
        try {
            val newState = stateHolder.currentState()

            if (newState != stateHolder.state.value) {
                stateHolder.state.value = newState
            }
        } finally {
            mutex.unlock()
        }
    }
}
