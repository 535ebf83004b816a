/*
 * Shows the favorites, recents and recommended listings, and keeps the highlighted item in step
 * with what the media service is playing. A media browser connection reports playback and metadata
 * changes to listeners, which update isPlaying and currentPlayable and post a combined
 * UiPlayerState to the view model. Broadcasts about user selection or list presentation are
 * forwarded to the view model as generic UI events. onViewCreated must run before onStart, because
 * it creates the connection that onStart connects and onStop disconnects. Listeners hold the
 * fragment through a WeakReference, so a callback that arrives after the fragment is collected
 * does nothing.
 */
package com.tordato.countryradios.screens.favoritesrecents

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels

import com.garlano.android.getWeak
import com.garlano.ituner.MyApplication
import com.garlano.ituner.analytics2.AnalyticsManager2
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection
import com.garlano.ituner.media.service2.session.MediaMetadataUtils
import com.garlano.ituner.media.service2.session.PlaybackStateUtils
import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.tordato.countryradios.databinding.CrFragmentFavoritesRecentsBinding
import com.tordato.countryradios.screens.common.UiGenericEvent
import com.tordato.countryradios.screens.common.UiPlayerState
import com.tordato.countryradios.screens.common.usecases.listingtype.ChangeListingTypeUseCase
import com.tordato.countryradios.screens.main.MainActivityViewModel

import emisoras.dominicanas.online.radio.R

import java.lang.ref.WeakReference

class FavoritesRecentsFragment : Fragment() {

    private val activityViewModel by activityViewModels<MainActivityViewModel>()

    private val viewModel by viewModels<FavoritesRecentsViewModel>()

    /**
     * These two values are combined by updateSelectedItem. Each listener changes one or both of
     * them before calling it.
     */
    var isPlaying = false
    var currentPlayable: MediaServiceMediaId? = null

    private fun updateSelectedItem() {
        val state = UiPlayerState(isPlaying, currentPlayable)

        // postValue is used rather than setValue, so this can be called off the main thread.
        // Several posts made before the main thread runs deliver only the latest state.
        viewModel.mutablePlayerState.postValue(state)
    }

    private lateinit var binding: CrFragmentFavoritesRecentsBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.cr_fragment_favorites_recents, container, false)
        binding = CrFragmentFavoritesRecentsBinding.bind(view)
        return view
    }

    /**
     * Set in onViewCreated. Reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var mediaBrowserConnection: MyMediaBrowserConnection

    lateinit var analyticsManager: AnalyticsManager2

    /**
     * A null intent, or any action other than the two listed, falls through the when without
     * posting anything.
     */
    private val eventsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when(intent?.action) {
                "com.garlano.mytuner.events.USER_SELECTED_UPDATE" -> {
                    viewModel.mutableGenericEvent.postValue(UiGenericEvent.UserSelectableChanged)
                }
                "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED" -> {
                    viewModel.mutableGenericEvent.postValue(UiGenericEvent.ListPresentationTypeChanged)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // Reloading on every start picks up favorites and recents that changed while the fragment
        // was stopped.
        viewModel.reloadFavorites()
        viewModel.reloadRecents()

        viewModel.loadRecommended()

        // The connect and register calls here pair with the disconnect and unregister calls in
        // onStop, so the fragment gets callbacks only while it is started.
        mediaBrowserConnection.connect()


        EventsHelper.registerReceiver(
            requireContext(),
            eventsReceiver,
            "com.garlano.mytuner.events.USER_SELECTED_UPDATE",
            "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED",
        )

    }

    override fun onStop() {
        super.onStop()

        mediaBrowserConnection.disconnect()

        EventsHelper.unregisterReceiver(requireContext(), eventsReceiver)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        analyticsManager = MyApplication.getInstance().analyticsManager

        // A new connection is built each time the view is created, and its listeners are attached
        // before onStart connects it.
        mediaBrowserConnection = MyMediaBrowserConnection(requireContext(), MediaService2::class.java)

        mediaBrowserConnection.setConnectionListener(ConnectionListener(this.getWeak()))
        mediaBrowserConnection.addMediaControllerListener(DataListener(this.getWeak()))

        val dynamicHeader = binding.dynamicHeader

        dynamicHeader.setOnSearchClickListener {
            activityViewModel.openSearch()
        }

        val cltuc = ChangeListingTypeUseCase(requireActivity().application, analyticsManager)

        dynamicHeader.listingType.setOnListTypeSelected { selected ->
            cltuc.invoke(selected)
        }

        // If the preference has never been stored, the listing shows as a grid.
        val isGrid = PreferencesHelpers.getBooleanSetting(
            requireActivity().application,
            R.string.pref_key_best_list_is_grid,
            true,
        )

        dynamicHeader.listingType.changeState(isGrid, false)
    }

    private class ConnectionListener constructor(
        private val owner: WeakReference<FavoritesRecentsFragment>,
    ) : MyMediaBrowserConnection.ConnectionListener {

        /**
         * The controller's current playback state and metadata are used to set the starting state
         * when the connection is made.
         */
        override fun onConnected(compat: MediaControllerCompat) {
            owner.get()?.let {
                it.isPlaying = PlaybackStateUtils.isLoadingOrPlaying(compat.playbackState)
                it.currentPlayable = MediaMetadataUtils.fromMetadataToId(compat.metadata)
                it.updateSelectedItem()
            }
        }

        /**
         * After a disconnect, nothing is reported as playing or current, so no item stays
         * highlighted.
         */
        override fun onDisconnected() {
            owner.get()?.let {
                it.isPlaying = false
                it.currentPlayable = null
                it.updateSelectedItem()
            }
        }
    }

    private class DataListener constructor(
        private val owner: WeakReference<FavoritesRecentsFragment>,
    ) : MyMediaBrowserConnection.DataListener {

        override fun onPlaybackStateChanged(state: PlaybackStateCompat) {
            owner.get()?.let {
                // The playback state is read from the controller, not from the state argument. If
                // the controller is null, this return leaves onPlaybackStateChanged and isPlaying
                // is not changed.
                val mediaController = it.mediaBrowserConnection.mediaController ?: return
                it.isPlaying = PlaybackStateUtils.isLoadingOrPlaying(mediaController.playbackState)
                it.updateSelectedItem()
            }
        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat) {
            owner.get()?.let {
                // A metadata change replaces only the current item, and isPlaying keeps its last
                // value.
                it.currentPlayable = MediaMetadataUtils.fromMetadataToId(metadata)
                it.updateSelectedItem()
            }
        }
    }

}
