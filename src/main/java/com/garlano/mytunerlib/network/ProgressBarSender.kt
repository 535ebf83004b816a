package com.garlano.mytunerlib.network

import com.garlano.mytunerlib.data.PlaybackEvent
import com.garlano.mytunerlib.database.ActionDns
import com.garlano.mytunerlib.database.PlayerAction
import com.garlano.mytunerlib.model.StringKeys
import com.garlano.mytunerlib.codec.StringCodec

internal class ProgressBarSender(private val owner: RemoteApi) {
    /**
     * Sends no fields and a non-flushing ActionDns; the decoded key is passed as name and the raw
     * key as path.
     */
    suspend operator fun invoke(input: PlayerAction): PlaybackEvent {
        val type = StringKeys.get("device_type", owner.params)
        val path = StringCodec.decode("download_progress_bar")
        val fields = emptyMap<String, String>()
        val dns = ActionDns(input, flush = false)
        return owner.execute(path, "download_progress_bar", "", type, fields = fields, dns = dns)
    }
}
