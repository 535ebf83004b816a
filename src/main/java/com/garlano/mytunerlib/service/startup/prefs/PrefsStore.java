/*
 * Wraps a SharedPreferences instance and exposes typed values and derived keys, with each lazy
 * computed once and then reused by later reads. The token and locale initializers are handed this
 * store, and every other initializer is a shared singleton that gets no instance. keyFor builds
 * names from the per-instance lazyPrefix, while the static keyPrefix is shared across all
 * instances and is what PrefKeys uses for indexed keys.
 */
package com.garlano.mytunerlib.service.startup.prefs;

import android.content.SharedPreferences;

import androidx.appcompat.view.menu.SubMenuBuilder$$ExternalSyntheticOutline0;

import com.garlano.mytunerlib.config.PreferenceKey;
import com.garlano.mytunerlib.service.startup.prefs.api.ApiClient;

import kotlin.Lazy;
import kotlin.SynchronizedLazyImpl;

/**
 * Preferences store whose values are computed lazily on first access.
 */
public final class PrefsStore implements ApiClient {

    public final SharedPreferences prefs;

    /**
     * Because this is static, it is computed once and shared by every PrefsStore and by
     * PrefKeys.formatKey, unlike lazyPrefix, which belongs to each instance.
     */
    public static final Lazy keyPrefix = new SynchronizedLazyImpl(KeyPrefixInitializer.INSTANCE);

    public final Lazy lazyLanguage;
    public final Lazy lazyToken;
    public final Lazy lazyUserId;
    public final Lazy lazyLocale;
    public final Lazy lazyRegion;
    public final Lazy lazyAppVersion;
    public final Lazy lazyDeviceId;
    public final Lazy lazyBuild;
    public final Lazy lazyAccount;
    public final Lazy lazyProfile;
    public final Lazy lazyTheme;
    public final Lazy lazyPrefix;

    public PrefsStore(SharedPreferences prefs) {
        this.prefs = prefs;

        LanguageInitializer languageInitializer = LanguageInitializer.INSTANCE;
        this.lazyLanguage = new SynchronizedLazyImpl(languageInitializer);

        // The token initializer captures this during construction. Its code only runs on the first
        // getValue, and prefs is assigned before any lazy is created, so prefs is set by then.
        final PrefsStore prefsStore1 = this;

        TokenInitializer tokenInitializer = new TokenInitializer(prefsStore1);
        this.lazyToken = new SynchronizedLazyImpl(tokenInitializer);

        UserIdInitializer userIdInitializer = UserIdInitializer.INSTANCE;
        this.lazyUserId = new SynchronizedLazyImpl(userIdInitializer);

        final PrefsStore prefsStore3 = this;

        LocaleInitializer localeInitializer = new LocaleInitializer(prefsStore3);
        this.lazyLocale = new SynchronizedLazyImpl(localeInitializer);
        RegionInitializer regionInitializer = RegionInitializer.INSTANCE;
        this.lazyRegion = new SynchronizedLazyImpl(regionInitializer);
        AppVersionInitializer appVersionInitializer = AppVersionInitializer.INSTANCE;
        this.lazyAppVersion = new SynchronizedLazyImpl(appVersionInitializer);
        DeviceIdInitializer deviceIdInitializer = DeviceIdInitializer.INSTANCE;
        this.lazyDeviceId = new SynchronizedLazyImpl(deviceIdInitializer);
        BuildInitializer buildInitializer = BuildInitializer.INSTANCE;
        this.lazyBuild = new SynchronizedLazyImpl(buildInitializer);

        AccountInitializer accountInitializer = AccountInitializer.INSTANCE;
        this.lazyAccount = new SynchronizedLazyImpl(accountInitializer);


        ProfileInitializer profileInitializer = ProfileInitializer.INSTANCE;
        this.lazyProfile = new SynchronizedLazyImpl(profileInitializer);

        // lazyPrefix, not the static keyPrefix, is the prefix that keyFor uses.
        PrefixInitializer prefixInitializer = PrefixInitializer.INSTANCE;
        this.lazyPrefix = new SynchronizedLazyImpl(prefixInitializer);

        ThemeInitializer themeInitializer = ThemeInitializer.INSTANCE;
        this.lazyTheme = new SynchronizedLazyImpl(themeInitializer);
    }

    public String keyFor(PreferenceKey key) {
        // Reading lazyPrefix runs its initializer on the first call only. Its value, an underscore
        // and the key's name are then passed to the string helper that builds the final key.
        return SubMenuBuilder$$ExternalSyntheticOutline0.m((String) this.lazyPrefix.getValue(), "_", key.getName());
    }

    /**
     * getLanguage and getUserId cast their lazy value to String. Both come from singleton
     * initializers that receive no reference to this store.
     */
    public String getLanguage() {
        return (String) this.lazyLanguage.getValue();
    }

    public String getUserId() {
        return (String) this.lazyUserId.getValue();
    }

}
