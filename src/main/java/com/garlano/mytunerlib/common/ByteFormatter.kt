/*
 * Formats a single byte as text using a format pattern obtained from StringCodec.
 * PackageXorTransform applies it to each byte.
 */
package com.garlano.mytunerlib.common

import com.garlano.mytunerlib.codec.StringCodec

internal object ByteFormatter : Function1<Byte, CharSequence> {
    override fun invoke(value: Byte): CharSequence {
        return StringCodec.decode("cast_ended").format(value)
    }
}
