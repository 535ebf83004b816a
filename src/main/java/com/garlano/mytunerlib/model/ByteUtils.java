package com.garlano.mytunerlib.model;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;

import kotlin.collections.CollectionsKt___CollectionsKt;
import kotlin.text.Charsets;

public abstract class ByteUtils {
    /**
     * Keeps the low 8 bits of each int, so 200 and -56 give the same byte. Empty input returns "".
     * Invalid UTF-8 becomes replacement characters.
     */
    public static final String intsToUtf8String(int... intArray) {
        int[] values = Arrays.copyOf(intArray, intArray.length);
        int count = values.length;
        ArrayList bytes = new ArrayList(count);
        for (int value : values) {
            bytes.add(Byte.valueOf((byte) value));
        }
        Charset utf8 = Charsets.UTF_8;
        return new String(CollectionsKt___CollectionsKt.toByteArray(bytes), utf8);
    }
}
