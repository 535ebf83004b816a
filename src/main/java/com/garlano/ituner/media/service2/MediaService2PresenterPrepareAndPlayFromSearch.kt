package com.garlano.ituner.media.service2

import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId

internal suspend fun MediaService2Presenter.prepareAndPlayFromSearch(query: String) {
    // A blank query plays a random top station, none if that list is empty.
    val radio = if (query.isBlank()) {
        appContentRepository.getTopStations(100).randomOrNull()
    } else {
        appContentRepository.searchLocalStation(query)
    }
    radio ?: return
    prepareAndPlay(MediaServiceMediaId.fromMediaId(radio.mediaID), null, null)
}
