/*
 * Null-safe checks of a session playback state's code; a null state is neither playing nor
 * loading.
 */
package com.garlano.ituner.media.service2.session

import android.support.v4.media.session.PlaybackStateCompat

object PlaybackStateUtils {

    fun isPlaying(state: PlaybackStateCompat?): Boolean = state?.state == PlaybackStateCompat.STATE_PLAYING

    /** Connecting to the stream or buffering it. */
    fun isLoading(state: PlaybackStateCompat?): Boolean =
        state?.state == PlaybackStateCompat.STATE_CONNECTING || state?.state == PlaybackStateCompat.STATE_BUFFERING

    fun isLoadingOrPlaying(state: PlaybackStateCompat?): Boolean = isPlaying(state) || isLoading(state)
}
