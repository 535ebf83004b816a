/*
 * Shows radios near the user's location, drawn from NearMeViewModel's uiState, and runs the
 * location-permission flow around that list. onViewCreated sets up the adapter, the state observer
 * and the media browser connection, then asks the view model to load using the current permission.
 * Between onStart and onStop, broadcasts for location updates and list-layout changes reload or
 * redraw the list. Permission can be requested from the first-time button, the Success snackbar,
 * or onResume when remote config asks for it, and the result is logged to analytics. The two
 * nested listeners keep isPlaying and currentPlayable in step with the media session so the
 * adapter can highlight the playing radio.
 */
package com.tordato.countryradios.screens.home.nearme

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.garlano.android.fragment.observeOnDestroyView
import com.garlano.android.weak
import com.garlano.coreprovider.billing.BillingModule
import com.garlano.coreprovider.billing.model.AppSkuPrice
import com.garlano.ituner.location.MytunerLocationManager
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection
import com.garlano.ituner.media.service2.session.MediaMetadataUtils
import com.garlano.ituner.media.service2.session.PlaybackStateUtils
import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.base.ui.SnackbarUtils
import com.tordato.countryradios.databinding.CrFragmentNearMeBinding
import com.tordato.countryradios.remoteconfig.nearme.toAnalytics
import com.tordato.countryradios.screens.common.adapters.PlayableAdapters
import com.tordato.countryradios.screens.home.tabitem.HomeTabItemAdapter
import com.tordato.countryradios.screens.main.MainActivityViewModel
import com.google.android.material.snackbar.Snackbar
import emisoras.dominicanas.online.radio.R
import java.lang.ref.WeakReference

class NearMeFragment : Fragment() {

    private val viewModel by viewModels<NearMeViewModel> { nearMeViewModelFactory() }

    private val activityViewModel by activityViewModels<MainActivityViewModel>()

    private lateinit var binding: CrFragmentNearMeBinding
    private var mediaBrowserConnection: MyMediaBrowserConnection? = null
    private var itemsAdapter: HomeTabItemAdapter<Radio>? = null

    private var nearMeSnackbar: Snackbar? = null

    /**
     * Now-playing state, written by ConnectionListener and DataListener and reapplied by the
     * Success branch, because setItems replaces the adapter's list and the highlight has to be set
     * again on the new items.
     */
    private var isPlaying = false
    private var currentPlayable: MediaServiceMediaId? = null

    private val billingModule by lazy { createBillingModule() }
    private val uiRemoteConfig by lazy { createUiRemoteConfig() }

    /**
     * Cleared once onResume has requested permission and set again in onStop, so onResume does not
     * request again until the fragment has been stopped and started.
     */
    private var allowLocationRequest = true

    private val purchaseListener = object : BillingModule.PurchaseListener {
        override fun onAppPurchased(price: AppSkuPrice, restored: Boolean) {
            // Posting to the main looper keeps the adapter redraw on the UI thread, whichever
            // thread reports the purchase.
            Handler(Looper.getMainLooper()).post {
                // Just force update UI
                itemsAdapter?.updateAllViews()
            }
        }
    }

    // Listen for favs change
    private val eventsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Delivered only between onStart and onStop, because the receiver is registered and
            // unregistered there.
            when (intent?.action) {
                "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED" -> {
                    itemsAdapter?.apply {
                        // Grid mode is the default when the preference has never been set, which
                        // matches the default used in onViewCreated.
                        isGridModeEnabled = PreferencesHelpers.getBooleanSetting(this@NearMeFragment.context, R.string.pref_key_best_list_is_grid, true)
                        refreshLayoutForNativeAds(requireContext())
                    }
                }
                "com.garlano.mytuner.events.USER_SELECTED_UPDATE" -> {
                    // Only list mode redraws on a user-selection update; in grid mode this
                    // broadcast is ignored.
                    if (!PreferencesHelpers.getBooleanSetting(this@NearMeFragment.context, R.string.pref_key_best_list_is_grid, true)) {
                        itemsAdapter?.updateAllViews()
                    }
                }

                "com.garlano.mytuner.location.LOCATION_UPDATED" -> {
                    // Each location update reloads with the current coarse-permission state, so
                    // the view model receives false if permission was revoked in the meantime.
                    viewModel.loadItems(hasLocationPermission())
                }
            }
        }
    }

    fun hasLocationPermission(): Boolean {
        // Checks only the coarse permission, unlike the analytics check in
        // onRequestPermissionsResult, which accepts either coarse or fine.
        return ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return CrFragmentNearMeBinding.inflate(inflater, container, false).also {
            binding = it
        }.root
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Only results for this fragment's own REQUEST_CODE are handled; any other request code is
        // ignored.
        if (requestCode == REQUEST_CODE) {
            MytunerLocationManager.onRequestPermissionsResult(requireActivity(), permissions, grantResults)

            val analytics = CountryRadiosApplication.instance.analyticsManager
            val remoteConfig = uiRemoteConfig.remoteShowNearMePopup.popupLocation

            // Grant is logged when coarse or fine is held, and rejection only when a rationale is
            // needed; if neither holds, no analytics event is sent.
            if (MytunerLocationManager.hasCoarseOrFinePermission(requireActivity()))
                analytics.permissionLocationGranted(remoteConfig.toAnalytics())
            else if (MytunerLocationManager.needsAnyPermissionRationale(requireActivity()))
                analytics.permissionLocationRejected(remoteConfig.toAnalytics())

            // A granted permission makes the indefinite hint snackbar pointless, so it is
            // dismissed and the reference cleared.
            if (hasLocationPermission()) {
                nearMeSnackbar?.dismiss()
                nearMeSnackbar = null
            }

            // Launch settings
            if (!hasLocationPermission()
                && uiRemoteConfig.remoteShowNearMePopup.popupLocation == 1
            ) {
                // Loads without location before leaving for the app-details settings screen, so
                // the list is filled when the user comes back; this runs only when permission is
                // still missing and popupLocation equals 1.
                viewModel.loadItems(false)
                val uri = Uri.fromParts("package", requireContext().packageName, null)
                startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri))
            }
        }
    }

    override fun onResume() {
        super.onResume()

        val behaviorConfig = uiRemoteConfig.remoteShowNearMePopup
        val tracker = (CountryRadiosApplication.instance.appUsageTrackerModule)

        // For example, with showAtSession = 3 the popup is skipped at sessionsCount 2 and shown
        // from 3 onward, but only when popupLocation equals 3.
        val shouldShowPopup = (behaviorConfig.popupLocation == 3
                && tracker.sessionsCount >= behaviorConfig.showAtSession)

        // Do nothing when we don't have to ask permission
        if (shouldShowPopup && allowLocationRequest) {
            MytunerLocationManager.triggerLocationUpdate(this, REQUEST_CODE)
            // Set right after the request so that later onResume calls in the same started period
            // do not request again.
            allowLocationRequest = false
        }
    }

    override fun onStart() {
        super.onStart()

        // The connection is created in onViewCreated, which runs before onStart, so it exists by
        // the time it is connected here; onStop disconnects it.
        mediaBrowserConnection?.connect()
        EventsHelper.registerReceiver(requireContext(), eventsReceiver, "com.garlano.mytuner.events.USER_SELECTED_UPDATE",
            "com.garlano.mytuner.events.LIST_PRESENTATION_TYPE_CHANGED",
            "com.garlano.mytuner.location.LOCATION_UPDATED")

        // Paired with the removal in onStop, so purchase callbacks reach the adapter only while
        // the fragment is started.
        billingModule.addPurchaseListener(purchaseListener)
    }

    override fun onStop() {
        super.onStop()

        // Location manager
        if (!allowLocationRequest) {
            // Re-arms the onResume permission request for the next time the fragment becomes
            // visible.
            allowLocationRequest = true
        }

        mediaBrowserConnection?.disconnect()
        EventsHelper.unregisterReceiver(requireContext(), eventsReceiver)

        billingModule.removePurchaseListener(purchaseListener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        with(binding) {
            btnFirstTime.setOnClickListener {
                // With permission already granted, the button only reloads, which also serves the
                // Retry label set in the FailedLocation state; without permission it starts the
                // permission request instead.
                if (hasLocationPermission()) {
                    viewModel.loadItems(true)
                }
                else
                    MytunerLocationManager.triggerLocationUpdate(
                        this@NearMeFragment,
                        REQUEST_CODE
                    )
            }

            with(rvList) {
                setHasFixedSize(true)
                // Keeps up to 30 off-screen item views before they go to the recycled pool.
                setItemViewCacheSize(30)
            }

            itemsAdapter = PlayableAdapters.bindHomeTabItemAdapter<Radio>(requireContext(), binding.rvList).apply {
                // The callback given to observeOnDestroyView clears the RecyclerView's adapter
                // when the view goes away.
                this@NearMeFragment.observeOnDestroyView { binding.rvList.adapter = null }

                onItemActionListener = object : HomeTabItemAdapter.OnItemActionListener<Radio> {
                    override fun onItemClicked(item: Radio) {
                        // Tags the click with its source, giving the string "HOMETAB:NEAR_ME" for
                        // the activity view model.
                        val contentMetadata = String.format("HOMETAB:%s", "NEAR_ME")
                        activityViewModel.userClickedItem(item, contentMetadata)
                    }

                    override fun onFavoriteClicked(item: Radio) {
                        viewModel.toggleFavorite(item)
                    }

                    override fun onItemLongClicked() {}
                }
                // Bind grid mode or list mode
                isGridModeEnabled = PreferencesHelpers.getBooleanSetting(context, R.string.pref_key_best_list_is_grid, true)
                // Reapplies the layout after isGridModeEnabled is set, the same pair of calls the
                // layout-change broadcast makes.
                refreshLayoutForNativeAds(requireContext())
            }

            viewModel.uiState.observe(viewLifecycleOwner) { uiState ->
                val context = requireContext()
                when {
                    uiState == NearMeUiState.Loading -> {
                        binding.groupErrorMessage.visibility = View.GONE
                        binding.pbLoading.visibility = View.VISIBLE
                        binding.rvList.visibility = View.GONE
                        binding.tvMessage.text = ""
                        itemsAdapter?.let {
                            // Empties the list and clears the now-playing highlight while a new
                            // load runs.
                            it.setItems(context, emptyList())
                            it.updateSelected(false, null)
                        }
                    }
                    uiState == NearMeUiState.RequestPermissionFirstTime -> {
                        binding.pbLoading.visibility = View.GONE
                        binding.rvList.visibility = View.GONE

                        binding.groupErrorMessage.visibility = View.VISIBLE
                        binding.btnFirstTime.setText(com.garlano.itunerlib.R.string.TRANS_CONTINUE)
                        binding.tvMessage.setText(com.garlano.itunerlib.R.string.TRANS_NEAR_ME_DESCRIPTION)
                    }
                    uiState == NearMeUiState.FailedLocation -> {
                        binding.pbLoading.visibility = View.GONE
                        binding.rvList.visibility = View.GONE

                        binding.groupErrorMessage.visibility = View.VISIBLE
                        binding.btnFirstTime.setText(com.garlano.itunerlib.R.string.TRANS_LIST_RETRY)
                        binding.tvMessage.setText(com.garlano.itunerlib.R.string.TRANS_HOME_EMPTY_NEAR_ME)
                    }
                    // Hides the error group and the button text but makes tvMessage visible, so
                    // only the generic error text shows.
                    uiState is NearMeUiState.FailedUnknown -> {
                        binding.groupErrorMessage.visibility = View.GONE
                        binding.pbLoading.visibility = View.GONE
                        binding.rvList.visibility = View.GONE

                        binding.btnFirstTime.text = ""
                        binding.tvMessage.visibility = View.VISIBLE
                        binding.tvMessage.setText(com.garlano.itunerlib.R.string.TRANS_LOGIN_ERROR_UNKNOWN)
                    }
                    uiState is NearMeUiState.Success -> {
                        binding.groupErrorMessage.visibility = View.GONE
                        binding.tvMessage.text = ""
                        binding.pbLoading.visibility = View.GONE

                        itemsAdapter?.let {
                            it.setItems(context, uiState.data)
                            // Restores the now-playing highlight on the fresh items, using state
                            // the media listeners may have set before this data arrived.
                            it.updateSelected(isPlaying, currentPlayable)
                        }
                        binding.rvList.visibility = View.VISIBLE

                        // Results can arrive without location permission, for example after
                        // loadItems(false); in that case a hint snackbar offers to request
                        // permission.
                        if (!hasLocationPermission()) {
                            // Replaces that literal word in the hint with this app's app_name
                            // string, ignoring case.
                            val snackbarText = getString(com.garlano.itunerlib.R.string.TRANS_NEAR_ME_HINT)
                                .replace("myTuner", getString(R.string.app_name), true)
                            // Dismisses any earlier snackbar first, so a repeated Success leaves
                            // only one on screen.
                            nearMeSnackbar?.dismiss()
                            nearMeSnackbar = SnackbarUtils.showAction(binding.snackbarRoot, snackbarText, Snackbar.LENGTH_INDEFINITE, getString(com.garlano.itunerlib.R.string.TRANS_GENERAL_OK),
                                { MytunerLocationManager.triggerLocationUpdate(this@NearMeFragment, REQUEST_CODE) })
                            // The snackbar is LENGTH_INDEFINITE, so apart from a permission grant
                            // it is dismissed only here or by the user.
                            this@NearMeFragment.observeOnDestroyView {
                                nearMeSnackbar?.dismiss()
                                nearMeSnackbar = null
                            }
                        }
                        else {
                            nearMeSnackbar?.dismiss()
                            nearMeSnackbar = null
                        }

                    }
                }
            }

            // Create the MediaServiceConnection at onViewCreated
            mediaBrowserConnection = MyMediaBrowserConnection(requireContext(), MediaService2::class.java).apply {
                // The listeners hold the fragment only through this WeakReference, so each
                // callback first checks whether the fragment is still reachable.
                val nearMeFragment = this@NearMeFragment.weak

                setConnectionListener(ConnectionListener(nearMeFragment))
                addMediaControllerListener(DataListener(nearMeFragment))
            }

            // First load: passing the current permission lets the view model choose between the
            // near-me query and a non-location path.
            viewModel.loadItems(hasLocationPermission())
        }
    }

    companion object {
        /**
         * Request code passed to triggerLocationUpdate and matched in onRequestPermissionsResult.
         */
        private const val REQUEST_CODE = 30583
    }


    /**
     * Reads the session's current state when the controller connects and clears it when the
     * connection drops, so a stale highlight is not left behind.
     */
    class ConnectionListener(private val mNearMeFragment: WeakReference<NearMeFragment>) : MyMediaBrowserConnection.ConnectionListener {
        override fun onConnected(controller: MediaControllerCompat) {
            mNearMeFragment.get()?.apply {
                // Update the Now Playing
                isPlaying = PlaybackStateUtils.isLoadingOrPlaying(controller.playbackState)
                // Taken from the controller's metadata, so a radio that was already playing before
                // connection is highlighted right away.
                currentPlayable = MediaMetadataUtils.fromMetadataToId(controller.metadata)
                val currentMediaId = currentPlayable

                // TODO: Find a better way to not search the playing radio everytime
                itemsAdapter?.updateSelected(isPlaying, currentMediaId)
            }
        }

        override fun onDisconnected() {
            mNearMeFragment.get()?.apply {
                isPlaying = false
                currentPlayable = null
                itemsAdapter?.updateSelected(isPlaying, currentPlayable)
            }
        }
    }

    /**
     * Keeps the two now-playing fields updated as the session changes; each callback updates only
     * its own field and reuses the other as stored.
     */
    class DataListener(private val mNearMeFragment: WeakReference<NearMeFragment>) : MyMediaBrowserConnection.DataListener {
        override fun onMetadataChanged(metadata: MediaMetadataCompat) {
            mNearMeFragment.get()?.apply {
                currentPlayable = MediaMetadataUtils.fromMetadataToId(metadata)
                val currentMediaId = currentPlayable

                // TODO: Find a better way to not search the playing radio everytime
                itemsAdapter?.updateSelected(isPlaying, currentMediaId)
            }
        }

        override fun onPlaybackStateChanged(playbackState: PlaybackStateCompat) {
            mNearMeFragment.get()?.apply {
                // Loading counts as playing, so an item is highlighted while its stream is still
                // buffering.
                isPlaying = PlaybackStateUtils.isLoadingOrPlaying(playbackState)

                itemsAdapter?.updateSelected(isPlaying, currentPlayable)
            }
        }
    }

}
