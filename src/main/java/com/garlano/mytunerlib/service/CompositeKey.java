/*
 * Joins two strings into one key by plain concatenation, with no separator between them.
 */
package com.garlano.mytunerlib.service;

import org.jetbrains.annotations.NotNull;

public final class CompositeKey {
    public final String key;


    /**
     * Because no separator is added, ("ab", "c") and ("a", "bc") both give the key "abc".
     */
    public CompositeKey(@NotNull String first, @NotNull String second) { this.key = first + second; }

}
