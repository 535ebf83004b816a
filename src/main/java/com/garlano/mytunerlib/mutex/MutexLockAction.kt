package com.garlano.mytunerlib.mutex

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex

internal class MutexLockAction(
    private val mutex: Mutex
) : suspend (CoroutineScope) -> Unit {

    /**
     * unlock sits in finally so the mutex is never left held, even on cancellation.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        mutex.lock()
        try {
            // Nothing to do here: this only checks that the lock can be taken and released.
        } finally {
            mutex.unlock()
        }
    }
}
