/*
 * Holds a context, a settings source built from that context at construction, and a service client
 * created on first request. The constructor calls ProviderFactory.createSettingsSource, and that
 * call's cryptographic exceptions propagate to the caller of the constructor. The client is built
 * by a ClientInitializer given this holder, the first time getClient runs; SynchronizedLazyImpl
 * makes that happen once even when several threads call getClient together.
 */
package com.garlano.mytunerlib.service;

import android.content.Context;

import com.garlano.mytunerlib.data.security.settings.SettingsSource;
import com.garlano.mytunerlib.data.security.settings.client.impl.ServiceClient;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import kotlin.Lazy;
import kotlin.SynchronizedLazyImpl;

import org.jetbrains.annotations.NotNull;

public final class ProviderHolder {
    public final Context context;
    public final SettingsSource settings;
    public final Lazy clientLazy;

    static {
        // The instance is discarded; creating it makes ProviderFactory's class initialization run
        // when ProviderHolder is first loaded.
        new ProviderFactory();
    }

    public ProviderHolder(@NotNull Context context) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        this.context = context;

        this.settings = ProviderFactory.createSettingsSource(this.context);

        // ClientInitializer receives this holder before construction finishes, but the lazy does
        // not call it until getClient, by which time context and settings are assigned.
        this.clientLazy = new SynchronizedLazyImpl<>(new ClientInitializer(this));
    }

    @NotNull
    public final ServiceClient getClient() { return (ServiceClient) this.clientLazy.getValue (); }

    @NotNull
    public final SettingsSource getSettings() {
        return this.settings;
    }

}
