package com.garlano.mytunerlib.service.startup

import com.garlano.mytunerlib.measurement.flows.events.PollingCallbackSource

/**
 * Throws at runtime unless repository.value holds a PollingCallbackSource.
 */
suspend fun PlayerController.ResultApplier() = runWithScope(repository.value as PollingCallbackSource)
