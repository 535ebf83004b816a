package com.garlano.mytunerlib.flow.wrap

import com.garlano.mytunerlib.location.updates.request.LocationRequestSpec

class ProviderAwaitTask(
    private val repository: LocationRepository,
    private val providerId: Int,
    private val request: LocationRequestSpec
) {
    /**
     * Returns whatever requestWithPendingIntent gives for this provider and request.
     */
    suspend fun run(): Any? = repository.requestWithPendingIntent(providerId, request)
}
