package com.garlano.mytunerlib.service.startup

import com.garlano.mytunerlib.sources.ProfileState

/**
 * Throws at runtime unless clock.value holds a ProfileState.
 */
suspend fun PlayerController.StateApplier() = runWithScope(clock.value as ProfileState)
