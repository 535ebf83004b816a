/*
 * Shows a compact player bar for the radio in the media session, or for the app's auto-play radio
 * when the session has nothing loaded. Its buttons are play/pause, favorite, a drawer button, and
 * a remove-ads or equalizer button. `onViewCreated` builds the browser connection. `onStart`
 * connects it and registers the broadcast receiver and purchase listener, and `onStop` undoes all
 * three. The session listener, the broadcasts and the purchase callback all funnel into
 * `refreshUI`, which rereads the controller on every call instead of caching anything.
 * `onViewCreated` runs before `onStart`, so the lateinit connection is set before `connect()` is
 * called.
 */
package com.tordato.countryradios.common

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.RatingCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer

import com.garlano.android.fragment.viewBinding
import com.garlano.android.getWeak
import com.garlano.coreprovider.billing.BillingModule
import com.garlano.coreprovider.billing.model.AppSkuPrice
import com.garlano.ituner.MyApplication
import com.garlano.ituner.ad.AdManager
import com.garlano.ituner.application.AppSettingsManager
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection
import com.garlano.ituner.media.service2.session.MediaMetadataUtils
import com.garlano.ituner.media.service2.session.PlaybackStateUtils
import com.garlano.ituner.repositories.PlayableContentRepository
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.common.usecases.ClickedPlayUseCase
import com.tordato.countryradios.databinding.CrFragmentMiniplayerAlternativeBinding
import com.tordato.countryradios.screens.main.MainActivityViewModel
import com.tordato.countryradios.screens.player.SlidingPlayerActivity

import emisoras.dominicanas.online.radio.R

import java.lang.ref.WeakReference

class MiniPlayerFragment : Fragment() {

    /**
     * Assigned in `onViewCreated`; the `mediaController` getter and `onStart`/`onStop` all read
     * it, so touching them earlier throws `UninitializedPropertyAccessException`.
     */
    private lateinit var mediaBrowserConnection: MyMediaBrowserConnection
    private var binding: CrFragmentMiniplayerAlternativeBinding by viewBinding()
    private val mainActivityViewModel: MainActivityViewModel by activityViewModels()
    private val billingModule: BillingModule by lazy {
        CountryRadiosApplication.getInstance().billingModule
    }
    private val purchaseListener = object : BillingModule.PurchaseListener {
        override fun onAppPurchased(price: AppSkuPrice, purchased: Boolean) {
            // Posting to the main looper keeps the `refreshUI` view updates on the UI thread,
            // whatever thread invokes the billing callback.
            Handler(Looper.getMainLooper()).post {
                refreshUI()
            }
        }
    }
    private val playableContentRepository: PlayableContentRepository by lazy {
        PlayableContentRepository(CountryRadiosApplication.getInstance())
    }

    /**
     * Nullable, and every caller goes through safe calls, so without a controller the play and
     * favorite buttons do nothing and `refreshUI` skips the icon and text updates.
     */
    private val mediaController: MediaControllerCompat?
        get() {
            return mediaBrowserConnection.mediaController
        }

    private val eventsReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Only these two actions are handled; a null intent or any other action is ignored.
            when (intent?.action) {
                "com.garlano.mytuner.events.USER_SELECTED_UPDATE" -> {
                    // Update favorites if any radio is changed
                    MediaMetadataUtils.fromMetadataToId(mediaController?.metadata)?.let { mediaId ->
                        updateFavoriteButton(playableContentRepository.isFavorite(mediaId))
                    }
                }
                "com.garlano.mytuner.location.LOCATION_UPDATED" -> {
                    refreshUI()
                }
            }
        }
    }

    /**
     * Read once when the fragment is constructed; `value` may be null, and `onConnected` observes
     * it so the bar fills in once a radio becomes available.
     */
    private val autoPlayRadio = CountryRadiosApplication.getInstance().autoPlayRadio

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = CrFragmentMiniplayerAlternativeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onResume() {
       super.onResume()
        refreshUI()
    }

    override fun onStart() {
        super.onStart()
        mediaBrowserConnection.connect()
        refreshUI()
        // In the free branch visibility is left as the layout sets it; the paid branch forces the
        // button visible with the equalizer icon.
        if (AppSettingsManager.isFree()) {
            binding.ibIconPro.setImageResource(R.drawable.icon_player_remove_ads_alternative)
            binding.ibIconPro.contentDescription = binding.root.context.getString(com.garlano.itunerlib.R.string.TRANS_PREF_PRO)
        } else {
            binding.ibIconPro.setImageResource(com.garlano.itunerlib.R.drawable.mytuner_vec_equalizer)
            binding.ibIconPro.contentDescription = binding.root.context.getString(R.string.TRANS_EQUALIZER)
            binding.ibIconPro.visibility = View.VISIBLE
        }
        // Registered here and unregistered in `onStop`, so each start/stop cycle holds exactly one
        // registration of the receiver and the purchase listener.
        EventsHelper.registerReceiver(
            requireActivity(),
            eventsReceiver,
            "com.garlano.mytuner.events.USER_SELECTED_UPDATE",
            "com.garlano.mytuner.location.LOCATION_UPDATED"
        )
        billingModule.addPurchaseListener(purchaseListener)
    }

    override fun onStop() {
        super.onStop()
        mediaBrowserConnection.disconnect()
        EventsHelper.unregisterReceiver(requireActivity(), eventsReceiver)
        billingModule.removePurchaseListener(purchaseListener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Marking the text views selected is what lets marquee-ellipsized text scroll.
        binding.tvTitle.isSelected = true
        binding.tvSubtitle.isSelected = true

        // The listener holds the fragment only weakly, so the connection's reference does not keep
        // a destroyed fragment alive.
        mediaBrowserConnection = MyMediaBrowserConnection(requireContext(), MediaService2::class.java).apply {
            val listener = MediaSessionListener(this@MiniPlayerFragment.getWeak())
            setConnectionListener(listener)
            addMediaControllerListener(listener)
        }

        binding.root.setOnClickListener {
            showPlayerScreen()
        }
        binding.ibIconMore.setOnClickListener {
            mainActivityViewModel.openDrawer()
        }
        binding.ibIconPlay.setOnClickListener {
            // Stays true only when a play request was sent; a pause resets it, so the zapping and
            // play statistics below count plays only.
            var playedOrStoppedSomething = false
            mediaController?.let { mediaController ->
                if (PlaybackStateUtils.isPlaying(mediaController.playbackState)) {
                    mediaController.transportControls.pause()
                    playedOrStoppedSomething = false
                } else {
                    // With metadata present, the session already has an item and `play()` resumes
                    // it; with none, the auto-play radio is started by id and the bundle tags the
                    // request as coming from the mini player.
                    if (mediaController.metadata != null) {
                        playedOrStoppedSomething = true
                        mediaController.transportControls.play()
                    } else {
                        // If no auto-play radio is known, nothing is sent and the flag stays
                        // false.
                        autoPlayRadio.value?.let {
                            val bundle = bundleOf("tordato.STATISTICS" to "MINI_PLAYER")
                            mediaController.transportControls.playFromMediaId(it.mediaID, bundle)
                            playedOrStoppedSomething = true
                        }
                    }
                }
            }
            // Shown on every tap, including a pause or a tap that sent nothing.
            AdManager.showInterstitial()

            // For example, tapping while paused with metadata loaded sets the flag, so both the
            // four-zappings goal check and `ClickedPlayUseCase` run; tapping while playing runs
            // neither.
            if (playedOrStoppedSomething) {
                val application = CountryRadiosApplication.getInstance()
                application.facebookGoalEvents.checkReachedFourZappings()
                ClickedPlayUseCase(application).invoke()
            }
        }
        binding.ibIconFav.setOnClickListener {
            val radioSubmitRatingCallback = mediaController?.transportControls
            val mediaId = mediaController?.let { MediaMetadataUtils.fromMetadataToId(it.metadata) }
            if (radioSubmitRatingCallback != null && mediaId != null) {
                // The new state is the inverse of what the repository holds now; the button is
                // updated right away rather than waiting for the session to apply the heart
                // rating.
                val isNowFavorite = !playableContentRepository.isFavorite(mediaId)
                radioSubmitRatingCallback.setRating(RatingCompat.newHeartRating(isNowFavorite))
                updateFavoriteButton(isNowFavorite)
            }
        }
        binding.ibIconPro.setOnClickListener {
             if (AppSettingsManager.isFree()){
                 mainActivityViewModel.openPro()
             }else{
                 EqualizerHelper.openActivity(requireContext(), fromPlayer = false)
             }
        }
    }

    private fun refreshUI() {
        val mediaController = mediaController
        val playbackStateCompat = mediaController?.playbackState
        // Falls back to the auto-play radio when nothing is loaded in the session
        val radioRxDisplayInfo = MediaMetadataUtils.fromMetadataToDisplayInfo(mediaController?.metadata)
            ?: autoPlayRadio.value?.let { radio ->
                MediaMetadataUtils.toDisplayInfo(radio, null)
            }

        // Without a controller, the play icon, favorite icon and texts keep their previous values,
        // but the visibility and animation below are still updated.
        mediaController?.let {
            // Loading counts as playing here, so a buffering stream already shows the pause icon.
            val playButtonResource = if (PlaybackStateUtils.isLoadingOrPlaying(it.playbackState)) com.garlano.itunerlib.R.drawable.mytuner_vec_pause else com.garlano.itunerlib.R.drawable.mytuner_vec_play
            binding.ibIconPlay.setImageResource(playButtonResource)

            if (radioRxDisplayInfo != null) {
                updateFavoriteButton(playableContentRepository.isFavorite(radioRxDisplayInfo.mediaId))
                binding.tvTitle.text = radioRxDisplayInfo.title
                binding.tvSubtitle.text =  radioRxDisplayInfo.subtitle
            }
        }

        binding.root.visibility = if (radioRxDisplayInfo == null) View.GONE else View.VISIBLE

        // A fresh infinite rotation is started on every refresh while loading, and cleared as soon
        // as the state leaves loading.
        if (PlaybackStateUtils.isLoading(playbackStateCompat)) {
           val rotation =AnimationUtils.loadAnimation(activity, com.garlano.itunerlib.R.anim.infinite_rotation)
            binding.ibIconPlayWrapper.startAnimation(rotation)
        } else {
            binding.ibIconPlayWrapper.clearAnimation()
        }
    }

    private fun showPlayerScreen() {
         requireActivity().let{ activity ->
             (activity.application as MyApplication).analyticsManager.openedPlayerDetail()
             val intent = Intent(activity, SlidingPlayerActivity::class.java)
             startActivity(intent)
         }
    }

    private fun updateFavoriteButton(isFavorite: Boolean) {
        binding.ibIconFav.setImageResource(if (isFavorite) R.drawable.icon_player_favorite_yes_alternative else R.drawable.icon_player_favorite_no_alternative)
    }

    /**
     * Receives connection and session-data callbacks, ignoring each one once the fragment has been
     * collected.
     */
    private class MediaSessionListener(private val owner: WeakReference<MiniPlayerFragment>) : MyMediaBrowserConnection.ConnectionListener, MyMediaBrowserConnection.DataListener {

        override fun onConnected(mediaController: MediaControllerCompat) {
            owner.get()?.let { self ->
                if (MediaMetadataUtils.fromMetadataToId(mediaController.metadata) != null) {
                    self.refreshUI()
                } else {
                    // Removing earlier observers first stops each reconnect from stacking another
                    // one on the same view lifecycle.
                    self.autoPlayRadio.removeObservers(self.viewLifecycleOwner)
                    self.autoPlayRadio.observe(self.viewLifecycleOwner, Observer { radio ->
                        self.refreshUI()
                    })
                }
            }
        }

        /**
         * Nothing is cleared on disconnect, so the bar keeps showing its last state.
         */
        override fun onDisconnected() {}

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            owner.get()?.let { self ->
                self.refreshUI()
            }
        }

        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            owner.get()?.let { self ->
                self.refreshUI()
            }
        }
    }

}
