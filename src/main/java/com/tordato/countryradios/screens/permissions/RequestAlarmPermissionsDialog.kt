/*
 * Walks the user through the alarm's permissions, one step per tap of the positive button. Each
 * time the dialog resumes or the notification request returns, it checks again. requestNext picks
 * the first missing step. checkGranted ends the flow once AlarmScheduler reports both permissions
 * granted.
 */
package com.tordato.countryradios.screens.permissions

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.DialogFragment
import com.garlano.ituner.utils.AlarmScheduler
import com.garlano.mytuner.dataprovider.helpers.EventsHelper
import emisoras.dominicanas.online.radio.R

/**
 * Asks for what the alarm needs: notifications, then exact alarms (system settings). Once both
 * are allowed it sends ALARM_PERMISSIONS_SUCCESS and closes.
 */
class RequestAlarmPermissionsDialog : DialogFragment() {

    /**
     * Registered as a property so it exists before the fragment is created, which the result API
     * requires. The result value is ignored; the callback only triggers a recheck.
     */
    private val notificationPermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) { checkGranted() }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext())
        .setTitle(R.string.TRANS_PREF_ALARM)
        .setMessage(R.string.TRANS_ALARM_PERMISSIONS_MESSAGE)
        .setPositiveButton(R.string.TRANS_ALARM_PERMISSIONS_ALLOW, null)
        .setNegativeButton(android.R.string.cancel, null)
        .create()

    override fun onStart() {
        super.onStart()
        // set here so that the button does not close the dialog
        (dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { requestNext() }
    }

    override fun onResume() {
        super.onResume()
        // Coming back from the system settings screens resumes the dialog, so a permission granted
        // there closes it here.
        checkGranted()
    }

    private fun requestNext() {
        val context = requireContext()
        val appUri = Uri.fromParts("package", context.packageName, null)
        when {
            AlarmScheduler.hasAlarmAndNotificationPermissions(context) -> checkGranted()
            // Notifications come first: the exact-alarm settings open only once notifications are
            // enabled. From Android 13 notifications are requested at runtime. Older versions have
            // no such runtime permission, so the app's settings page opens instead.
            NotificationManagerCompat.from(context).areNotificationsEnabled() ->
                startActivity(Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, appUri))
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
            else -> startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, appUri))
        }
    }

    private fun checkGranted() {
        // Returns early when the fragment is detached, since results can still arrive then.
        // dismissAllowingStateLoss avoids an exception if the fragment's state has already been
        // saved.
        if (!isAdded || !AlarmScheduler.hasAlarmAndNotificationPermissions(requireContext())) return
        EventsHelper.sendEvent(requireContext(), "com.garlano.ui.events.ALARM_PERMISSIONS_SUCCESS")
        dismissAllowingStateLoss()
    }
}
