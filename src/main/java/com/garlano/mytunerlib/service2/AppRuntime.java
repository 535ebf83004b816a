/*
 * Wires the playback engine, settings, player configuration, location source, analytics and policy
 * into one runtime that starts work as soon as it is built. The constructor first assigns every
 * field and creates a ServiceRestartScheduler. It then puts the scope behind a lazy. Finally it
 * enqueues a RuntimeAction on the TaskScope from ServiceHolders and launches a RuntimeStartTask on
 * that same scope.
 */
package com.garlano.mytunerlib.service2;

import android.content.Context;

import com.garlano.mytunerlib.config.SettingsHolder;
import com.garlano.mytunerlib.di.holder.ServiceHolder;
import com.garlano.mytunerlib.di.module.holder.api.ServiceHolderContract;
import com.garlano.mytunerlib.flow.LocationSource;
import com.garlano.mytunerlib.core.PlaybackEngine;
import com.garlano.mytunerlib.scheduling.CacheRefresher;
import com.garlano.mytunerlib.scheduling.ServiceRestartScheduler;
import com.garlano.mytunerlib.service.scheduling.local.config.PlayerConfig;
import com.garlano.mytunerlib.service.scheduling.local.config.AnalyticsTracker;
import com.garlano.mytunerlib.service.scheduling.SettingsStore;
import com.garlano.mytunerlib.service.ServiceHolders;
import com.garlano.mytunerlib.service.core.urls.segments.TaskScope;
import com.garlano.mytunerlib.player.LocationPolicy;

import kotlin.Lazy;
import kotlin.SynchronizedLazyImpl;

public final class AppRuntime {

    public final PlaybackEngine engine;
    public final SettingsStore store;
    public final PlayerConfig playerConfig;
    public final ServiceHolderContract holder;
    public final LocationSource repository;
    public final AnalyticsTracker analytics;
    public final LocationPolicy ads;

    public final ServiceRestartScheduler pager;

    public final Lazy lazyScope;

    public AppRuntime(PlaybackEngine engine,
                      ServiceHolder holder,
                      LocationSource repository,
                      PlayerConfig config,
                      AnalyticsTracker analytic, LocationPolicy ads,
                      SettingsStore store, Context context) {
        this.engine = engine;
        this.playerConfig = config;
        this.store = store;
        this.repository = repository;
        this.analytics = analytic;
        this.holder = holder;
        this.ads = ads;
        // playerConfig must also be a CacheRefresher, or this cast throws ClassCastException. It
        // reads the field assigned a few lines above. The scheduler gets half of the engine's max
        // items through integer division, so a limit of 7 gives 3 and a limit of 1 gives 0.
        this.pager = new ServiceRestartScheduler(context, engine.getLimits().getMaxItems() / 2, new SettingsHolder(((CacheRefresher) playerConfig).getTracker()));

        RuntimeScopeInitializer scopeInitializer = new RuntimeScopeInitializer(this);
        this.lazyScope = new SynchronizedLazyImpl<>(scopeInitializer);

        // Both the queued action and the launched task receive this runtime, so they have to come
        // after every field assignment. Otherwise they could see unset fields.
        TaskScope scope = ServiceHolders.getService();

        scope.enqueueAction(
                new RuntimeAction(this)
        );

        TaskScope.launch(scope, null, new RuntimeStartTask(this, null), 3);
    }

}
