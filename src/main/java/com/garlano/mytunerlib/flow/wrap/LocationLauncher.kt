package com.garlano.mytunerlib.flow.wrap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class LocationLauncher(private val repository: LocationRepository) {
    /**
     * Nothing starts until the lambda runs in a scope; both jobs then run there concurrently.
     */
    fun launchAll(): suspend CoroutineScope.() -> Unit = {
        launch(block = ProviderStatesObserver(repository))
        launch {
            LocationMergeCollector(repository).collect()
        }
    }
}
