/*
 * Probes whether a coroutine Mutex can be created, locked and unlocked by running MutexLockAction
 * blocking on the calling thread. Any exception yields false.
 */
package com.garlano.mytunerlib.mutex

import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex

internal object MutexAvailabilityCheck : Function0<Boolean> {
    override fun invoke(): Boolean {
        return runCatching {
            val probe = Mutex()
            runBlocking(EmptyCoroutineContext, MutexLockAction(probe))
        }.isSuccess
    }
}
