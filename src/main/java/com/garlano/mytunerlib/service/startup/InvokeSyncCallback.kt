package com.garlano.mytunerlib.service.startup

/**
 * Passes the batch and its type to onError unchanged.
 */
suspend fun <T> PlayerController.InvokeSyncCallback(
    sync: List<T>,
    syncType: Long
) = onError(sync, syncType)
