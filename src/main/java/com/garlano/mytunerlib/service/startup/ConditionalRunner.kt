package com.garlano.mytunerlib.service.startup

import com.garlano.mytunerlib.network.flow.ConditionalSyncTask
import kotlinx.coroutines.coroutineScope

// Runs the task at most once, and only when the check passes.
suspend fun PlayerController.ConditionalRunner() {
    // isAndroidQ is tested first, so failing it keeps started false for a later call.
    this@ConditionalRunner.getDatabase().takeIf { it.isAndroidQ() && !it.started.getAndSet(true) }
        ?.let { ConditionalSyncTask(it) }
        ?.let { coroutineScope(it) }
}
