/*
 * Keeps, for one ad format, a map from time limits in seconds to ad SDK lists, filled by
 * appendConfig or replaced by setTimeLimitInSeconds. mergeWith folds another config's map into
 * this one through combineTimeLimits.
 */
package com.mibefen.sdk.configuration

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat

/**
 * Time limit configuration for a single ad format, mapping time limits in *seconds*
 * to the ad SDKs they apply to.
 *
 * The [adFormat] is set on creation and cannot be changed afterwards.
 *
 * @param adFormat The ad format this configuration applies to.
 */
class TimeLimitConfig(
    private val adFormat: AdFormat,
) {

    /**
     * getTimeLimitInSeconds hands out this mutable map itself, not a copy.
     */
    private var timeLimitInSeconds: MutableMap<Int, List<AdSdk>> = mutableMapOf()

    fun appendConfig(
        limitInSeconds: Int,
        adSdks: Array<AdSdk>,
    ) = apply {
        // An existing key is overwritten rather than extended, so appending 30 twice keeps only
        // the second list.
        timeLimitInSeconds[limitInSeconds] =
            adSdks.toList()
    }

    fun getAdFormat() = adFormat

    fun getTimeLimitInSeconds() = timeLimitInSeconds

    fun mergeWith(timeLimitConfig: TimeLimitConfig): TimeLimitConfig {
        // A config for another format leaves this one unchanged.
        if (timeLimitConfig.adFormat != this.adFormat) return this
        // Swaps in a new map holding both configs' entries.
        this.timeLimitInSeconds = combineTimeLimits(this.timeLimitInSeconds, timeLimitConfig.timeLimitInSeconds)
        val combinedMap =
            timeLimitConfig.timeLimitInSeconds.entries.asSequence() + this.timeLimitInSeconds.entries.asSequence()
        val mergedMap =
            combinedMap.groupBy { it.key }.mapValues { entry -> entry.value.map { it.value }.flatten() }
        return this
    }

    internal fun combineTimeLimits(
        firstMap: Map<Int, List<AdSdk>>,
        secondMap: Map<Int, List<AdSdk>>
    ): MutableMap<Int, List<AdSdk>> {
        val combinedMap = firstMap.entries.asSequence() + secondMap.entries.asSequence()
        // Example: {30=[A]} with {30=[B], 60=[C]} gives {30=[A, B], 60=[C]}; the first map's SDKs
        // come first and duplicates stay.
        val mergedMap = combinedMap.groupBy({ it.key }, { it.value })
        return mergedMap.mapValues { entry ->
            entry.value.flatten()
        }.toMutableMap()
    }

    /**
     * Keeps the caller's map itself, so the caller's later edits show here.
     */
    fun setTimeLimitInSeconds(timeLimitInSeconds: MutableMap<Int, List<AdSdk>>) {
        this.timeLimitInSeconds = timeLimitInSeconds
    }

    override fun toString(): String {
        val timeLimitString =
            timeLimitInSeconds.entries.joinToString(", ") { entry ->
                "${entry.key}=[${entry.value.joinToString(", ") { it.name }}]"
            }

        return "TimeLimitConfig(adFormat=$adFormat, timeLimitInSeconds={$timeLimitString})"
    }
}
