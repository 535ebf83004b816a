package com.garlano.ituner.media.service2.dependencies.metadata

import java.util.Date

/**
 * What a radio plays now: the song's artist, name, artwork, the stream's own text, the song's
 * catalogue id and preview, for the stream at [url], found at [date] by the source [src]. Two
 * responses are equal when they tell the same song of the same stream, whenever and however found.
 */
class MetadataResponse(
    val artist: String?,
    val track: String?,
    val artworkUrl: String?,
    val icyMetadata: String?,
    val trackId: Long?,
    val previewUrl: String?,
    val url: String?,
    val date: Date,
    val src: String,
) {
    private val song get() = listOf(artist, track, artworkUrl, icyMetadata, trackId, previewUrl, url)

    override fun equals(other: Any?) = other is MetadataResponse && song == other.song
    override fun hashCode() = song.hashCode()

    companion object {
        /** No song known for the stream at [url]. */
        @JvmStatic
        fun emptyResponse(url: String?, date: Date, src: String) = MetadataResponse(null, null, null, null, null, null, url, date, src)
    }
}
