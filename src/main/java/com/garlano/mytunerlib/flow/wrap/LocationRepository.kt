package com.garlano.mytunerlib.flow.wrap

import android.content.Context
import com.garlano.mytunerlib.data.store.LocationStore
import com.garlano.mytunerlib.fetch.location.core.impl.LocationFetcherNonSingleton
import com.garlano.mytunerlib.u.z.o.q.LocationFlowWrapper
import com.garlano.mytunerlib.flow.LocationSource
import com.garlano.mytunerlib.location.common.result.ResultHandler
import com.garlano.mytunerlib.location.updates.FusedLocationCallbacks
import com.garlano.mytunerlib.location.updates.LegacyLocationCallbacks
import com.garlano.mytunerlib.location.updates.LegacyLocationFlow
import com.garlano.mytunerlib.location.updates.LocationUpdateAction
import com.garlano.mytunerlib.location.updates.LocationUpdatesProvider
import com.garlano.mytunerlib.location.updates.request.LocationRequestSpec
import com.garlano.mytunerlib.services.ServiceLocator
import com.garlano.mytunerlib.model.LocationSettings
import com.garlano.mytunerlib.util.LocationPolicy
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.onEach

class LocationRepository(
    private val context: Context,
    val settings: LocationSettings,
    val locationSet: LocationStore,
    private val policy: LocationPolicy,
    obtainAllFlag: Boolean
) : LocationSource {

    /**
     * Declared before requestsByProvider and init, so both are ready when the init block launches
     * collectors that use this repository.
     */
    private val fetcher = LocationFetcherNonSingleton(
        context,
        settings,
        obtainAllFlag,
        ProviderListMapper(this)
    )

    /**
     * Built on first access from the settings values at that moment; the map is not rebuilt
     * afterwards.
     */
    val requestsByProvider: Lazy<Map<Int, LocationRequestSpec>> = lazy {
        ProviderRequestsFactory(this).invoke()
    }

    /**
     * Background collection and result handling start only when obtainAllFlag is set.
     */
    init {
        val service = ServiceLocator.getService()
        if (obtainAllFlag) {
            service.enqueueResult(ResultSink(this))
            service.createScope(block = LocationLauncher(this).launchAll())
        }
    }

    override fun getProviders(): List<Any?> = locationSet.dao.getByKey(55)

    override fun observeLocation(request: LocationRequestSpec): Flow<Any?> {
        // Only a SecurityException thrown while building the flow becomes an empty flow. Errors
        // raised during collection still reach the collector.
        return try {
            val provider = fetcher.provider
            val rawFlow = if (provider.usesLegacyLocationSources) {
                val criteria = LocationUpdatesProvider.createCriteria(request.priority)
                // A missing location manager, or no enabled provider matching the criteria, yields
                // an empty flow instead of an error.
                val bestProvider = provider.locationManagerWrapper.locationManager
                    ?.getBestProvider(criteria, true)
                val minTimeMs = request.intervalMs
                val minDistanceM = request.minDistanceM

                val locationFlow = if (bestProvider == null) {
                    emptyFlow()
                } else {
                    callbackFlow(
                        LegacyLocationCallbacks(
                            provider,
                            bestProvider,
                            minTimeMs,
                            minDistanceM
                        )
                    )
                }
                LegacyLocationFlow(locationFlow)
            } else {
                callbackFlow(
                    FusedLocationCallbacks(
                        provider,
                        request
                    )
                )
            }

            LocationFlowWrapper(rawFlow.onEach(LocationUpdateAction(provider)))
        } catch (e: SecurityException) {
            emptyFlow()
        }
    }

    override fun close() {
    }

    override suspend fun refreshProviders() {
        // Returns only after every provider request finishes; their results are discarded.
        coroutineScope {
            ProvidersAwaitAll(this@LocationRepository).run(this)
        }
    }

    suspend fun requestWithPendingIntent(id: Int, request: LocationRequestSpec): Any? {
        // Failures in creating the intent or requesting updates are captured and passed to
        // ResultHandler rather than thrown here.
        val result = runCatching {
            val pendingIntent = PendingIntentFactory.create(context, id)
            fetcher.requestUpdates(
                request,
                pendingIntent,
                settings.passiveDelayMs
            )
        }
        return ResultHandler.handle(result)
    }

    override suspend fun requestPassiveUpdates() {
        fetcher.requestLocation(5060L)
    }
}
