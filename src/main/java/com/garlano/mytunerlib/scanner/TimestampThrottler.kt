package com.garlano.mytunerlib.scanner

import com.garlano.mytunerlib.s.HardwareModel
import com.garlano.mytunerlib.s.c.PushRecord
import com.garlano.mytunerlib.scanner.keys.TrackKeys
import com.garlano.mytunerlib.config.ThrottleConfig
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.math.abs

/**
 * Throttles [PushRecord] items by the last timestamp seen for their token, hardware and key.
 *
 * - If no timestamp has been recorded yet, the item is reported as unknown.
 * - If the time apart is at least the window, the item is due.
 * - If the record is too recent, it is skipped.
 */
class TimestampThrottler(
    private val keySelector: (PushRecord) -> String,
    private val timeSelector: (PushRecord) -> Long
) {
    constructor(keySelector: ThrottleConfig) : this(keySelector, DefaultTimeSelector.selector)

    private val entries: (PushRecord?) -> Long? = { it?.let(timeSelector) }
    private val lock = Mutex()
    private val lastSeen = mutableMapOf<String, Long>()

    suspend fun partitionDue(
        items: List<PushRecord>,
        window: Long,
    ): Pair<List<PushRecord>, List<PushRecord>> {
        val due = mutableListOf<PushRecord>()
        val unknown = mutableListOf<PushRecord>()

        for (item in items) {
            val isDue = isDue(
                token = item.token(),
                hardware = item.hardware(),
                time = timeSelector(item),
                suffix = keySelector(item),
                window = window
            )

            when (isDue) {
                true -> due.add(item)
                // Items seen within the window go into neither list, so the caller never gets them
                // back.
                false -> { /* Skip */ }
                null -> unknown.add(item)
            }
        }

        return due to unknown
    }

    suspend fun isDue(
        token: String,
        hardware: HardwareModel,
        suffix: String,
        time: Long,
        window: Long,
    ): Boolean? {
        val key = buildKey(token, hardware, suffix)
        // The lock covers only the map read, and the comparison runs outside it.
        val last = lock.withLock { lastSeen[key] }

        // A key never recorded gives null, which partitionDue puts in the unknown list.
        if (last == null) return null

        // abs ignores which timestamp is earlier: last 1000, time 400 and window 500 give 600, so
        // the item is due.
        return abs(last - time) >= window
    }

    /**
     * Updates last seen timestamps for all items in [items].
     * If multiple items share the same key, the most recent one (by timestamp) is used.
     */
    suspend fun recordTimestamps(items: List<PushRecord>) {
        if (items.isEmpty()) return

        // For each key, only the latest item's time is kept before the lock is taken.
        items.groupBy {
            buildKey(it.token(), it.hardware(), TrackKeys.key(it))
        }.mapValues { (_, value) ->
            entries(value.maxByOrNull(timeSelector))
        }.forEach { (key, time) ->
            time?.let {
                lock.withLock {
                    val previous = lastSeen[key]
                    // The timestamp only moves forward, so an older batch never overwrites a newer
                    // one for the same key.
                    if (previous == null || it > previous) {
                        lastSeen[key] = it
                    }
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun buildKey(
            token: String,
            hardware: HardwareModel,
            suffix: String
        ): String = "$token${hardware.id()}$suffix"
    }
}
