package com.garlano.mytunerlib.data

internal class ConfigKeyBuilder(private val profile: LocalizedStrings) : () -> String {

    // Joins the profile's string segments in a fixed order, without separators.
    override fun invoke(): String {
        // sharedSegment appears twice, fourth and last; reordering or deduplicating changes the
        // resulting key.
        return "${profile.leadSegment()}${profile.coreSegment()}${profile.midSegment()}${profile.sharedSegment()}" +
            "${profile.tailSegment()}${profile.closingSegment()}${profile.sharedSegment()}"
    }
}
