/*
 * Turns a byte array into a string by formatting each byte with a pattern obtained from
 * StringCodec.decode and joining the pieces in array order. An empty array gives an empty string.
 */
package com.garlano.mytunerlib.service.core.urls.segments;

import com.garlano.mytunerlib.codec.StringCodec;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public abstract class ByteArrayFormatter {
    @NotNull
    public static final String bytesToString( byte[] data) {
        String result = "";

        for (byte byteToConvert : data) {
            // The pattern is decoded again for every byte, and each byte is boxed into a
            // one-element argument array for String.format.
            String formatted = String.format( StringCodec.decode( "cast_ended"), Arrays.copyOf(new Object[]{Byte.valueOf(byteToConvert)}, 1));
            result = result + formatted;
        }

        return result;
    }
}
