package com.garlano.mytunerlib.service.startup

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * onContentLoaded gets null on success, otherwise the failure or cancellation cause.
 */
fun CoroutineScope.syncLauncher(
    syncManager: PlayerController
) = launch { com.garlano.mytunerlib.service.startup.ContentLoader() }
    .invokeOnCompletion { syncManager.onContentLoaded(it) }
