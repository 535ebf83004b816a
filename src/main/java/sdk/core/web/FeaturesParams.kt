package sdk.core.web

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.CoroutineScope

/**
 * Parameters passed to features.
 *
 * Holds the dependencies and configuration of a feature,
 * including event bus, coroutine scope, ad SDK, format, and optional display settings.
 *
 * @property eventBus [AdCallbacks] for dispatching feature events
 * @property coroutineScope [CoroutineScope] for async operations
 * @property adSdk Ad SDK type
 * @property adFormat Ad format type
 * @property displayActivityClassNameList List of activity class names
 * @property synchronizeForceClose Whether to use synchronous force close operations
 * @property playerMuter Optional player muter
 */
internal data class FeaturesParams(
    val eventBus: AdCallbacks,
    val coroutineScope: CoroutineScope,
    val adSdk: AdSdk,
    val adFormat: AdFormat,
    val displayActivityClassNameList: List<String>,
    val synchronizeForceClose: Boolean,
    val playerMuter: PlayerMuter? = null
) {
    /**
     * Single-name form. A null name gives an empty list and any other name gives a one-item list.
     * By default force close is not synchronous and there is no player muter.
     */
    constructor(
        eventBus: AdCallbacks,
        coroutineScope: CoroutineScope,
        adSdk: AdSdk,
        adFormat: AdFormat,
        displayActivityClassName: String? = null,
        synchronizeForceClose: Boolean = false,
        playerMuter: PlayerMuter? = null,
    ) : this(eventBus, coroutineScope, adSdk, adFormat, displayActivityClassName?.let { listOf(it) } ?: emptyList(), synchronizeForceClose, playerMuter)
}
