/*
 * Builds and posts the suggestions notification for four radios, using custom collapsed and
 * expanded layouts. Both layouts share a listen button, a description and four titled rows with
 * images. showNotification returns early in car UI mode and otherwise ensures the channel exists.
 * It creates one deep-link PendingIntent per row through createPendingIntent, fills both
 * RemoteViews and posts notification 1110. loadRemoteImage fetches the images through Picasso
 * under the suggestions tag, and each finished load updates the already built notification. The
 * action receiver uses the same id and tag to remove the notification.
 */
@file:JvmName("RecentContentNotificationBuilder")

package com.tordato.countryradios.notifications.recentcontent

import android.app.Notification
import android.app.PendingIntent
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.widget.RemoteViews

import androidx.annotation.IdRes
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.garlano.ituner.MyApplication
import com.garlano.ituner.media.service2.auto.CarModeUtils
import com.garlano.itunerlib.R.string as TRANS
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.tordato.countryradios.screens.splash.SplashActivity
import com.tordato.picasso.transformations.RoundedRectTransformation
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.squareup.picasso.Picasso

import emisoras.dominicanas.online.radio.R

/**
 * Opens SplashActivity with a radio deep-link URI and the row position. The request code is 1894 +
 * itemPosition, so rows 1 to 4 get 1895 to 1898. These distinct codes keep the rows apart even
 * when two rows carry the same radio id.
 */
private fun createPendingIntent(
        app: MyApplication,
        itemPosition: Int,
        recentContent: RecentContentType.Radio
): PendingIntent {
    // FLAG_IMMUTABLE exists only from API 23 (M), so older versions pass FLAG_UPDATE_CURRENT
    // alone.
    val flags =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        else PendingIntent.FLAG_UPDATE_CURRENT

    val data: Uri = when (recentContent) {
        is RecentContentType.Radio -> Uri.parse("countryradios://radio/${recentContent.radioId}")
    }

    return Intent(app, SplashActivity::class.java).apply {
        putExtra("com.tordato.recentcontent.EXTRA_ITEM_POSITION", itemPosition)
        this.data = data
    }.let { i -> PendingIntent.getActivity(app, 1894 + itemPosition, i, flags) }
}

/**
 * An empty URL is skipped and the layout's own image stays. Otherwise the image is resized to a
 * pixelSize square and given rounded corners. On success Picasso sets the bitmap into this
 * RemoteViews and reposts notification 1110.
 */
private fun RemoteViews.loadRemoteImage(@IdRes view: Int, imageUrl: String, notification: Notification, radius: Float, pixelSize: Int) {
    if (imageUrl.isNotEmpty()) {
        Picasso.get()
            .load(imageUrl)
            .resize(pixelSize, pixelSize)
            .transform(RoundedRectTransformation(radius))
            .tag("NOTIFICATION_SUGGESTIONS")
            .into(this, view, 1110, notification)
    }
}

fun MyApplication.showNotification(
        r1: Radio,
        r2: Radio,
        r3: Radio,
        r4: Radio,
) {
    // In car UI mode nothing is created or posted, not even the channel.
    if (CarModeUtils.isCarUiMode(this)) return

    val nm = NotificationManagerCompat.from(this)
    nm.createNotificationChannel(
        NotificationChannelCompat.Builder(
            "CID_SUGGESTIONS",
            NotificationManagerCompat.IMPORTANCE_DEFAULT
        ).setName(getString(TRANS.TRANS_DRAWER_ROW_FAVORITES)).build()
    )

    // Pending intents for clicking on each row
    val p1 = createPendingIntent(this, 1, RecentContentType.Radio(r1.id))
    val p2 = createPendingIntent(this, 2, RecentContentType.Radio(r2.id))
    val p3 = createPendingIntent(this, 3, RecentContentType.Radio(r3.id))
    val p4 = createPendingIntent(this, 4, RecentContentType.Radio(r4.id))

    val collapsedRemoteViews = RemoteViews(packageName, R.layout.notification_playable_suggestions_collapsed)
    val expandedRemoteViews = RemoteViews(packageName, R.layout.notification_playable_suggestions_expanded)

    val builder = NotificationCompat.Builder(this, "CID_SUGGESTIONS")
    builder.apply {
        setSmallIcon(R.drawable.ic_notification_small)
        setDefaults(Notification.DEFAULT_SOUND)
        // Each finished image load reposts the notification; only the first post alerts.
        setOnlyAlertOnce(true)
        setLocalOnly(true)
        setCustomContentView(collapsedRemoteViews)
        setCustomBigContentView(expandedRemoteViews)
        setAutoCancel(true)
        // The notification has no tap action of its own; taps go through the per-view
        // PendingIntents set below.
        setContentIntent(null)
        setPriority(NotificationCompat.PRIORITY_HIGH)
        setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
    }

    // The notification is built before any image arrives so that each Picasso request can repost
    // this object.
    val notification: Notification = builder.build()

    val radius = resources.getDimension(R.dimen.notification_image_corner_radius)
    // The image side is a quarter of the screen width; a 1080-pixel-wide screen gives 270-pixel
    // squares.
    val pixelSize = Resources.getSystem().displayMetrics.widthPixels.div(4)

    // Cancel all previous pending requests by the tag
    Picasso.get().cancelTag("NOTIFICATION_SUGGESTIONS")

    val more = getString(TRANS.TRANS_MORE_THAN_RADIO_STATIONS, "500")
    // Request code 2184 and the listen extra keep this intent separate from the row intents.
    val actionListen: PendingIntent = run {
        val flags =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            else PendingIntent.FLAG_UPDATE_CURRENT

        PendingIntent.getActivity(this, 2184, Intent(this, SplashActivity::class.java).apply {
            putExtra("com.tordato.recentcontent.EXTRA_CLICK_LISTEN", true)
        }, flags)
    }

    listOf(collapsedRemoteViews, expandedRemoteViews).forEach { remoteView ->
        remoteView.apply {
            setOnClickPendingIntent(R.id.app_listen, actionListen)
            setTextViewText(R.id.app_description, more)
        }
    }

    // Row click actions only exist in the expanded layout
    expandedRemoteViews.apply {
        setOnClickPendingIntent(R.id.action_play_1, p1)
        setOnClickPendingIntent(R.id.action_play_2, p2)
        setOnClickPendingIntent(R.id.action_play_3, p3)
        setOnClickPendingIntent(R.id.action_play_4, p4)
    }

    // Each layout starts its own four loads, so up to eight requests run and each one reposts the
    // notification.
    listOf(collapsedRemoteViews, expandedRemoteViews).forEach { remoteView ->
        remoteView.apply {
            setTextViewText(R.id.tv_play_1, r1.title)
            setTextViewText(R.id.tv_play_2, r2.title)
            setTextViewText(R.id.tv_play_3, r3.title)
            setTextViewText(R.id.tv_play_4, r4.title)

            loadRemoteImage(R.id.iv_play_1, r1.imageURL, notification, radius, pixelSize)
            loadRemoteImage(R.id.iv_play_2, r2.imageURL, notification, radius, pixelSize)
            loadRemoteImage(R.id.iv_play_3, r3.imageURL, notification, radius, pixelSize)
            loadRemoteImage(R.id.iv_play_4, r4.imageURL, notification, radius, pixelSize)
        }
    }

    // The notification is posted at once with titles only, and images appear as the tagged loads
    // finish.
    nm.notify(1110, notification)

    // Failures are reported but never escape, and the Crashlytics call is wrapped as well.
    runCatching { onSuggestionsNotificationShown() }.onFailure { t ->
        runCatching { FirebaseCrashlytics.getInstance().recordException(t) }
    }
}
