package com.garlano.mytunerlib.service.startup.prefs;

import androidx.datastore.preferences.protobuf.BooleanArrayList$$ExternalSyntheticOutline0;

/**
 * Builds indexed preference keys from the shared key prefix of {@link PrefsStore}.
 */
public abstract class PrefKeys {

    /**
     * The prefix is computed on the first call and shared by every key built afterwards.
     */
    public static String formatKey(int index) {
        return BooleanArrayList$$ExternalSyntheticOutline0.m((String) PrefsStore.keyPrefix.getValue(), index);
    }

}
