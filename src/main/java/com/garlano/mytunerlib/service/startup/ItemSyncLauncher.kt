package com.garlano.mytunerlib.service.startup

import com.garlano.mytunerlib.measurement.flows.CallbackFlowSource
import kotlinx.coroutines.coroutineScope

suspend fun PlayerController.ItemSyncLauncher() {
    (dispatcher.value as CallbackFlowSource).let {
        // Returns only after both flows started by sourceLauncher complete or fail.
        coroutineScope {
            sourceLauncher(it, syncManager = this@ItemSyncLauncher, ItemIdMapper)
        }
    }
}
