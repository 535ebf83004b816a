package com.garlano.mytunerlib.service.startup

import com.garlano.mytunerlib.flow.ContentSource
import com.garlano.mytunerlib.flow.ContentSyncTask
import kotlinx.coroutines.coroutineScope

/**
 * Suspends until the task completes; the cast throws unless stateMachine.value is a ContentSource.
 */
suspend fun PlayerController.ContentLoader() {
    (stateMachine.value as ContentSource)
        .let { ContentSyncTask(it, SyncErrorReporter) }
        .let { coroutineScope(it) }
}
