package com.garlano.mytunerlib.service.startup

import com.garlano.mytunerlib.sources.MediaSourceSet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun <T> CoroutineScope.sourceLauncher(
    source: MediaSourceSet,
    syncManager: PlayerController,
    launchTransform: (Any?) -> List<T>
) {
    // Returns without waiting; both flows collect at once as children of this scope, each with its
    // own object type.
    listOf(
        source.primaryFlow() to source.primaryObjectType(),
        source.secondaryFlow() to source.secondaryObjectType()
    ).forEach { (flow, objectType) ->
        launch { com.garlano.mytunerlib.service.startup.FlowSyncer(flow, launchTransform, objectType) }
    }
}
