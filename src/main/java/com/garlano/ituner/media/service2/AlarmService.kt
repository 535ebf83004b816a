/*
 * Runs the alarm as a foreground service. onCreate fetches the notification manager, makes sure
 * the "AlarmChannel" channel exists on Android O and later, goes foreground with notification 35,
 * whose full-screen intent opens AlarmActivity, and then connects to MediaService2 with a
 * LaunchAlarmConnectionListener. onDestroy closes that connection, and the service cannot be
 * bound.
 */
package com.garlano.ituner.media.service2

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.os.IBinder
import android.text.format.DateFormat
import android.util.Log

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.os.ConfigurationCompat

import com.garlano.ituner.application.activities.AlarmActivity
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection
import com.garlano.itunerlib.R

import java.util.Calendar

class AlarmService : Service() {
    private var notificationManager: NotificationManager? = null
    private var mediaBrowserConnection: MyMediaBrowserConnection? = null

    private fun buildNotification(): Notification {
        val alarmActivity = Intent(this, AlarmActivity::class.java).apply {
            // FLAG_ACTIVITY_NO_HISTORY keeps the alarm screen off the back stack once the user
            // leaves it.
            flags = Intent.FLAG_ACTIVITY_NO_HISTORY
        }
        val fullScreenIntent = PendingIntent.getActivity(
            this,
            0,
            alarmActivity,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            }
        )
        // Seconds and milliseconds are zeroed, and the time is formatted with the device's 12- or
        // 24-hour setting, e.g. 7:05 PM or 19:05.
        val currentTime = Calendar.getInstance().apply {
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.time.run(DateFormat.getTimeFormat(this)::format)

        // Uses the first configured locale and builds "<alarm label>: <time>".
        val notificationText = String.format(
            ConfigurationCompat.getLocales(this.resources.configuration).get(0),
            "%s: %s",
            getString(R.string.TRANS_PREF_ALARM),
            currentTime
        )
        // The channel id must match the one in createChannel; before Android O it is ignored.
        val notificationBuilder = NotificationCompat.Builder(this, "AlarmChannel").apply {
            setContentTitle(notificationText)
            setSmallIcon(R.drawable.ic_status)
            setLargeIcon(
                BitmapFactory.decodeResource(
                    this@AlarmService.resources,
                    R.mipmap.ic_launcher
                )
            )
            setWhen(System.currentTimeMillis())
            setAutoCancel(true)
            // Priority and defaults apply only before Android O; from O on, the channel's
            // importance and settings govern.
            priority = NotificationCompat.PRIORITY_HIGH
            setDefaults(Notification.DEFAULT_ALL)
            setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            setCategory(NotificationCompat.CATEGORY_ALARM)
            setFullScreenIntent(fullScreenIntent, true)
            // shown as a heads-up instead while the device is in use: a tap opens the alarm screen
            setContentIntent(fullScreenIntent)
        }
        return notificationBuilder.build()
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createChannel() {
        // An existing channel is left unchanged, so edits to the settings below do not reach
        // devices where the channel was already created.
        if (notificationManager!!.getNotificationChannel("AlarmChannel") == null) {
            val alarmChannelImportance = NotificationManager.IMPORTANCE_HIGH
            val notificationChannel = NotificationChannel(
                "AlarmChannel",
                "Alarm clock",
                alarmChannelImportance
            ).apply {
                description = "Alerts that are displayed when the alarm is active"
                enableLights(true)
                lightColor = Color.RED
                enableVibration(true)
                // The first value is a 100 ms delay, then the values alternate between vibrate and
                // pause durations in milliseconds.
                vibrationPattern = longArrayOf(100L, 200L, 300L, 400L, 500L, 400L, 300L, 200L, 400L)
                // A null sound means the channel itself plays no notification sound.
                setSound(null, null)

            }
            notificationManager!!.createNotificationChannel(notificationChannel)
            Log.d(TAG, "createChannel: New channel created")
        } else {
            Log.d(TAG, "createChannel: Existing channel reused")
        }

    }

    private fun isAndroidOOrHigher(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
    }


    /**
     * Binding is not supported; callers must start the service.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    private fun launchAlarmOnMediaService() {
        mediaBrowserConnection = MyMediaBrowserConnection(this, MediaService2::class.java).apply {
            this.setConnectionListener(LaunchAlarmConnectionListener())
        }
        // Connects only after the listener is set, so the connection callback is not missed.
        mediaBrowserConnection!!.connect()
    }

    override fun onCreate() {
        super.onCreate()

        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        if (isAndroidOOrHigher()) {
            createChannel()
        }
        // The service goes foreground before the media service connection starts.
        this.startForeground(NOTIFICATION_ID, buildNotification())
        launchAlarmOnMediaService()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The connection is always created in onCreate, which runs before onDestroy.
        mediaBrowserConnection!!.disconnect()
    }

    companion object {
        private const val TAG = "AlarmService"
        const val NOTIFICATION_ID = 35
    }
}
