/*
 * toMetadata writes a PlayableItem into MediaMetadataCompat using standard keys plus two app keys
 * for the song and the raw stream text. fromMetadataToPlayable reads those same keys back, so the
 * two must stay in step. DisplayInfo derives a title and a second line from either form.
 */
package com.garlano.ituner.media.service2.session

import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.RatingCompat
import com.garlano.ituner.MyApplication
import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.garlano.ituner.media.service2.session.mapping.PlayableItem
import com.garlano.mytuner.dataprovider.db.objects.Radio

/** Maps between the media session's metadata and what the screens show. */
object MediaMetadataUtils {

    /**
     * Both app keys are written by toMetadata and read by fromMetadataToPlayable.
     */
    private const val KEY_SONG = "com.garlano.ituner.SONG"
    private const val KEY_RAW_METADATA = "com.garlano.ituner.RAW_METADATA"

    /** What a player bar shows: the title and, under it, the song on air or the subtitle. */
    data class DisplayInfo(val mediaId: MediaServiceMediaId, val title: String?, val subtitle: String?)

    /**
     * Null for null metadata or for an id that fromMediaId rejects.
     */
    fun fromMetadataToId(metadata: MediaMetadataCompat?): MediaServiceMediaId? =
        MediaServiceMediaId.fromMediaId(metadata?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID))

    fun fromMetadataToPlayable(metadata: MediaMetadataCompat?): PlayableItem? {
        val mediaId = fromMetadataToId(metadata) ?: return null
        /**
         * The metadata is non-null here: a null one gives a null id and returns above.
         */
        val raw = metadata!!.getString(KEY_RAW_METADATA)
        val song = metadata.getString(KEY_SONG)
        val artist = metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST)
        val cover = metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI)
        /**
         * Song metadata is rebuilt only when the raw text, song or artist is present. A cover
         * alone is dropped.
         */
        return PlayableItem(
            mediaId,
            metadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE),
            metadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE),
            metadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI),
            if (raw == null && song == null && artist == null) null else PlayableItem.Metadata(raw, song, artist, cover),
        )
    }

    fun fromMetadataToDisplayInfo(metadata: MediaMetadataCompat?): DisplayInfo? =
        fromMetadataToPlayable(metadata)?.let { toDisplayInfo(it) }

    /**
     * The second line is the song's display string unless blank, else the subtitle. For example,
     * artist "A" and song "S" give "A - S", while a blank raw text with no song falls back to the
     * subtitle.
     */
    fun toDisplayInfo(item: PlayableItem): DisplayInfo =
        DisplayInfo(item.mediaId, item.title, item.metadata?.displayString?.ifBlank { null } ?: item.subtitle)

    /**
     * The radio's title and place, with the given song as the second line when it has one.
     */
    fun toDisplayInfo(radio: Radio, metadata: PlayableItem.Metadata?): DisplayInfo =
        toDisplayInfo(toPlayableItem(radio).copy(metadata = metadata))

    /** A radio as the session shows it; its subtitle is where it broadcasts from. */
    fun toPlayableItem(radio: Radio): PlayableItem {
        val session = MyApplication.instance.daoSession
        // The region name is preferred, then the country name, else null.
        val place = session.regionDao.load(radio.region)?.name ?: session.countryDao.load(radio.country)?.name
        return PlayableItem(MediaServiceMediaId.RadioId(radio.id), radio.title, place, radio.imageURL)
    }

    /**
     * The artwork becomes the display icon and the cover the album art. A heart rating is always
     * written, so clients can show the favourite state.
     */
    fun toMetadata(item: PlayableItem, isFavorite: Boolean): MediaMetadataCompat =
        MediaMetadataCompat.Builder()
            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, item.mediaId.toMediaSessionId())
            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, item.title)
            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, item.title)
            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, item.subtitle)
            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, item.artworkUrl)
            .putString(KEY_RAW_METADATA, item.metadata?.rawMetadata)
            .putString(KEY_SONG, item.metadata?.song)
            .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, item.metadata?.artist)
            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, item.metadata?.albumCoverUrl)
            .putRating(MediaMetadataCompat.METADATA_KEY_USER_RATING, RatingCompat.newHeartRating(isFavorite))
            .build()
}
