package com.garlano.mytunerlib.service.startup

import com.garlano.mytunerlib.measurement.flows.SharedFlowSource

/**
 * Throws at runtime unless scheduler.value holds a SharedFlowSource.
 */
suspend fun PlayerController.SettingsValueApplier() = runWithScope(scheduler.value as SharedFlowSource)
