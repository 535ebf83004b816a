/*
 * Starts eleven independent coroutines in the caller's scope and returns without waiting for any
 * of them, so their lifetime and failures follow that scope's job.
 */
package com.garlano.mytunerlib.service.startup

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/** Launches all of the owner's loaders in parallel in the given scope. */
internal class LaunchAllSyncsLambda(private val owner: PlayerController) {
    /**
     * Launch order here sets no order of completion among these jobs.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        scope.launch { owner.SettingsApplier() }
        scope.launch { owner.ItemSyncLauncher() }
        scope.launch { owner.ContentLoader() }
        scope.launch { owner.SourceLauncher() }
        scope.launch { owner.ResultApplier() }
        scope.launch { owner.loadState(owner.stateSource) }
        scope.launch { owner.loadSettings(owner.settingsSource) }
        scope.launch {
            // Read when this coroutine runs, not when invoke is called.
            val values = owner.valuesSource
            coroutineScope { owner.applyValues(values) }
        }
        scope.launch { owner.loadConditions(owner.conditionsSource) }
        scope.launch { owner.CacheLoader() }
        scope.launch { owner.PendingSyncLauncher() }
    }
}
