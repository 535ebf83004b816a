/*
 * Shows the media session's current item and playback state, falling back to the app's auto-play
 * radio when the session has none. The MyMediaBrowserConnection connects in onStart and
 * disconnects in onStop. All of its connection and data callbacks call refreshUI, which redraws
 * the title, image, favourite star, buy button and play button from scratch. The listener reaches
 * the activity only through a weak reference and does nothing once the activity is gone.
 */
package com.tordato.countryradios.screens.player

import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.garlano.android.getWeak
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection
import com.garlano.ituner.media.service2.session.MediaMetadataUtils
import com.garlano.ituner.media.service2.session.PlaybackStateUtils
import com.garlano.ituner.repositories.PlayableContentRepository
import com.squareup.picasso.Picasso
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.databinding.ActivitySlidingPlayerBinding
import emisoras.dominicanas.online.radio.R
import java.lang.ref.WeakReference

/** The full player, opened from the mini player: the station's image and texts and its buttons. */
class SlidingPlayerActivity : AppCompatActivity() {

    lateinit var binding: ActivitySlidingPlayerBinding
    /**
     * Built on first use, which is the first refreshUI.
     */
    val mainContentRepository by lazy { PlayableContentRepository(CountryRadiosApplication.getInstance()) }
    val autoPlayRadio = CountryRadiosApplication.getInstance().autoPlayRadio
    private lateinit var mediaBrowserConnection: MyMediaBrowserConnection
    /**
     * The last play state drawn on the image. It is null until the first refresh, so that refresh
     * always posts one scale runnable.
     */
    private var shownAsPlaying: Boolean? = null

    val mediaControllerCompat: MediaControllerCompat?
        get() = mediaBrowserConnection.mediaController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySlidingPlayerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        mediaBrowserConnection = MyMediaBrowserConnection(this, MediaService2::class.java).apply {
            val listener = MediaSessionListener(this@SlidingPlayerActivity.getWeak())
            setConnectionListener(listener)
            addMediaControllerListener(listener)
        }
        binding.ibSpClose.setOnClickListener(CloseClickListener(this))
        binding.ibSpPlay.setOnClickListener(PlayPauseClickListener(this))
        binding.ibSpStationFavs.setOnClickListener(FavoriteClickListener(this))
        binding.ibSpShare.setOnClickListener(ShareClickListener(this))
        binding.ibSpBuySong.setOnClickListener(BuySongClickListener(this))
        binding.ibSpSettings.setOnClickListener(SettingsClickListener(this))
    }

    override fun onStart() {
        super.onStart()
        mediaBrowserConnection.connect()
        // May run before the connection is up, showing the auto-play radio or empty texts.
        // onConnected then refreshes the screen again.
        refreshUI()
    }

    override fun onStop() {
        super.onStop()
        mediaBrowserConnection.disconnect()
    }

    /** The session's item, else the auto-play radio that the play button would start. */
    private fun refreshUI() {
        val controller = mediaControllerCompat
        val playable = MediaMetadataUtils.fromMetadataToPlayable(controller?.metadata)
        val radio = autoPlayRadio.value
        // The session item wins. With nothing in the session but an auto-play radio set, the texts
        // come from that radio; with neither, they are cleared.
        val info = playable?.let { MediaMetadataUtils.toDisplayInfo(it) } ?: radio?.let { MediaMetadataUtils.toDisplayInfo(it, null) }
        binding.tvSpTitle.text = info?.title
        binding.tvSpSubtitle.text = info?.subtitle
        // For a session item, the song's album cover is preferred over the station artwork.
        val imageUrl = if (playable != null) playable.metadata?.albumCoverUrl ?: playable.artworkUrl else radio?.imageURL
        // A blank URL becomes null, which Picasso treats as no image and answers with the
        // placeholder. An empty path would instead make load throw.
        Picasso.get().load(imageUrl?.ifBlank { null }).placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher)
            .into(binding.ivSpStation)
        // An item without a media id counts as not a favourite.
        val isFavorite = info?.mediaId?.let { mainContentRepository.isFavorite(it) } == true
        binding.ibSpStationFavs.setImageResource(
            if (isFavorite) com.garlano.itunerlib.R.drawable.mytuner_vec_star_filled else com.garlano.itunerlib.R.drawable.mytuner_vec_star
        )
        // The buy button appears only when the session's metadata names a song.
        binding.ibSpBuySong.visibility = if (playable?.metadata?.song != null) View.VISIBLE else View.GONE
        // Loading counts as playing, so the pause icon already shows while a stream buffers.
        val playing = PlaybackStateUtils.isLoadingOrPlaying(controller?.playbackState)
        binding.ibSpPlay.setImageResource(
            if (playing) com.garlano.itunerlib.R.drawable.mytuner_vec_pause else com.garlano.itunerlib.R.drawable.mytuner_vec_play
        )
        // The station's image is full size while it plays, and shrinks while it does not.
        if (playing != shownAsPlaying) {
            shownAsPlaying = playing
            // The runnable is posted on the image view, so the scale change runs on a later pass
            // of the main thread. It is posted only when the state differs from the last one
            // drawn.
            binding.ivSpStation.post(if (playing) StationScaleUpRunnable(binding) else StationScaleDownRunnable(binding))
        }
    }

    private class MediaSessionListener(private val owner: WeakReference<SlidingPlayerActivity>) :
        MyMediaBrowserConnection.ConnectionListener, MyMediaBrowserConnection.DataListener {

        override fun onConnected(mediaController: MediaControllerCompat) {
            // Every callback does the same full refresh. owner.get() returns null once the
            // activity has been collected, and then nothing happens.
            owner.get()?.refreshUI()
        }

        override fun onDisconnected() {
            owner.get()?.refreshUI()
        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            owner.get()?.refreshUI()
        }

        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            owner.get()?.refreshUI()
        }
    }
}
