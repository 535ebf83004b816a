/*
 * Shows a full-screen alarm screen that wakes the device, appears over the lock screen and
 * displays what MediaService2 is playing, with dismiss, snooze and keep-playing buttons. onCreate
 * inflates the binding, sets the window flags, wires the buttons and builds a
 * MyMediaBrowserConnection with one MediaSessionListener that gets both connection and data
 * callbacks. onStart connects and onStop disconnects. Each callback re-runs updateViews, which
 * turns the controller's metadata into a playable and shows its title, subtitle and artwork, or a
 * placeholder. binding and mediaBrowserConnection are set in onCreate and read with !! afterwards.
 */
package com.garlano.ituner.application.activities

import android.content.Intent
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.garlano.ituner.media.service2.AlarmService
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection
import com.garlano.ituner.media.service2.session.MediaMetadataUtils
import com.garlano.ituner.utils.AlarmScheduler
import com.garlano.itunerlib.R
import com.garlano.itunerlib.databinding.ActivityAlarmBinding
import com.tordato.picasso.transformations.BlurTransformation
import com.squareup.picasso.Picasso
import java.lang.ref.WeakReference
import timber.log.Timber

class AlarmActivity : AppCompatActivity() {

    private var mediaBrowserConnection: MyMediaBrowserConnection? = null

    private var binding: ActivityAlarmBinding? = null

    private fun configureButtons() {
        binding!!.btnDismissAlarm.setOnClickListener {
            // If the controller is not connected yet, the safe calls skip stopping playback and
            // the screen still closes.
            mediaBrowserConnection!!.mediaController?.transportControls?.stop()
            finishActivityCompat()
        }

        binding!!.btnSnoozeAlarm.setOnClickListener {
            mediaBrowserConnection!!.mediaController?.transportControls?.stop()
            AlarmScheduler.snoozeAlarm(this)
            finishActivityCompat()
        }

        // This button leaves playback running and brings the app's launcher activity to the front;
        // any failure to relaunch is only logged.
        binding!!.btnKeepPlaying.setOnClickListener {
            finish()
            try {
                val launchIntent = packageManager.getLaunchIntentForPackage(packageName)
                if (launchIntent != null) {
                    applicationContext.startActivity(launchIntent)
                }
            } catch (t: Throwable) {
                Timber.e(t, "Unexpected error while relaunching app")
            }
        }
    }

    private fun finishActivityCompat() {
        // Removing the whole task also takes the alarm screen out of the recent-apps list.
        finishAndRemoveTask()
    }

    private fun showEmptyPlaceholder() {
        binding!!.tvTitle.text = getString(
            R.string.TRANS_WELCOME_COUNTRY_RADIOS,
            getString(R.string.app_name)
        )
        binding!!.tvSubtitle.text = ""
        binding!!.ivIcon.setImageResource(R.drawable.mytuner_vec_placeholder_stations)
    }

    private fun showPlayableData(titleStr: CharSequence?, subtitleStr: CharSequence?, artworkUrl: String?) {
        if (artworkUrl != null && artworkUrl.isNotEmpty()) {
            Picasso.get().load(artworkUrl).into(binding!!.ivIcon)
            Picasso
                    .get()
                    .load(artworkUrl)
                    .transform(BlurTransformation(binding!!.ivSpBlurredBg.width, binding!!.ivSpBlurredBg.height))
                    .into(binding!!.ivSpBlurredBg)
        } else {
            binding!!.ivIcon.setImageResource(com.garlano.itunerlib.R.drawable.mytuner_vec_placeholder_stations)
        }

        binding!!.tvTitle.text = titleStr ?: ""
        binding!!.tvSubtitle.text = subtitleStr ?: ""
    }

    private fun updateViews() {
        val mediaController = mediaBrowserConnection!!.mediaController
        if (mediaController == null) {
            showEmptyPlaceholder()
            return
        }

        val playable = MediaMetadataUtils.fromMetadataToPlayable(mediaController.metadata)
        if (playable == null) {
            showEmptyPlaceholder()
            return
        }

        val metadata = playable.metadata
        // Artwork falls back in order: album cover, then the playable's artwork URL, then null.
        // For example, cover "" and artwork "u" gives "u", and both empty gives null, so the
        // placeholder icon is shown.
        val artworkUrl = metadata?.albumCoverUrl.orEmpty().ifEmpty {
            playable.artworkUrl.orEmpty().ifEmpty { null }
        }

        // The subtitle is the metadata's display string when it is non-empty; otherwise it is the
        // playable's own subtitle.
        val displayString: CharSequence = metadata?.displayString ?: ""
        showPlayableData(
                titleStr = playable.title,
                subtitleStr = displayString.ifEmpty { playable.subtitle },
                artworkUrl = artworkUrl
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAlarmBinding.inflate(layoutInflater)
        setContentView(binding!!.root)

        // These flags let the alarm show over the lock screen, turn the screen on and keep it on
        // while the activity is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        configureButtons()

        mediaBrowserConnection = MyMediaBrowserConnection(this, MediaService2::class.java).apply {
            // The listener holds the activity only through a weak reference, so the connection
            // does not keep a finished activity alive, and each callback checks that the activity
            // still exists.
            MediaSessionListener(WeakReference(this@AlarmActivity)).also { listener ->
                this.setConnectionListener(listener)
                this.addMediaControllerListener(listener)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Views are filled before connecting, so the placeholder shows if no controller is
        // available yet; onConnected refreshes them later.
        updateViews()
        mediaBrowserConnection!!.connect()
    }

    override fun onStop() {
        super.onStop()
        // This pairs with connect() in onStart, so the connection is only held while the activity
        // is visible.
        mediaBrowserConnection!!.disconnect()
    }

    // Where communication from within the MediaSession and the activity occurs
    class MediaSessionListener(val owner: WeakReference<AlarmActivity>) :
            MyMediaBrowserConnection.ConnectionListener,
            MyMediaBrowserConnection.DataListener {

        override fun onConnected(mediaController: MediaControllerCompat?) {
            owner.get()?.let {
                Timber.d("onConnected()")
                // Once the activity is bound to the media session, the AlarmService is stopped.
                it.stopService(Intent(it, AlarmService::class.java))
                it.updateViews()
            }
        }

        override fun onDisconnected() {
            owner.get()?.let {
                Timber.d("onDisconnected()")
            }
        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            owner.get()?.let {
                it.updateViews()
            }
        }

        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            owner.get()?.let {
                it.updateViews()
            }
        }
    }
}
