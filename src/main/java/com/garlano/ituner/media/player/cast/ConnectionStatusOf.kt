package com.garlano.ituner.media.player.cast

import com.garlano.ituner.cast.RemoteMediaPlayer
import com.google.android.gms.cast.framework.CastState

/** A cast framework [CastState] as the remote player's connection status. */
fun Int.connectionStatusOf(): RemoteMediaPlayer.ConnectionStatus = when (this) {
    CastState.CONNECTED -> RemoteMediaPlayer.ConnectionStatus.CONNECTED
    CastState.CONNECTING -> RemoteMediaPlayer.ConnectionStatus.CONNECTING
    else -> RemoteMediaPlayer.ConnectionStatus.DISCONNECTED
}
