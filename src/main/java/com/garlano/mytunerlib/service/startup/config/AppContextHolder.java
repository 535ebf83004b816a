/*
 * Keeps a process-wide application context and a lazily read set of defaults. Call init before
 * anything reads appContext.
 */
package com.garlano.mytunerlib.service.startup.config;

import android.content.Context;

import com.garlano.mytunerlib.codec.StringCodec;

import kotlin.Lazy;
import kotlin.SynchronizedLazyImpl;

public abstract class AppContextHolder {

    public static volatile Context appContext;

    public static final Lazy lazyDefaults = new SynchronizedLazyImpl(RawResourceReader.INSTANCE);

    public static void init(Context context) {
        // Storing the application context, not the caller's context, avoids keeping an Activity
        // alive past its lifetime.
        appContext = context.getApplicationContext();
        StringCodec.contextProvider = AppContextProvider.INSTANCE;
    }

}
