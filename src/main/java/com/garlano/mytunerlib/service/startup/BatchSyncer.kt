package com.garlano.mytunerlib.service.startup

import com.garlano.mytunerlib.tasks.TimedSyncTask
import kotlinx.coroutines.coroutineScope

suspend fun <T> PlayerController.BatchSyncer(
    item: Any?,
    syncObjects: (Any?) -> List<T>,
    objectType: Long
) {
    val objects = syncObjects(item)
    // An empty batch starts no task; otherwise the callback gets this batch and objectType.
    if (objects.isNotEmpty()) coroutineScope(
        TimedSyncTask(
            79164L,
            null,
            SyncStartAction(),
            { InvokeSyncCallback(objects, objectType) }
        )
    )
}
