// Stand-in for play-services-cast's media description (MediaInfo, MediaMetadata) and player
// states (MediaStatus): what the app tells a cast device to play.
package com.google.android.gms.cast

import com.google.android.gms.common.images.WebImage

class MediaInfo private constructor(val contentId: String, val metadata: MediaMetadata?) {
    /** Set by the receiver once it knows the media; unknown here. */
    val streamDuration = UNKNOWN_DURATION

    /**
     * Only metadata can be set here, unlike the real builder, which also sets stream type, content
     * type and duration.
     */
    class Builder(private val contentId: String) {
        private var metadata: MediaMetadata? = null
        fun setMetadata(metadata: MediaMetadata) = apply { this.metadata = metadata }
        fun build() = MediaInfo(contentId, metadata)
    }

    companion object {
        const val UNKNOWN_DURATION = -1L
    }
}

class MediaMetadata(val mediaType: Int) {
    private val strings = mutableMapOf<String, String>()
    val images = mutableListOf<WebImage>()

    fun putString(key: String, value: String) {
        strings[key] = value
    }

    fun getString(key: String): String? = strings[key]

    fun addImage(image: WebImage) {
        images += image
    }

    companion object {
        const val MEDIA_TYPE_MUSIC_TRACK = 3
        const val KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE"
        const val KEY_SUBTITLE = "com.google.android.gms.cast.metadata.SUBTITLE"
    }
}

object MediaStatus {
    const val PLAYER_STATE_UNKNOWN = 0
    const val PLAYER_STATE_IDLE = 1
    const val PLAYER_STATE_PLAYING = 2
    const val PLAYER_STATE_PAUSED = 3
    const val PLAYER_STATE_BUFFERING = 4
    const val IDLE_REASON_NONE = 0
    const val IDLE_REASON_FINISHED = 1
    const val IDLE_REASON_CANCELED = 2
    const val IDLE_REASON_ERROR = 4
}
