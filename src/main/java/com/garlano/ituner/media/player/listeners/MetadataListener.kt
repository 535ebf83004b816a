package com.garlano.ituner.media.player.listeners

interface MetadataListener {
    /** The stream's text about what it plays now. */
    fun onMetadataUpdate(metadata: String)
}
