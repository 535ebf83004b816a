package com.tordato.countryradios.screens.common

import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId

/** The player as the lists show it: whether it plays (or loads), and what. */
data class UiPlayerState(val isPlaying: Boolean, val currentPlayable: MediaServiceMediaId?)
