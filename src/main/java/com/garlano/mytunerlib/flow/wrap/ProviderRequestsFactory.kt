package com.garlano.mytunerlib.flow.wrap

import com.garlano.mytunerlib.location.updates.request.LocationRequestSpec
import com.garlano.mytunerlib.location.updates.request.factory.passive.PassiveRequestFactory

class ProviderRequestsFactory(private val repository: LocationRepository) : () -> Map<Int, LocationRequestSpec> {

    /**
     * Settings are read on each call. The low-power request uses lowPowerIntervalMs as both its
     * interval and its fastest interval.
     */
    override fun invoke(): Map<Int, LocationRequestSpec> {
        val settings = repository.settings
        // The map holds two or three entries. The passive entry exists only when passiveEnabled is
        // set, and filterNotNull drops its null slot before toMap.
        return listOf(
            850022 to LocationRequestSpec(
                settings.intervalMs,
                settings.minDistanceM,
                settings.priority,
                settings.fastestIntervalMs,
                settings.maxWaitTimeMs,
                settings.numUpdates,
                settings.expirationDurationMs
            ),
            // 104: low-power priority
            865 to LocationRequestSpec(
                settings.lowPowerIntervalMs,
                settings.lowPowerMinDistanceM,
                104,
                settings.lowPowerIntervalMs,
                settings.maxWaitTimeMs,
                settings.numUpdates,
                settings.expirationDurationMs
            ),
            if (settings.passiveEnabled)
                3484371 to PassiveRequestFactory.create(settings)
            else null
        ).filterNotNull().toMap()
    }
}
