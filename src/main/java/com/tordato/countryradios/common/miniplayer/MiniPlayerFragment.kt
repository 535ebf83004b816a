/*
 * Shows a compact now-playing bar. On start and resume it reads the current metadata and playback
 * state through the media connection's controller. When there is no metadata it falls back to the
 * application's current playable. It then maps the state onto two Lottie animations, a play/pause
 * icon, the artwork, the title, the subtitle and the favorite icon. The connection object is only
 * created in onViewCreated, so onStart and onStop, which call into it, depend on that having run
 * first. Every clickable part of the bar opens SlidingPlayerActivity after logging an analytics
 * event, and sessionCallback is registered in onStart and unregistered in onStop so the two stay
 * paired.
 */
package com.tordato.countryradios.common.miniplayer

import android.content.Intent
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.j
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.garlano.ituner.ITunerApp
import com.garlano.ituner.application.activities.ConnectionCallback
import com.garlano.ituner.media.service2.session.mapping.PlayableItem
import com.garlano.ituner.repositories.FavoritesRepository
import com.garlano.mytuner.dataprovider.db.objects.Playable
import com.garlano.mytuner.dataprovider.helpers.BroadcastHelper
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.fragments.asPlayableItem
import com.tordato.countryradios.fragments.displayIconStationInfo
import com.tordato.countryradios.screens.player.SlidingPlayerActivity
import com.facebook.internal.d
import com.google.common.util.concurrent.g
import com.google.firebase.crashlytics.internal.persistence.c
import com.squareup.picasso.Picasso
import emisoras.dominicanas.online.radio.R
import java.lang.ref.WeakReference

class MiniPlayerFragment : Fragment() {

    /**
     * Assigned in onViewCreated; reading it earlier, including through the mediaController getter,
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mediaConnection: c
    private var miniPlayerBinding: MiniPlayerView? = null
    /**
     * Recomputed on every read, so each call in updateView sees the connection's current c_3; a
     * null c_3 yields null, and a non-null value of another type throws ClassCastException.
     */
    private val mediaController: j?
        get() = mediaConnection.c_3 as j?


    private val _repository by lazy { FavoritesRepository() }
    /**
     * Only its current value is read, as a fallback in updateView; nothing observes it, so changes
     * do not trigger a redraw by themselves.
     */
    private val currentStationLiveData = CountryRadiosApplication.instance.currentPlayable

    private fun updateView() {
        // Returns quietly before onCreateView has stored the view, so early lifecycle calls are
        // harmless.
        val mpv = miniPlayerBinding ?: return
        val currentMediaMetadata = mediaController?.t()
        var playableItem = currentMediaMetadata?.let {
            PlayableItem(
                it.displayIconStationInfo,
                it.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE),
                it.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE),
                it.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI)
            )
        }
        // With neither metadata nor a current playable, playableItem stays null and the whole bar
        // is hidden at the end.
        if (playableItem == null) (currentStationLiveData.value as Playable?)?.let { playableItem = it.asPlayableItem(null) }

        // A null state, for example with no controller, matches no branch, and unlisted states
        // also leave the animations untouched.
        when (mediaController?.u()?.state) {
            // Connecting plays the buffering animation and resets the bars to the "off" asset at
            // frame 0.
            PlaybackStateCompat.STATE_CONNECTING -> {
                mpv.miniPlayerBinding?.run {
                    cgPlaying.clearAnimation()
                    g.l(cgPlaying, rootLayout, 14)
                }

                mpv.miniPlayerBinding?.run {
                    // Start the buffering animation
                    pbBuffering.k.add(com.airbnb.lottie.j.PLAY_OPTION)
                    pbBuffering.e.k()
                    animationIcon.c()
                    animationIcon.setProgress(0f)
                    animationIcon.setAnimation(R.raw.miniplayer_bars_off)
                }
            }
            // Stopped, paused and error all stop the buffering animation and reset the bars to the
            // "off" asset at progress 0.
            PlaybackStateCompat.STATE_STOPPED -> {
                mpv.miniPlayerBinding?.pbBuffering?.c()
                mpv.miniPlayerBinding?.pbBuffering?.setProgress(0f)

                mpv.miniPlayerBinding?.run {
                    animationIcon.c()
                    animationIcon.setProgress(0f)
                    animationIcon.setAnimation(R.raw.miniplayer_bars_off)
                }
            }
            // The "on" asset is set before playing so that the animation starts on the right
            // composition.
            PlaybackStateCompat.STATE_PLAYING -> {
                mpv.miniPlayerBinding?.pbBuffering?.c()
                mpv.miniPlayerBinding?.pbBuffering?.setProgress(0f)

                mpv.miniPlayerBinding?.run {
                    animationIcon.setAnimation(R.raw.miniplayer_bars_on)
                    // Start the bars animation
                    animationIcon.k.add(com.airbnb.lottie.j.PLAY_OPTION)
                    animationIcon.e.k()
                }
            }
            PlaybackStateCompat.STATE_PAUSED -> {
                mpv.miniPlayerBinding?.pbBuffering?.c()
                mpv.miniPlayerBinding?.pbBuffering?.setProgress(0f)

                mpv.miniPlayerBinding?.run {
                    animationIcon.c()
                    animationIcon.setProgress(0f)
                    animationIcon.setAnimation(R.raw.miniplayer_bars_off)
                }
            }
            // Error additionally fades every view referenced by cgPlaying from alpha 0 to 1 over
            // 300 ms.
            PlaybackStateCompat.STATE_ERROR -> {
                mpv.miniPlayerBinding?.pbBuffering?.c()
                mpv.miniPlayerBinding?.pbBuffering?.setProgress(0f)

                mpv.miniPlayerBinding?.run {
                    animationIcon.c()
                    animationIcon.setProgress(0f)
                    animationIcon.setAnimation(R.raw.miniplayer_bars_off)
                }

                mpv.miniPlayerBinding?.run {
                    cgPlaying.clearAnimation()
                    // Attached only to the last view's animation, so with three referenced ids the
                    // group becomes visible once, after index 2 finishes.
                    val endAction = Runnable { cgPlaying.visibility = View.VISIBLE }
                    // Fade in every view referenced by the group
                    val views = cgPlaying.referencedIds.map { rootLayout.h(it) }
                    views.forEachIndexed { index, groupView ->
                        groupView.alpha = 0f
                        groupView.visibility = View.VISIBLE
                        groupView.animate().alpha(1f).setDuration(300L)
                                .withEndAction(if (index == views.lastIndex) endAction else null)
                    }
                }
            }

            // These states keep whatever animation was already running.
            PlaybackStateCompat.STATE_BUFFERING,
            PlaybackStateCompat.STATE_FAST_FORWARDING,
            PlaybackStateCompat.STATE_NONE,
            PlaybackStateCompat.STATE_REWINDING,
            PlaybackStateCompat.STATE_SKIPPING_TO_NEXT -> {
            }
        }

        // Without a controller the icons, title and artwork keep their previous values, but root
        // visibility below is still updated.
        if (mediaController != null) {
            val playbackState = mediaController?.u()
            // Buffering and connecting count as playing, so the pause icon shows while a stream is
            // still starting.
            val isPlaying = (playbackState?.state == PlaybackStateCompat.STATE_PLAYING
                    || playbackState?.state == PlaybackStateCompat.STATE_BUFFERING
                    || playbackState?.state == PlaybackStateCompat.STATE_CONNECTING)

            mpv.miniPlayerBinding?.ibIconPlay?.setImageResource(if (isPlaying) R.drawable.icon_player_pause else R.drawable.icon_player_play)

            if (playableItem != null) {
                mpv.hasPlayableGroup.visibility = View.VISIBLE

                // A blank iconUri skips the load, leaving the previous image in playableIcon.
                if (playableItem!!.iconUri.isNotBlank()) {
                    Picasso.get()
                            .load(playableItem!!.iconUri)
                            .placeholder(R.drawable.icon_stations_white)
                            .into(mpv.playableIcon)
                }
                mpv.setFavoriteIcon(_repository.isFavorite(playableItem!!.stationInfo))

                mpv.tvTitle.text = playableItem!!.title
                mpv.tvSubtitle.text = playableItem!!.subtitle
            } else {
                Picasso.get()
                        .load(R.drawable.icon_stations_white)
                        .into(mpv.playableIcon)
            }
        }

        // GONE rather than INVISIBLE, so an empty bar takes no layout space.
        mpv.root.visibility = if (playableItem != null) View.VISIBLE else View.GONE
    }

    private fun MiniPlayerView.setFavoriteIcon(isFavorite: Boolean) {
        this.miniPlayerBinding?.ibIconFav?.setImageResource(
                if (isFavorite) R.drawable.icon_player_favorite_yes_v2 else R.drawable.icon_player_favorite_no_v2
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // The view is kept in miniPlayerBinding, which updateView and onViewCreated rely on.
        return MiniPlayerView(inflater.context).also { miniPlayerBinding = it }
    }

    override fun onResume() {
        super.onResume()
        updateView()
    }

    override fun onStart() {
        super.onStart()
        // Safe only because onViewCreated, which assigns mediaConnection, runs before onStart.
        mediaConnection.p()
        updateView()

        miniPlayerBinding?.let {
            // The `!!` throws if e is null. When removeAds is false the icon is switched to the
            // remove-ads image, but its visibility is left unchanged.
            val removeAds = com.android.billingclient.ktx.a.e!!.n()
            it.miniPlayerBinding!!.run {
                val context = rootLayout.context
                if (removeAds) {
                    ibIconPro.setImageResource(R.drawable.player_mini_equalizer)
                    ibIconPro.contentDescription = context.getString(R.string.TRANS_EQUALIZER)
                    ibIconPro.visibility = View.VISIBLE
                } else {
                    ibIconPro.setImageResource(R.drawable.icon_player_remove_ads_v2)
                    ibIconPro.contentDescription = context.getString(R.string.TRANS_PREF_PRO)
                }
            }
        }

        // Registered against the activity; onStop unregisters the same callback from the same
        // activity.
        BroadcastHelper.register(requireActivity(), sessionCallback,
                arrayOf("com.garlano.mytuner.events.USER_SELECTED_UPDATE",
                        "com.garlano.mytuner.location.LOCATION_UPDATED"))
    }

    override fun onStop() {
        super.onStop()
        mediaConnection.s()
        BroadcastHelper.unregister(requireActivity(), sessionCallback)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        miniPlayerBinding!!.apply {
            // INVISIBLE keeps the group's space in the layout until updateView shows it.
            hasPlayableGroup.visibility = View.INVISIBLE

            tvTitle.isSelected = true
            tvSubtitle.isSelected = true
        }

        // The callback holds the fragment through a WeakReference, so it does not keep a destroyed
        // fragment reachable.
        val connectionCallback = ConnectionCallback(WeakReference(this), 1)
        // A new connection is created on each view creation, and the same callback is both stored
        // in f_3 and passed to m.
        mediaConnection = c(requireContext(), 3).also {
            it.f_3 = connectionCallback
            it.m(connectionCallback)
        }

        miniPlayerBinding!!.root.setOnClickListener { openPlayerDetail() }
        miniPlayerBinding!!.ibIconMore.setOnClickListener { openPlayerDetail() }
        miniPlayerBinding!!.ibIconPlay.setOnClickListener {
            openPlayerDetail()
        }
        miniPlayerBinding!!.ibIconFav.setOnClickListener {
        }
        miniPlayerBinding!!.ibIconPro.setOnClickListener { openPlayerDetail() }
    }

    private fun openPlayerDetail() {
        requireActivity().let {
            // Casting the application to ITunerApp throws ClassCastException if the app is not
            // one.
            val app = (it.application as ITunerApp).analyticsHelper
            timber.log.d.a.a("openedPlayerDetail()")
            androidx.versionedparcelable.a.w(null, "OPENED_PLAYER_DETAIL", app.tracker)

            startActivity(Intent(it, SlidingPlayerActivity::class.java))
        }
    }

    /**
     * Initialised when the fragment is constructed, so it exists before onStart registers it.
     */
    private val sessionCallback = d(this, 8)
}
