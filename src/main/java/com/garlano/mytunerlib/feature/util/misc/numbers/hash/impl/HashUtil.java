package com.garlano.mytunerlib.feature.util.misc.numbers.hash.impl;

public abstract class HashUtil {
    /**
     * XORs the long's high half into its low half. For example, v = 0x100000002 folds to 3, which
     * gives (3 + hash) * multiplier; int overflow wraps.
     */
    public static int combineHash(long v, int hash, int multiplier) {
        return ((int)((v >>> 32) ^ v) + hash) * multiplier;
    }
}
