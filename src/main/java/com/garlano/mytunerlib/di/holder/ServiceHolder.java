/*
 * Keeps the player configuration and settings store and puts off building a client until it is
 * first requested. The client's initializer is handed a reference back to this holder.
 */
package com.garlano.mytunerlib.di.holder;

import com.garlano.mytunerlib.di.module.holder.api.ServiceHolderContract;
import com.garlano.mytunerlib.service.scheduling.local.config.PlayerConfig;
import com.garlano.mytunerlib.service.scheduling.SettingsStore;
import com.garlano.mytunerlib.service.media.output.notification.session.state.SessionStore;
import com.garlano.mytunerlib.data.room.SessionRecord;

import kotlin.Lazy;
import kotlin.SynchronizedLazyImpl;

public final class ServiceHolder implements ServiceHolderContract {

    public static final TrackListBuilder DEFAULT_FACTORY = new TrackListBuilder();
    public final PlayerConfig config;
    public final SettingsStore settings;

    /**
     * cachedSession is volatile, so a write on one thread is seen by readers on other threads. The
     * client initializer runs at most once, even when several threads ask at the same time,
     * because SynchronizedLazyImpl locks while it initializes.
     */
    public final Lazy lazyClient;  public volatile SessionRecord cachedSession;

    public ServiceHolder(PlayerConfig config, SettingsStore settings, SessionStore session) {
        this.config = config;
        this.settings = settings;

        // The initializer captures this before the constructor finishes, but it only runs when
        // getValue is called, and config and settings are already assigned by then.
        ClientInitializer clientInitializer = new ClientInitializer(this);
        this.lazyClient = new SynchronizedLazyImpl(clientInitializer);
    }

}
