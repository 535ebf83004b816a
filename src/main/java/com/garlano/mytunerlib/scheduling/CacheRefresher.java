package com.garlano.mytunerlib.scheduling;

import android.content.Context;

import com.garlano.mytunerlib.entities.tables.TableCache;
import com.garlano.mytunerlib.entities.tables.TableIndex;
import com.garlano.mytunerlib.entities.tables.home.items.NetworkInfo2;
import com.garlano.mytunerlib.entities.tables.home.items.HomeScreenEntity;
import com.garlano.mytunerlib.entities.tables.home.items.network.NetworkCache;
import com.garlano.mytunerlib.entities.EntityCache;
import com.garlano.mytunerlib.database.local.scan.records.cache.ScanRecord2;
import com.garlano.mytunerlib.service.ProviderHolder;
import com.garlano.mytunerlib.service.startup.config.SettingsStore;
import com.garlano.mytunerlib.feature.startup.config.prefs.remote.ApiClient;
import com.garlano.mytunerlib.feature.scheduling.contracts.providers.Refresher;
import com.garlano.mytunerlib.model.ModelCache;
import com.garlano.mytunerlib.model.push.PushCache;
import com.garlano.mytunerlib.model.push.source.PushSource;
import com.garlano.mytunerlib.data.room.NavigationEntity;
import com.garlano.mytunerlib.s.PushToken;
import com.garlano.mytunerlib.s.c.WebPushSubscription;
import com.pubmatic.sdk.video.R$id;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import kotlin.Lazy;
import kotlin.SynchronizedLazyImpl;

/**
 * Stamps a shared modified-at time on a fixed set of sources and exposes the settings store and
 * API client taken from one ProviderHolder.
 */
public final class CacheRefresher implements Refresher {

    public final Context context;

    public final boolean cacheEnabled;

    public final Boolean isTv;

    public final Boolean overrideFlag;

    public final ProviderHolder providerHolder;

    public final SettingsStore settingsStore;

    public final ApiClient apiClient;

    public volatile String cachedValue;

    public final Lazy lazyComponent;

    public final Object lock;

    public CacheRefresher(Context context, boolean cacheEnabled, Boolean isTv, Boolean overrideFlag) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        super();
        this.context = context;
        this.cacheEnabled = cacheEnabled;
        this.isTv = isTv;
        this.overrideFlag = overrideFlag;
        // The holder must be built first, because the settings store and API client below are both
        // taken from it.
        providerHolder = new ProviderHolder(context);
        settingsStore = providerHolder.settings();
        apiClient = providerHolder.client();
        // The initializer receives this before construction ends. SynchronizedLazyImpl runs it
        // once, on the first getValue, under its own lock.
        ComponentInitializer initializer = new ComponentInitializer(this);
        this.lazyComponent = new SynchronizedLazyImpl<>(initializer);
        this.lock = new Object();
    }

    /**
     * Writes j as the modified-at time of every listed source. A source left out of this array
     * keeps its old timestamp.
     */
    public final void refreshAll(long j) {
        // setOf drops duplicate sources, so each one is written once.
        for (PushSource source : (Set<PushSource>) R$id.setOf(new PushSource[]{ModelCache.SOURCE, ScanRecord2.SOURCE, HomeScreenEntity.SOURCE, EntityCache.SOURCE, TableCache.SOURCE, NetworkInfo2.SOURCE, NetworkCache.SOURCE, PushToken.SOURCE, WebPushSubscription.SOURCE, PushCache.SOURCE, TableIndex.SOURCE, NavigationEntity.SOURCE})) {
            settingsStore.sharedPrefItems(source).updateModifiedAt(j);
        }
    }

    public final ApiClient getApiClient() {
        return apiClient;
    }

    public final SettingsStore getSettingsStore() {
        return settingsStore;
    }
}
