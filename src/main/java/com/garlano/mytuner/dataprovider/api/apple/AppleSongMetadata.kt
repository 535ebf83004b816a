package com.garlano.mytuner.dataprovider.api.apple

import com.squareup.moshi.Json

/** A song as the song catalogue describes it. */
class AppleSongMetadata(
    @Json(name = "artistName") val artist: String? = null,
    val trackName: String? = null,
    @Json(name = "artworkUrl100") val artworkUrl: String? = null,
    val trackId: Long? = null,
    val previewUrl: String? = null,
) {
    companion object {
        /** No song. */
        @JvmField
        val EMPTY = AppleSongMetadata()
    }
}
