package com.garlano.mytunerlib.service.startup.config

import com.garlano.mytunerlib.codec.StringCodec
import com.garlano.mytunerlib.resources.ResourceDecoder

/** Reads the raw config resource, decodes its bytes and parses the result. */
internal object RawResourceReader : () -> Any? {
    override fun invoke(): Any? {
        // use closes the stream even if reading throws; the whole resource is held in memory
        // before decoding.
        val bytes = AppContextHolder.appContext.resources.openRawResource(
            ResourceDecoder.RESOURCE_ID,
        ).use { inputStream -> inputStream.readBytes() }
        return StringCodec.parse(ResourceDecoder.decodeBytes(bytes))
    }
}
