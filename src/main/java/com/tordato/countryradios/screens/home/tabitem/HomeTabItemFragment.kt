/*
 * One home tab's list, kept in a HomeTabItemViewModel keyed by the tab type, shown through a
 * HomeTabItemAdapter. The fragment connects to the media service while started and keeps the
 * playing state and item, which it hands to the adapter after each new list and each player
 * change. While started, it also listens for three broadcast events: a finished sync reloads the
 * items, a user content change rebinds the rows, and a presentation change re-reads grid or list
 * from preferences. Taps go to the activity's view model, and favourite toggles go to the
 * repository.
 */
package com.tordato.countryradios.screens.home.tabitem

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection
import com.garlano.ituner.media.service2.session.MediaMetadataUtils
import com.garlano.ituner.media.service2.session.PlaybackStateUtils
import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.base.viewmodel.AppAsyncRequest
import com.tordato.countryradios.databinding.CrFragmentHomeTabItemBinding
import com.tordato.countryradios.screens.common.adapters.PlayableAdapters
import com.tordato.countryradios.screens.main.MainActivityViewModel
import emisoras.dominicanas.online.radio.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * One home tab's list (or the top podcasts): a tap plays the item or opens the podcast, the
 * playing item is highlighted; reloads when the content is synced, follows list/grid changes.
 */
class HomeTabItemFragment : Fragment(R.layout.cr_fragment_home_tab_item) {

    /**
     * The argument is always set by newInstance; a fragment created without it fails here.
     */
    private val tabType: String get() = requireArguments().getString(ARG_TAB_TYPE)!!
    /**
     * The factory gets the tab type, so each tab's view model loads its own tab.
     */
    private val viewModel: HomeTabItemViewModel by viewModels { HomeTabItemViewModel.Factory(tabType) }
    private val activityViewModel: MainActivityViewModel by activityViewModels()

    var adapter: HomeTabItemAdapter<UserSelectable>? = null
        private set
    /**
     * The connection is created in onViewCreated, which runs before onStart connects it.
     */
    lateinit var mediaBrowserConnection: MyMediaBrowserConnection
    /**
     * These are kept here because the adapter may not exist yet or may be rebuilt with the view.
     * Each new list is then given the player's last state.
     */
    private var isPlaying = false
    private var currentPlayable: MediaServiceMediaId? = null

    private val eventsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                // The items are loaded again, and the rows already shown stay until the result
                // comes.
                FINISH_UPDATE_DB -> viewModel.loadItems()
                UserContentRepository.USER_SELECTED_UPDATE -> adapter?.updateAllViews()
                LIST_PRESENTATION_TYPE_CHANGED -> listFormatChanged()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val binding = CrFragmentHomeTabItemBinding.bind(view)
        adapter = PlayableAdapters.bindHomeTabItemAdapter<UserSelectable>(requireContext(), binding.rvList).apply {
            onItemActionListener = object : HomeTabItemAdapter.OnItemActionListener<UserSelectable> {
                override fun onItemClicked(item: UserSelectable) {
                    // The source passed with the tap is "HOMETAB:" followed by the tab type.
                    activityViewModel.userClickedItem(item, String.format("HOMETAB:%s", tabType))
                }

                override fun onItemLongClicked() {}

                override fun onFavoriteClicked(item: UserSelectable) {
                    lifecycleScope.launch {
                        // The toggle runs on the IO dispatcher, and the goal event is sent only
                        // when the item became a favourite.
                        if (withContext(Dispatchers.IO) { UserContentRepository().toggleFavorite(item) }) {
                            CountryRadiosApplication.instance.facebookGoalEvents.addedRadioToFavorites()
                        }
                    }
                }
            }
        }
        // The grid or list mode is applied from preferences before any items arrive.
        listFormatChanged()
        viewModel.items.observe(viewLifecycleOwner) { request ->
            // A reload keeps the rows shown until its result comes.
            binding.pbLoading.isVisible = request is AppAsyncRequest.Loading && adapter?.itemCount == 0
            // While loading, the old rows and the empty message stay as they were.
            if (request is AppAsyncRequest.Loading) return@observe
            // A failed request is shown like an empty result, with the empty message.
            val items = (request as? AppAsyncRequest.Success)?.data.orEmpty()
            binding.tvEmpty.isVisible = items.isEmpty()
            adapter?.apply {
                setItems(requireContext(), items)
                // The highlight is applied again after each new list, since new rows do not know
                // what is playing.
                updateSelected(isPlaying, currentPlayable)
            }
        }
        // The items are loaded only when the view model has no value yet. A view recreated over a
        // surviving view model reuses the last result.
        if (viewModel.items.value == null) viewModel.loadItems()

        mediaBrowserConnection = MyMediaBrowserConnection(requireContext(), MediaService2::class.java)
        val listener = PlayerListener()
        // One listener gets both connection changes and player updates.
        mediaBrowserConnection.setConnectionListener(listener)
        mediaBrowserConnection.addMediaControllerListener(listener)
    }

    override fun onStart() {
        super.onStart()
        // The player state is followed only while the fragment is started; onStop disconnects.
        mediaBrowserConnection.connect()
        EventsHelper.registerReceiver(requireContext(), eventsReceiver,
            FINISH_UPDATE_DB, UserContentRepository.USER_SELECTED_UPDATE, LIST_PRESENTATION_TYPE_CHANGED)
    }

    override fun onStop() {
        super.onStop()
        mediaBrowserConnection.disconnect()
        EventsHelper.unregisterReceiver(requireContext(), eventsReceiver)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        adapter?.onDestroy()
        // The adapter is cleared with the view so that late events do not touch the destroyed
        // list.
        adapter = null
    }

    private fun listFormatChanged() {
        adapter?.apply {
            // Grid is the default when no choice has been saved, the same default as HomeFragment.
            isGridModeEnabled = PreferencesHelpers.getBooleanSetting(context, R.string.pref_key_best_list_is_grid, true)
            // Refreshing the layout makes the new view types and spans take effect.
            refreshLayoutForNativeAds(requireContext())
        }
    }

    private fun updateSelected(isPlaying: Boolean, currentPlayable: MediaServiceMediaId?) {
        this.isPlaying = isPlaying
        this.currentPlayable = currentPlayable
        adapter?.updateSelected(isPlaying, currentPlayable)
    }

    private inner class PlayerListener : MyMediaBrowserConnection.ConnectionListener, MyMediaBrowserConnection.DataListener {
        /**
         * On connection, the playing state and the current item are read from the controller.
         */
        override fun onConnected(mediaController: MediaControllerCompat) = updateSelected(
            PlaybackStateUtils.isLoadingOrPlaying(mediaController.playbackState), MediaMetadataUtils.fromMetadataToId(mediaController.metadata))

        /**
         * When disconnected, nothing is highlighted.
         */
        override fun onDisconnected() = updateSelected(false, null)

        /**
         * A metadata change updates only the current item and keeps the playing flag.
         */
        override fun onMetadataChanged(metadata: MediaMetadataCompat) = updateSelected(isPlaying, MediaMetadataUtils.fromMetadataToId(metadata))

        /**
         * A state change updates only the playing flag, which also counts loading as playing, and
         * keeps the current item.
         */
        override fun onPlaybackStateChanged(state: PlaybackStateCompat) = updateSelected(PlaybackStateUtils.isLoadingOrPlaying(state), currentPlayable)
    }

    companion object {
        const val ARG_TAB_TYPE = "tabType"
        /**
         * A sync of the database has finished; HomeFragment listens for it too.
         */
        const val FINISH_UPDATE_DB = "com.garlano.mytuner.events.FINISH_UPDATE_DB"
        /**
         * This is the same action that ChangeListingTypeUseCase sends.
         */
        const val LIST_PRESENTATION_TYPE_CHANGED = "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED"

        /**
         * The tab type is the only argument; showTab in HomeFragment compares it against the
         * selected tab's key.
         */
        fun newInstance(tabType: String) = HomeTabItemFragment().apply { arguments = bundleOf(ARG_TAB_TYPE to tabType) }
    }
}
