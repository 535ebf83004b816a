package com.garlano.ituner.repositories

import android.app.Application
import com.garlano.ituner.MyApplication
import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.garlano.mytuner.dataprovider.db.greendao.GDAOAppPlaybackEvent
import com.garlano.mytuner.dataprovider.db.objects.Radio
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * What the player needs of the content by media id ("radio:ID", "episode:PODCAST_ID:EPISODE_ID"):
 * the favourite state and the record of plays. Each play is a playback event; the sync sends the
 * ended ones as the stats' plays.
 */
class PlayableContentRepository(private val app: Application) {

    private val session get() = (app as MyApplication).daoSession
    private val users = UserContentRepository()

    fun getRadio(mediaId: String): Radio? =
        mediaId.takeIf { it.startsWith("radio:") }?.substringAfter(':')?.toLongOrNull()?.let { Radio.get(session, it) }

    /** A radio's own state; an episode's is its podcast's. */
    fun isFavorite(mediaId: String): Boolean = users.isFavorite(
        getRadio(mediaId) ?: mediaId.takeIf { it.startsWith("episode:") }?.split(':')?.get(1)?.toLongOrNull()
            ?.let { session.podcastDao.load(it) }
    )

    // the players ask by the session's media id
    fun isFavorite(mediaId: MediaServiceMediaId): Boolean = isFavorite(mediaId.toMediaSessionId())

    /** A radio starts playing: it becomes the first recent and a playback event opens. */
    fun playbackStarted(radio: Radio, streamUrl: String?, source: String?): GDAOAppPlaybackEvent {
        users.addRecent(radio)
        val event = GDAOAppPlaybackEvent(null, radio.id, now(), null, null, null, null, streamUrl, false, null, null, null, source)
        session.getGDAOAppPlaybackEventDao().insert(event)
        return event
    }

    /** The stream played (success) or failed; with [ended] the event is complete and goes with the next stats. */
    fun playbackUpdated(event: GDAOAppPlaybackEvent, success: Boolean, ended: Boolean, error: Throwable? = null) {
        if (success && event.play_date == null) event.play_date = now()
        event.success = success
        if (ended) event.end_date = now()
        error?.let {
            event.error_domain = it.javaClass.simpleName
            event.error_description = it.message
        }
        session.getGDAOAppPlaybackEventDao().update(event)
    }

    private fun now() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date())
}
