/*
 * Plays the alarm's radio once the alarm service's media controller connects. The radio is, in
 * order, the one stored in the alarm setting, the first radio among the recents, or the top
 * station for the last known location. Disconnection needs no handling.
 */
package com.garlano.ituner.media.service2

import android.support.v4.media.session.MediaControllerCompat
import androidx.core.os.bundleOf
import com.garlano.ituner.MyApplication
import com.garlano.ituner.media.service2.connection.MyMediaBrowserConnection
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import emisoras.dominicanas.online.radio.R

/**
 * The alarm service's media connection: once connected, plays the alarm's radio (the chosen one,
 * "0" the last played, else the country's top station).
 */
class LaunchAlarmConnectionListener : MyMediaBrowserConnection.ConnectionListener {

    override fun onConnected(mediaController: MediaControllerCompat) {
        val app = MyApplication.instance
        // A value that is not a number falls back to 0, the same as the default "0". For example,
        // "abc" becomes 0 and the recents are used.
        val id = PreferencesHelpers.getStringSetting(app, R.string.pref_key_alarm_radio, "0").toLongOrNull() ?: 0L
        // A stored id with no matching radio also falls through to the recents. Recents that are
        // not radios are skipped. If every source is empty, nothing plays.
        val radio = (if (id != 0L) Radio.get(app.daoSession, id) else null)
            ?: UserContentRepository().getRecents().firstNotNullOfOrNull { it as? Radio }
            ?: CountryContentRepository(GetLastLocationAny).getTopStations(1).firstOrNull()
            ?: return
        // The extra tags this play as started by the alarm.
        mediaController.transportControls.playFromMediaId(radio.mediaID, bundleOf(MediaService2.EXTRA_STATISTICS to "alarm"))
    }

    override fun onDisconnected() = Unit
}
