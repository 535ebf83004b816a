package com.garlano.ituner.media.service2.session.mapping

/**
 * An item as the media session shows it: its id, title, subtitle and artwork, and the song now
 * on air when the stream tells it.
 */
data class PlayableItem(
    val mediaId: MediaServiceMediaId,
    val title: String?,
    val subtitle: String?,
    val artworkUrl: String?,
    val metadata: Metadata? = null,
) {
    /** The song on air: the stream's raw text and, when known, its song, artist and cover. */
    data class Metadata(
        val rawMetadata: String?,
        val song: String?,
        val artist: String?,
        val albumCoverUrl: String?,
    ) {
        /** "Artist - Song" when both are known, else the raw text. */
        val displayString: String?
            get() = if (!song.isNullOrBlank() && !artist.isNullOrBlank()) "$artist - $song" else rawMetadata
    }
}
