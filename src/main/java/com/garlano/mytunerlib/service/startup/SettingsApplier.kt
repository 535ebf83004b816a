package com.garlano.mytunerlib.service.startup

import com.garlano.mytunerlib.measurement.TimedFlowSource

/**
 * Throws at runtime unless network.value holds a TimedFlowSource.
 */
suspend fun PlayerController.SettingsApplier() = runWithScope(network.value as TimedFlowSource)
