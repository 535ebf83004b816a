package com.garlano.mytunerlib.flow.wrap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

class ProvidersAwaitAll(private val repository: LocationRepository) {
    /**
     * All provider requests start at once in the given scope; results keep map order, and awaitAll
     * fails if any one fails.
     */
    suspend fun run(scope: CoroutineScope): List<Any?> {
        val requests = repository.requestsByProvider.value
            .toMap()
            .entries
            .map { scope.async { ProviderAwaitTask(repository, it.key, it.value).run() } }

        return requests.awaitAll()
    }
}
