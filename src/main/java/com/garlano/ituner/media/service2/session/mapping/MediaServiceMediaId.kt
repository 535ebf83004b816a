package com.garlano.ituner.media.service2.session.mapping

/**
 * What the media service plays, as the session's media id: "radio:RADIO_ID" or
 * "episode:PODCAST_ID:EPISODE_ID" (the content's Playable.getMediaID()).
 */
sealed class MediaServiceMediaId {

    data class RadioId(val radioId: Long) : MediaServiceMediaId()

    data class PodcastEpisodeId(val podcastId: Long, val episodeId: Long) : MediaServiceMediaId()

    fun toMediaSessionId(): String = when (this) {
        is RadioId -> "radio:$radioId"
        is PodcastEpisodeId -> "episode:$podcastId:$episodeId"
    }

    companion object {
        /** Null for a missing or unknown media id. */
        @JvmStatic
        fun fromMediaId(mediaId: String?): MediaServiceMediaId? {
            val parts = mediaId?.split(":") ?: return null
            return when {
                parts.size == 2 && parts[0] == "radio" -> parts[1].toLongOrNull()?.let { RadioId(it) }
                parts.size == 3 && parts[0] == "episode" -> {
                    val podcastId = parts[1].toLongOrNull()
                    val episodeId = parts[2].toLongOrNull()
                    if (podcastId != null && episodeId != null) PodcastEpisodeId(podcastId, episodeId) else null
                }
                else -> null
            }
        }
    }
}
