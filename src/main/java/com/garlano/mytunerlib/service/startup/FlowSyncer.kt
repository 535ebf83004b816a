package com.garlano.mytunerlib.service.startup

import com.garlano.mytunerlib.errors.ErrorRecoveryFunction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach

suspend fun <T> PlayerController.FlowSyncer(
    flow: Flow<Any?>,
    syncObjects: (Any?) -> List<T>,
    objectType: Long
) {
    // Items sync one at a time; an error from the flow or BatchSyncer ends collection.
    flow.onEach { BatchSyncer(it, syncObjects, objectType) }
        .catch(ErrorRecoveryFunction(FlowErrorHandler))
        .collect()
}
