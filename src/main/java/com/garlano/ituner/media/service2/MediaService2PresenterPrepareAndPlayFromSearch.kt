package com.garlano.ituner.media.service2

import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId

private suspend fun MediaService2Presenter.prepareAndPlayFromSearch(query: String) {
    // A blank query plays a random top station. random() throws if that list is empty.
    val radio = if (query.isBlank()) {
        appContentRepository.getTopStations(100).random()
    } else {
        appContentRepository.searchLocalStation(query)
    }
    radio ?: return
    prepareAndPlay(MediaServiceMediaId.fromMediaId(radio.mediaID), null, null)
}
