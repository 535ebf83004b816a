package com.tordato.countryradios

import org.robolectric.annotation.Implements
import org.robolectric.annotation.Implementation
import android.os.Bundle
import android.media.session.MediaController
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.media.MediaBrowserServiceCompat
import com.garlano.ituner.media.service2.MediaService2
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [done] holds: work on other threads posts its results there. */
fun awaitMain(timeoutMs: Long = 30_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    shadowOf(Looper.getMainLooper()).idle()
}

/** The texts that a view tree shows, in layout order. */
fun shownTexts(view: View): List<String> = when {
    !view.isShown -> emptyList()
    view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
    view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
    else -> emptyList()
}

/** Robolectric binds no service by itself: this makes the screens' media connections reach a real MediaService2. */
fun bindMediaService(): MediaService2 {
    val app = RuntimeEnvironment.getApplication()
    val service = Robolectric.setupService(MediaService2::class.java)
    shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MediaService2::class.java),
        service.onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)))
    return service
}

/** Robolectric's media controllers reach no session: this keeps what the app asks them to play, with its STATISTICS tag. */
@Implements(MediaController.TransportControls::class)
class PlayRequests {
    @Implementation
    protected fun playFromMediaId(mediaId: String?, extras: Bundle?) {
        sent += mediaId to extras?.getString(MediaService2.EXTRA_STATISTICS)
    }

    companion object {
        val sent = mutableListOf<Pair<String?, String?>>()
    }
}
