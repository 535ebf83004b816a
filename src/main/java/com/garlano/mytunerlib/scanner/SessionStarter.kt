/*
 * Runs the sync launch at most once per player controller, because only the first caller flips the
 * flag.
 */
package com.garlano.mytunerlib.scanner

import com.garlano.mytunerlib.service.startup.SyncLauncher
import kotlinx.coroutines.coroutineScope

class SessionStarter(private val sessionHost: SessionHolder) {

    suspend fun ensureStarted() {
        val core = sessionHost.playerController
        if (!core.started.getAndSet(true)) {
            // Suspends until coroutines launched in this scope finish.
            coroutineScope {
                SyncLauncher(core).invoke(this)
            }
        }
    }
}
