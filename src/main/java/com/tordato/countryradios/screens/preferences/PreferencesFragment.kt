/*
 * Builds a settings screen from a preference XML resource id passed in the arguments and fills in
 * its dynamic parts: radio choices for the alarm and sleep timer, the country list, equalizer
 * presets, the version and battery summaries. Items are removed or hidden according to remote
 * config, free or paid status and billing state. From onStart to onStop the fragment listens to
 * shared preference changes, app broadcasts, purchases and the media browser connection.
 * Preference changes reschedule the alarm, refresh the sleep timer widget or apply night mode.
 * onViewCreated must run before onStart, because it assigns the lateinit media connection that
 * onStart connects.
 */
package com.tordato.countryradios.screens.preferences

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.audiofx.Equalizer
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View

import androidx.core.os.bundleOf
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceDialogFragmentCompat
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import androidx.preference.PreferenceScreen
import androidx.preference.SwitchPreference
import androidx.preference.TwoStatePreference

import com.garlano.android.getWeak
import com.garlano.coreprovider.ads.legacy.LegacyConsentActivity
import com.garlano.coreprovider.billing.BillingModule
import com.garlano.coreprovider.billing.model.AppSkuPrice
import com.garlano.ituner.MyApplication
import com.garlano.ituner.analytics2.AnalyticsManager2
import com.garlano.ituner.application.AppSettingsManager
import com.garlano.ituner.billing.BillingUseCase
import com.garlano.ituner.media.service2.MediaService2
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection
import com.garlano.ituner.preference.ExpandableListPreference
import com.garlano.ituner.preference.ExpandableListPreferenceDialogFragmentCompat
import com.garlano.ituner.preference.ImageListPreference
import com.garlano.ituner.preference.ImageListPreferenceDialogFragmentCompat
import com.garlano.ituner.preference.NumberPickerPreference
import com.garlano.ituner.preference.NumberPickerPreferenceDialogFragmentCompat
import com.garlano.ituner.preference.SupportPreference
import com.garlano.ituner.preference.SupportPreferenceDialogFragmentCompat
import com.garlano.ituner.preference.TimePreference
import com.garlano.ituner.preference.TimePreferenceDialogFragmentCompat
import com.garlano.ituner.preference.WebViewPreference
import com.garlano.ituner.preference.WebViewPreferenceDialogFragmentCompat
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.garlano.ituner.usecases.playables.GetRemoteTopStationsUseCase
import com.garlano.ituner.utils.NightModeUtils
import com.garlano.ituner.utils.AlarmScheduler
import com.garlano.ituner.utils.Utils
import com.garlano.itunerlib.R
import com.garlano.mytuner.dataprovider.db.objects.Country
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectedEntity
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectedEntityQueries
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.preference.alarm.AlarmPreference
import com.tordato.countryradios.preference.sleeptimer.SleepTimerPreference
import com.tordato.countryradios.preference.sleeptimer.SleepTimerPreferenceDialogFragment
import com.tordato.countryradios.repositories.battery.BatteryRestrictionsUtils
import com.tordato.countryradios.screens.permissions.RequestAlarmPermissionsDialog
import emisoras.dominicanas.online.radio.R as AppR

import java.time.LocalTime

import java.lang.ref.WeakReference
import java.util.Collections

/**
 * A preference fragment that also reacts to every shared preference write while it is started,
 * since it registers itself as the listener in onStart and removes itself in onStop.
 */
class PreferencesFragment : PreferenceFragmentCompat(),
    SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Resolved lazily from the application singleton on first use, which happens in
     * onPreferenceTreeClick or onSharedPreferenceChanged.
     */
    private val analyticsManager: AnalyticsManager2 by lazy { MyApplication.getInstance().analyticsManager }
    /**
     * Shared by the buy-pro click handler, the purchase listener registration and
     * setupVersionPreference, which checks isInitialized.
     */
    private val billingModule: BillingModule by lazy { MyApplication.getInstance().billingModule }
    /**
     * Assigned in onViewCreated and used in onStart and onStop; touching it before onViewCreated
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mediaBrowserConnection: MyMediaBrowserConnection

    /**
     * After a purchase the buy-pro entry must go away. setupVersionPreference is posted to the
     * main looper so the preference tree is changed on the main thread, whatever thread delivers
     * the callback.
     */
    private val purchaseListener = object : BillingModule.PurchaseListener {
        override fun onAppPurchased(purchasedPrice: AppSkuPrice, awarded: Boolean) {
            Handler(Looper.getMainLooper()).post { setupVersionPreference() }
        }
    }

    /**
     * Registered only between onStart and onStop for the two actions listed there.
     */
    private val eventsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent fails the non-null assertion; an intent without an action is ignored.
            val action = intent!!.action ?: return
            when (action) {
                "com.garlano.mytuner.events.USER_SELECTED_UPDATE" -> setupAllRadioPreferences()
                "com.garlano.ui.events.ALARM_PERMISSIONS_SUCCESS" -> findPreference<AlarmPreference>(
                    getString(R.string.pref_key_alarm_custom_widget))?.binding?.alarmOnOff?.isChecked = true
            }
        }
    }

    /**
     * rootKey is not used; the XML resource comes from the ARG_PREFERENCES_RES argument, and
     * requireArguments throws when the fragment has no arguments.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val arguments = requireArguments()
        val res = arguments.getInt("ARG_PREFERENCES_RES", 0)
        val context = requireContext()
        val preferenceManager = preferenceManager
        if (preferenceManager == null) throw RuntimeException("This should be called after super.onCreate.")
        // The current screen is passed as the root, so the inflated items merge into an existing
        // screen; on first creation there is none and a new screen is created.
        val preferenceScreen = preferenceManager.inflateFromResource(context, res, preferenceManager.preferenceScreen)
        // This assignment goes through the overridden setPreferenceScreen, which strips icon space
        // from the whole tree first.
        this.preferenceScreen = preferenceScreen

        val clockMode = findPreference<SwitchPreference>(getString(R.string.pref_key_clock_mode))
        if (clockMode != null) {
            val uiRemoteConfig = CountryRadiosApplication.getInstance().uiRemoteConfig
            // Clock mode is removed only from misc_category; if the XML places it in another
            // group, it stays visible even when the remote flag is off.
            if (!uiRemoteConfig.enableClockMode) {
                findPreference<PreferenceCategory>("misc_category")?.apply {
                    removePreference(clockMode)
                }
            }
        }

        // Runs after the clock-mode removal so a category left with no children is dropped instead
        // of showing an empty header.
        findPreference<PreferenceCategory>("misc_category")?.let { miscCategory ->
            if (miscCategory.preferenceCount == 0) {
                miscCategory.parent?.removePreference(miscCategory)
            }
        }

        val sleepRadioPreference = findPreference<ExpandableListPreference>(
            getString(R.string.pref_key_sleep_timer_radio)
        )
        if (sleepRadioPreference != null) {
            // Summaries are computed when shown, so they see the entries filled later by
            // setupAllRadioPreferences. When the stored value matches no entry, entry is null and
            // the last-radio text is shown instead.
            sleepRadioPreference.summaryProvider = Preference.SummaryProvider<ExpandableListPreference> {
                sleepRadioPreference.entry ?: getString(R.string.TRANS_PREF_ALARM_SELECT_LAST_RADIO)
            }
        }
        val alarmRadioPreference = findPreference<ExpandableListPreference>(
            getString(AppR.string.pref_key_alarm_radio)
        )
        if (alarmRadioPreference != null) {
            alarmRadioPreference.summaryProvider = Preference.SummaryProvider<ExpandableListPreference> {
                alarmRadioPreference.entry ?: getString(R.string.TRANS_PREF_ALARM_SELECT_LAST_RADIO)
            }
        }

        if (isAdded) {
            val alarmPreference = findPreference<AlarmPreference>(
                getString(R.string.pref_key_alarm_custom_widget)
            )
            if (alarmPreference != null) {
                // Setup listener
                alarmPreference.timeClickedListener = object : AlarmPreference.PropertyClicked {
                    override val fragment = this@PreferencesFragment
                }

                // Initial update of alarmRadioPreference isEnabled
                val isAlarmEnabled = alarmPreference.alarmEnabled
                val alarmRadioPref = findPreference<ExpandableListPreference>(
                    getString(AppR.string.pref_key_alarm_radio)
                )
                alarmRadioPref?.let {
                    it.isEnabled = isAlarmEnabled
                }
            }
        }

        if (isAdded) {
            val sleepTimerPreference = findPreference<SleepTimerPreference>(
                getString(R.string.pref_key_sleep_timer_custom_widget)
            )
            if (sleepTimerPreference != null) {
                sleepTimerPreference.listener = SetupNewSleepTimerPreferenceListener(
                    this,
                    sleepTimerPreference
                )
            }
        }

        // Runs before the country list and the other setup calls, and again whenever the
        // USER_SELECTED_UPDATE broadcast arrives.
        setupAllRadioPreferences()

        if (isAdded) {
            findPreference<ImageListPreference>(
                resources.getString(AppR.string.pref_key_default_country)
            )?.let {
                // Three parallel arrays are filled by the same index, so entry i, value i (the
                // country code) and image i (the local flag) describe one country. If the query
                // returns null, the XML entries are kept.
                val countries = Country.getAll(MyApplication.getInstance().daoSession)
                if (countries != null) {
                    val names = arrayOfNulls<CharSequence>(countries.size)
                    val values = arrayOfNulls<CharSequence>(countries.size)
                    val flags = arrayOfNulls<CharSequence>(countries.size)
                    for (i in countries.indices) {
                        names[i] = countries[i].name
                        values[i] = countries[i].code
                        flags[i] = countries[i].localFlagUrl
                    }
                    it.entries = names
                    it.entryValues = values
                    it.setEntryImages(flags)
                }
            }
        }

        // The version and equalizer setup both return early when not added; the battery summary is
        // recomputed again in onResume.
        setupVersionPreference()
        setupEqualizerSetting()
        setupBatteryRestrictionsSetting()
    }

    /**
     * Returns the first of the remote top stations.
     */
    suspend fun getTopStation(): Radio {
        // A new use case is built on every call. invoke(1) asks for one station, and first()
        // throws NoSuchElementException if the result is empty. Being a suspend function, it must
        // be called from a coroutine.
        val getTopStations = GetRemoteTopStationsUseCase(
            MyApplication.getInstance().homeTabsRepository,
            CountryContentRepository(GetLastLocationAny)
        )
        return getTopStations.invoke(1).first()
    }

    /**
     * Display a custom preference dialog if necessary.
     *
     * @param pref The [Preference] for which to display the dialog.
     */
    override fun onDisplayPreferenceDialog(pref: Preference) {
        // Chooses a dialog by the runtime type of the preference. The sleep-timer duration key is
        // the one NumberPickerPreference that gets its own dialog, with the key passed under "key"
        // in the arguments bundle. Any other type falls through to the library default.
        var fragment: PreferenceDialogFragmentCompat? = null
        if (pref is ExpandableListPreference) {
            fragment = ExpandableListPreferenceDialogFragmentCompat.newInstance(pref.getKey(), AppR.drawable.icon_stations_alternative_daynight)
        } else if (pref is TimePreference) {
            fragment = TimePreferenceDialogFragmentCompat.newInstance(pref.key)
        } else if (pref is NumberPickerPreference) {
            if (pref.getKey() == getString(AppR.string.pref_key_sleep_timer_duration)) {
                val sleepTimerDialog = SleepTimerPreferenceDialogFragment()
                sleepTimerDialog.arguments = bundleOf("key" to pref.getKey())
                fragment = sleepTimerDialog
            } else {
                fragment = NumberPickerPreferenceDialogFragmentCompat.newInstance(pref.key)
            }
        } else if (pref is ImageListPreference) {
            fragment = ImageListPreferenceDialogFragmentCompat.newInstance(pref.key)
        } else if (pref is SupportPreference) {
            fragment = SupportPreferenceDialogFragmentCompat.newInstance(pref.key)
        } else if (pref is WebViewPreference) {
            fragment = WebViewPreferenceDialogFragmentCompat.newInstance(pref.key)
        }
        if (fragment == null) {
            super.onDisplayPreferenceDialog(pref)
        } else {
            // Preference dialog fragments find their preference by key through the target
            // fragment, so the target must be set before show.
            fragment.setTargetFragment(this, 0)
            fragment.show(parentFragmentManager, "preference.dialog")
        }
    }

    /**
     * The custom handling only adds side effects; every keyed click still reaches super, so normal
     * toggling and dialogs happen. A preference without a key returns false and skips super.
     */
    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        if (preference.key == null) return false
        if (preference.key == getString(R.string.pref_key_buy_pro)) {
            activity?.let {
                BillingUseCase.triggerAppPurchase(billingModule, it, "pro_upgrade")
            }
        } else if (preference.key == getString(R.string.pref_key_consent_sdk)) {
            val activity = activity
            if (activity != null) {
                val appApplication = MyApplication.getInstance()
                val adsConsent = appApplication.adsConsent
                // When the user is inside the consent region, the region check is repeated after
                // the consent preload finishes, because the answer decides between the privacy
                // screen and the consent popup. Outside the region, the privacy screen opens at
                // once.
                if (adsConsent.isUserInsideConsentRegion) {
                    adsConsent.whenPreloadFinished { _, _, _ ->
                        if (!adsConsent.isUserInsideConsentRegion) {
                            // User is not in the consent region, show Privacy Terms screen
                            LegacyConsentActivity.showPrivacyPolicy(activity)
                        } else {
                            // User is in the consent region, show the consent dialog
                            adsConsent.loadAndShowConsentPopup(activity, true)
                        }
                    }
                } else {
                    LegacyConsentActivity.showPrivacyPolicy(activity)
                }
            }
        } else if (preference.key == getString(R.string.pref_key_battery_restriction)) {
            val context = requireContext()
            // Restriction is read right after launching the battery settings, so it reflects the
            // state before the user changes anything there. Below Android M it stays false and no
            // event is sent.
            BatteryRestrictionsUtils.showBatterySettings(context)

            // Send event
            var restricted = false
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
                restricted = !powerManager.isIgnoringBatteryOptimizations(context.packageName)
            }
            if (restricted) {
                analyticsManager.clickedBatteryPreference()
            }
        } else if (preference.key == getString(R.string.pref_key_clock_mode)) {
            // The clock-mode key must belong to a TwoStatePreference, or this cast throws
            // ClassCastException. The library runs the preference's own click toggle before this
            // callback, so isChecked is the new value.
            val pref = preference as TwoStatePreference
            analyticsManager.changedClockModeSetting(pref.isChecked)
        }
        return super.onPreferenceTreeClick(preference)
    }

    /**
     * Re-syncs the screen after returning to it, for example from the battery settings opened by a
     * click.
     */
    override fun onResume() {
        super.onResume()

        // Turn the alarm widget off when the stored alarm setting is off.
        val alarmPref = requireActivity().application.let {
            PreferencesHelpers.getBooleanSetting(it, AppR.string.pref_key_alarm, false)
        }

        val customAlarmPreference = findPreference<AlarmPreference>(
            getString(R.string.pref_key_alarm_custom_widget)
        )
        // Only the case where the widget shows on but the stored flag is off is corrected; the
        // reverse case is left unchanged. If the widget has no binding, only
        // updateAlarmSubPreferences runs.
        if (customAlarmPreference != null && customAlarmPreference.alarmEnabled && !alarmPref) {
            val alarmBinding = customAlarmPreference.binding
            alarmBinding?.let { mBinding ->
                customAlarmPreference.alarmEnabled = false
                mBinding.alarmOnOff.isChecked = false

                // Update UI dependencies
                customAlarmPreference.updateIsEnabledDependencies(false)

                // Store in sharedPrefs
                customAlarmPreference.saveData()
            }

            updateAlarmSubPreferences()
        }

        // Re-reads the started timestamp so the sleep timer widget shows the right running state
        // after the screen was away.
        updateNewSleepTimerPreference(updateActive = true)

        setupBatteryRestrictionsSetting()
    }

    /**
     * Dispatches by key, and does nothing when the fragment is not attached, since most branches
     * need resources or requireContext.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        if (!isAdded) return

        val prefKeyAlarm = getString(AppR.string.pref_key_alarm)
        val prefKeyAlarmDays = getString(AppR.string.pref_key_alarm_days)
        val prefKeyAlarmTime = getString(AppR.string.pref_key_alarm_time)
        val prefKeyRadio = getString(AppR.string.pref_key_alarm_radio)
        val prefKeySleepDuration = getString(AppR.string.pref_key_sleep_timer_duration)
        val prefKeySleepStartedTimestamp = getString(AppR.string.pref_key_sleep_timer_started_timestamp)

        // Changes to the default country are deliberately ignored here.
        if (key == getString(AppR.string.pref_key_default_country)) {
            // Do nothing
        } else if (key == prefKeySleepDuration) {
            updateNewSleepTimerPreference(updateDuration = true)
        } else if (key == prefKeySleepStartedTimestamp) {
            updateNewSleepTimerPreference(updateActive = true)
        } else if (key == prefKeyAlarm || key == prefKeyAlarmDays || key == prefKeyAlarmTime || key == prefKeyRadio) {
            if (key == prefKeyAlarm) {
                updateAlarmSubPreferences()
            } else if (key == prefKeyAlarmTime) {
                // Special case for alarm_time
                val alarmPreference = findPreference<AlarmPreference>(
                    getString(R.string.pref_key_alarm_custom_widget)
                )
                if (alarmPreference != null && alarmPreference.binding != null) {
                    val sp = alarmPreference.sharedPreferences
                    if (sp != null) {
                        // The stored "HH:mm"-style text is split by the TimePreference helpers; a
                        // missing value defaults to "00:00", and a null value becomes midnight
                        // directly.
                        val value = sp.getString(alarmPreference.prefKey(AppR.string.pref_key_alarm_time), "00:00")
                        val time = if (value == null) { LocalTime.of(0, 0) } else {
                            LocalTime.of(TimePreference.getHour(value), TimePreference.getMinute(value))
                        }
                        alarmPreference.time = time
                        alarmPreference.binding?.alarmTime?.text = alarmPreference.formatter.format(time)
                    }
                }
            }

            val context = requireContext()
            // This branch requires the alarm widget on the current screen; without it the non-null
            // assertion throws NullPointerException.
            val alarmPreference = findPreference<AlarmPreference>(
                getString(R.string.pref_key_alarm_custom_widget)
            )!!

            // Without alarm and notification permissions, the enabled alarm is switched off in the
            // widget and in storage, and the permission dialog is shown.
            if (alarmPreference.alarmEnabled && !AlarmScheduler.hasAlarmAndNotificationPermissions(context)) {
                // The user doesn't have permissions set, disable the alarm
                alarmPreference.binding?.let { mBinding ->
                    alarmPreference.alarmEnabled = false
                    mBinding.alarmOnOff.isChecked = false

                    // Update UI dependencies
                    alarmPreference.updateIsEnabledDependencies(false)

                    // Store in sharedPrefs
                    alarmPreference.saveData()
                }

                // Show the permissions modal
                if (!childFragmentManager.isStateSaved) {
                    RequestAlarmPermissionsDialog().show(childFragmentManager, "ALARM_PERMISSIONS")
                }
            } else {
                // Runs for every alarm key change that passes the check, including when the alarm
                // is off, leaving the decision to AlarmScheduler.
                AlarmScheduler.scheduleAlarm(context)
            }

            // Only a switch to on counts as usage; turning the alarm off or editing days, time or
            // radio sends nothing.
            if (key == prefKeyAlarm && sharedPreferences.getBoolean(prefKeyAlarm, false)) {
                analyticsManager.usedAlarm()
            }
        } else if (key == getString(AppR.string.pref_key_eq)) {
            // Other components learn about a new preset only through this broadcast.
            EventsHelper.sendEvent(requireContext(), "com.garlano.mytuner.events.PREF_EQUALIZER_PRESET_CHANGED")
        } else if (key == getString(AppR.string.pref_key_night_mode)) {
            // Update night mode instantly
            NightModeUtils.applyNightMode(requireContext())
        }
    }

    /**
     * The two flags are independent and both default to false, so a call with neither does
     * nothing. Each part runs only while the widget has a view binding and shared preferences.
     */
    private fun updateNewSleepTimerPreference(updateDuration: Boolean = false, updateActive: Boolean = false) {
        val sleepTimerPreference = findPreference<SleepTimerPreference>(
            getString(R.string.pref_key_sleep_timer_custom_widget)
        )

        if (sleepTimerPreference != null) {
            if (updateDuration && sleepTimerPreference.binding != null) {
                val sp = sleepTimerPreference.sharedPreferences
                if (sp != null) {
                    // Defaults to 15 minutes. The formatter takes seconds, so 15 becomes 15 * 60 =
                    // 900 before formatting.
                    val duration = sp.getInt(sleepTimerPreference.context.getString(
                            AppR.string.pref_key_sleep_timer_duration), 15)
                    sleepTimerPreference.sleepTimerMinutes = duration
                    val string = Utils.makeDurationMinutesString(duration * 60)
                    sleepTimerPreference.binding?.sleepTimerDuration?.text = string
                }
            }

            if (updateActive && sleepTimerPreference.binding != null) {
                val sp = sleepTimerPreference.sharedPreferences
                if (sp != null) {
                    val timestamp = sp.getLong(sleepTimerPreference.context.getString(
                        AppR.string.pref_key_sleep_timer_started_timestamp), 0L)
                    sleepTimerPreference.startedTimestamp = timestamp
                    // A stored timestamp of 0 means no timer is running; any positive value marks
                    // it active.
                    sleepTimerPreference.isTimerActive = timestamp > 0L

                    sleepTimerPreference.updatePlayPauseVisibility()
                    sleepTimerPreference.updateStopLabel()
                }
            }
        }
    }

    /**
     * Each registration here is paired with an unregistration in onStop, so callbacks arrive only
     * while the fragment is started.
     */
    override fun onStart() {
        super.onStart()
        mediaBrowserConnection.connect()

        EventsHelper.registerReceiver(requireContext(), eventsReceiver,
            "com.garlano.mytuner.events.USER_SELECTED_UPDATE",
            "com.garlano.ui.events.ALARM_PERMISSIONS_SUCCESS")
        billingModule.addPurchaseListener(purchaseListener)
        // The fragment starts receiving onSharedPreferenceChanged from this point on.
        preferenceManager.sharedPreferences!!.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onStop() {
        // The preference listener is removed first, so no change callback runs while the
        // connection and receivers are torn down. super.onStop runs last.
        preferenceManager.sharedPreferences!!.unregisterOnSharedPreferenceChangeListener(this)
        mediaBrowserConnection.disconnect()
        EventsHelper.unregisterReceiver(requireContext(), eventsReceiver)
        billingModule.removePurchaseListener(purchaseListener)
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Sets the screen background colour on the list view.
        view.setBackgroundResource(AppR.color.v_best_color_background)

        // A new connection is built every time the view is created. The listener holds the
        // fragment only weakly, so the connection does not keep a destroyed fragment reachable.
        val mediaBrowserConnection = MyMediaBrowserConnection(requireContext(), MediaService2::class.java)
        val mediaSessionListener = MediaSessionListener(this.getWeak())
        mediaBrowserConnection.setConnectionListener(mediaSessionListener)
        mediaBrowserConnection.addMediaControllerListener(mediaSessionListener)
        this.mediaBrowserConnection = mediaBrowserConnection
    }

    /**
     * Acts as both the connection and the data listener. owner.get() returns null once the
     * fragment has been collected.
     */
    class MediaSessionListener(private val owner: WeakReference<PreferencesFragment>) :
        MyMediaBrowserConnection.ConnectionListener,
        MyMediaBrowserConnection.DataListener {

        override fun onConnected(mediaController: MediaControllerCompat) {
            owner.get()?.apply {
            }
        }

        override fun onDisconnected() {
            owner.get()?.apply {
            }
        }

        override fun onPlaybackStateChanged(state: PlaybackStateCompat) {}

        override fun onMetadataChanged(metadata: MediaMetadataCompat) {}
    }

    /**
     * Icons are hidden before super stores the screen, so the first layout already has no reserved
     * icon space.
     */
    override fun setPreferenceScreen(preferenceScreen: PreferenceScreen) {
        hideAllPreferenceIcons(preferenceScreen)
        super.setPreferenceScreen(preferenceScreen)
    }

    /**
     * Builds the same choice list for both the alarm and the sleep-timer radio pickers. The order
     * is: the stored radio if it still exists, then "last radio" with value "0", then favorites,
     * then recents. A stored radio that is also a favorite or recent appears more than once.
     */
    private fun setupAllRadioPreferences() {
        if (!isAdded) return

        val alarmPreferenceRadio = findPreference<ExpandableListPreference>(
            resources.getString(AppR.string.pref_key_alarm_radio)
        )
        val sleepTimerPreferenceRadio = findPreference<ExpandableListPreference>(
            getString(R.string.pref_key_sleep_timer_radio)
        )

        // Neither picker is on this screen, so the database queries are skipped.
        if (alarmPreferenceRadio == null && sleepTimerPreferenceRadio == null) {
            return
        }

        val session = MyApplication.getInstance().daoSession

        // Queried once and shared by both pickers, so the two lists always show the same favorites
        // and recents.
        val allFavorites = UserSelectedEntityQueries.getAllFavorites(session,
                Collections.singletonList(UserSelectedEntity.MediaType.RADIO))
        val allRecents = UserSelectedEntityQueries.getAllRecent(session,
                Collections.singletonList(UserSelectedEntity.MediaType.RADIO))

        val favoriteString = getString(AppR.string.TRANS_HOME_HEADER_FAVORITES)
        val recentString = getString(AppR.string.TRANS_HOME_HEADER_RECENTS)

        alarmPreferenceRadio?.let {
            // A null value counts as "0", which means the last radio. A non-numeric value makes
            // Integer.valueOf throw NumberFormatException.
            val radioId = Integer.valueOf(it.value ?: "0")
            // This radio id
            val radio = if (radioId != 0) Radio.get(session, radioId) else null
            // One slot for the last-radio entry, one for the currently stored radio when its id is
            // not 0 and it is still in the database, then one per favorite and recent. For example,
            // id 42 with 3 favorites and 2 recents gives 1 + 1 + 3 + 2 = 7 slots.
            val nLength = 1 + (if (radio != null) 1 else 0) + allFavorites.size + allRecents.size
            val names = arrayOfNulls<CharSequence>(nLength)
            val values = arrayOfNulls<CharSequence>(nLength)
            val images = arrayOfNulls<CharSequence>(nLength)
            val groups = arrayOfNulls<CharSequence>(nLength)

            var i = 0

            // The current choice is put first so it keeps a matching entry even if it is no longer
            // a favorite or recent.
            if (radio != null) {
                names[i] = radio.title
                values[i] = radio.id.toString()
                images[i] = radio.imageURL
                groups[i] = ""
                i++
            }

            // Last radio
            names[i] = getString(R.string.TRANS_PREF_ALARM_SELECT_LAST_RADIO)
            // Value "0" is the one the id check above treats as no specific radio.
            values[i] = "0"
            images[i] = ""
            groups[i] = ""
            i++

            // Favorites
            for (ues in allFavorites) {
                // The stored value is the object id of the selectable, which the next rebuild
                // looks up again through Radio.get.
                val raid = ues.selectable
                names[i] = raid.title
                values[i] = raid.objectId.toString()
                images[i] = raid.imageURL
                groups[i] = favoriteString
                i++
            }

            // Recents
            for (ues in allRecents) {
                val raid = ues.selectable
                names[i] = raid.title
                values[i] = raid.objectId.toString()
                images[i] = raid.imageURL
                groups[i] = recentString
                i++
            }

            it.entries = names
            it.entryValues = values
            it.setEntryImages(images)
            it.setEntryGroups(groups)
        }

        sleepTimerPreferenceRadio?.let {
            // Same layout as the alarm list, but built from this picker's own stored value, so the
            // first entry can differ between the two.
            val radioId = Integer.valueOf(it.value ?: "0")
            // This radio id
            val radio = if (radioId != 0) Radio.get(session, radioId) else null
            val nLength = 1 + (if (radio != null) 1 else 0) + allFavorites.size + allRecents.size
            val names = arrayOfNulls<CharSequence>(nLength)
            val values = arrayOfNulls<CharSequence>(nLength)
            val images = arrayOfNulls<CharSequence>(nLength)
            val groups = arrayOfNulls<CharSequence>(nLength)

            var i = 0

            if (radio != null) {
                names[i] = radio.title
                values[i] = radio.id.toString()
                images[i] = radio.imageURL
                groups[i] = ""
                i++
            }

            // Last radio
            names[i] = getString(R.string.TRANS_PREF_ALARM_SELECT_LAST_RADIO)
            values[i] = "0"
            images[i] = ""
            groups[i] = ""
            i++

            // Favorites
            for (ues in allFavorites) {
                val raid = ues.selectable
                names[i] = raid.title
                values[i] = raid.objectId.toString()
                images[i] = raid.imageURL
                groups[i] = favoriteString
                i++
            }

            // Recents
            for (ues in allRecents) {
                val raid = ues.selectable
                names[i] = raid.title
                values[i] = raid.objectId.toString()
                images[i] = raid.imageURL
                groups[i] = recentString
                i++
            }

            it.entries = names
            it.entryValues = values
            it.setEntryImages(images)
            it.setEntryGroups(groups)
        }
    }

    /**
     * Returns at once when the screen has no battery item. It is also called from onResume to
     * refresh the summary after the system settings screen.
     */
    private fun setupBatteryRestrictionsSetting() {
        val restrictionsPref = findPreference<Preference>(getString(R.string.pref_key_battery_restriction)) ?: return

        // Before Android M there are no battery optimizations to query, so the item is shown as
        // not restricted and cannot be tapped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            restrictionsPref.setSummary(R.string.TRANS_PREF_BATTERY_SETTINGS_NOT_RESTRICTED)
            restrictionsPref.isEnabled = false
        } else {
            var restricted = false
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val context = requireContext()
                val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
                restricted = !powerManager.isIgnoringBatteryOptimizations(context.packageName)
            }
            restrictionsPref.setSummary(if (restricted) R.string.TRANS_PREF_BATTERY_SETTINGS_RESTRICTED else R.string.TRANS_PREF_BATTERY_SETTINGS_NOT_RESTRICTED)
        }
    }

    /**
     * Free builds lose the equalizer item from the start category; paid builds get the device's
     * presets as list entries.
     */
    private fun setupEqualizerSetting() {
        if (!isAdded) return

        val eqPref = findPreference<Preference>(getString(AppR.string.pref_key_eq))

        if (AppSettingsManager.isFree()) {
            val startCategory = findPreference<PreferenceCategory>(
                getString(R.string.pref_cat_key_start_settings)
            )
            if (eqPref != null && startCategory != null) {
                startCategory.removePreference(eqPref)
            }
        } else {
            // A temporary equalizer with priority 0 on audio session 1 is created only to read the
            // preset names, and released below.
            val equalizer = Equalizer(0, 1)
            val numberOfPresets = equalizer.numberOfPresets

            // One extra slot holds "off". With 3 presets the entries are off, preset 0, 1, 2, with
            // values "-1", "0", "1", "2", so every stored value is a preset index or -1.
            val names = arrayOfNulls<CharSequence>(numberOfPresets + 1)
            val values = arrayOfNulls<CharSequence>(numberOfPresets + 1)

            names[0] = getString(AppR.string.TRANS_EQUALIZER_OFF)
            values[0] = "-1"
            for (preset in 0 until numberOfPresets) {
                names[preset + 1] = equalizer.getPresetName(preset.toShort())
                values[preset + 1] = preset.toString() + ""
            }

            // The entries are applied only if the item is a ListPreference; the equalizer is still
            // released either way.
            if (eqPref is ListPreference) {
                eqPref.entries = names
                eqPref.entryValues = values
            }

            equalizer.enabled = false
            equalizer.release()
        }
    }

    /**
     * Called from onCreatePreferences and, after a purchase, from the purchase listener.
     */
    private fun setupVersionPreference() {
        if (!isAdded) return

        findPreference<Preference>(resources.getString(R.string.pref_key_app_version))?.let {
            val myApplication = MyApplication.getInstance()
            it.summary = myApplication.versionName
        }

        findPreference<Preference>(resources.getString(R.string.pref_key_buy_pro))?.let {
            // The buy-pro item is removed when the app is not free or billing is not ready.
            // Nothing here adds it back if billing becomes ready later.
            if (!AppSettingsManager.isFree() || !billingModule.isInitialized) {
                val p = it.parent
                p?.removePreference(it)
            }
        }
    }

    /**
     * Enables the alarm radio preference only while the alarm is on.
     */
    private fun updateAlarmSubPreferences() {
        val customAlarmKey = getString(R.string.pref_key_alarm_custom_widget)
        val alarmRadioKey = getString(AppR.string.pref_key_alarm_radio)

        // If either preference is missing from this screen, nothing changes.
        val customAlarmPref = findPreference<AlarmPreference>(customAlarmKey) ?: return
        val alarmRadioPref = findPreference<Preference>(alarmRadioKey) ?: return

        alarmRadioPref.isEnabled = customAlarmPref.alarmEnabled
    }

    /**
     * Recursively hides all preference icons
     *
     * @param preferenceGroup The preference group
     */
    private fun hideAllPreferenceIcons(preferenceGroup: PreferenceGroup) {
        // Recursion covers nested categories and screens, so every preference at any depth loses
        // its reserved icon space.
        for (pos in 0 until preferenceGroup.preferenceCount) {
            val pref = preferenceGroup.getPreference(pos)
            pref.isIconSpaceReserved = false
            if (pref is PreferenceGroup) {
                hideAllPreferenceIcons(pref)
            }
        }
    }
}
