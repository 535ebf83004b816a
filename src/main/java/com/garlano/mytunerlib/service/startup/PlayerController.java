/*
 * Gathers the collaborators a startup run needs and starts that run inside a coroutine scope.
 * Every lazy part except defaultState is built by an initializer that is handed this controller,
 * so it can reach the constructor-supplied fields or other lazy parts. runWithScope bundles the
 * startup request, this controller and a fixed LaunchBlock into a SourceLauncher.
 */
package com.garlano.mytunerlib.service.startup;

import android.content.Context;

import com.garlano.mytunerlib.config.SessionSource;
import com.garlano.mytunerlib.connectivity.ConnectivityHelper;
import com.garlano.mytunerlib.player.source.base.connectivity.ConnectivitySource;
import com.garlano.mytunerlib.measurement.TelephonyCellInfoSource;
import com.garlano.mytunerlib.player.CellInfoSource;
import com.garlano.mytunerlib.player.source.ControllerConfig;
import com.garlano.mytunerlib.network.flow.NetworkStateMonitor;
import com.garlano.mytunerlib.remote.client.http.NetworkClient;
import com.garlano.mytunerlib.player.StartupRequest;
import com.garlano.mytunerlib.player.ErrorHandler;
import com.skydoves.balloon.R$style;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Lazy;
import kotlin.SynchronizedLazyImpl;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;

/**
 * Holds the controller's dependencies and creates each of them lazily on first access.
 */
public final class PlayerController {

    public final Context appContext;
    public final NetworkClient networkClient;
    public final SessionSource sessionSource;
    public final CellInfoSource eventLogger;
    public final ConnectivitySource cacheStore;
    public final boolean debugMode;
    public final Function0 onReady;
    public final Function3 onError;

    public final AtomicBoolean started = new AtomicBoolean(false);

    /**
     * Java runs field initializers before the constructor body, so these lazies are created while
     * appContext and the other fields are still unset. That is harmless only because each
     * initializer runs on the first getValue, and no getValue happens during construction.
     * defaultState uses a singleton initializer that takes no controller.
     */
    public final Lazy defaultState = new SynchronizedLazyImpl(DefaultStateInitializer.INSTANCE);
    public final Lazy stateMachine = new SynchronizedLazyImpl(new StateMachineInitializer(this));
    public final Lazy database = new SynchronizedLazyImpl(new DatabaseInitializer(this));
    public final Lazy config = new SynchronizedLazyImpl(new ConfigInitializer(this));
    public final Lazy dispatcher = new SynchronizedLazyImpl(new DispatcherInitializer(this));
    public final Lazy repository = new SynchronizedLazyImpl(new RepositoryInitializer(this));
    public final Lazy scheduler = new SynchronizedLazyImpl(new SchedulerInitializer(this));
    public final Lazy logger = new SynchronizedLazyImpl(new LoggerInitializer(this));
    public final Lazy mapper = new SynchronizedLazyImpl(new MapperInitializer(this));
    public final Lazy parser = new SynchronizedLazyImpl(new ParserInitializer(this));
    public final Lazy cache = new SynchronizedLazyImpl(new CacheInitializer(this));
    public final Lazy network = new SynchronizedLazyImpl(new NetworkInitializer(this));
    public final Lazy clock = new SynchronizedLazyImpl(new ClockInitializer(this));

    /**
     * Accepts concrete telephony, connectivity and error-handler types, but stores them as the
     * broader CellInfoSource, ConnectivitySource and Function3 field types.
     */
    public PlayerController(Context appContext, NetworkClient networkClient, boolean debugMode, SessionSource sessionSource, TelephonyCellInfoSource eventLogger, ConnectivityHelper cacheStore, Function0 onReady, ErrorHandler onError) {
        this.appContext = appContext;
        this.networkClient = networkClient;
        this.debugMode = debugMode;
        this.sessionSource = sessionSource;
        this.eventLogger = eventLogger;
        this.cacheStore = cacheStore;
        this.onReady = onReady;
        this.onError = onError;
    }

    public final Object runWithScope(StartupRequest mg, Continuation<? super Unit> continuation) {
        LaunchBlock block = LaunchBlock.INSTANCE;
        // R$style.coroutineScope runs the SourceLauncher and returns either its result or
        // COROUTINE_SUSPENDED when the launcher suspends.
        Object instance = R$style.coroutineScope(new SourceLauncher(mg, this, block, null), continuation);
        // Any result other than the suspension marker becomes Unit. The return then passes
        // COROUTINE_SUSPENDED through unchanged so the caller suspends and resumes later, and it
        // yields Unit in every other case.
        if (instance != CoroutineSingletons.COROUTINE_SUSPENDED) {
            instance = Unit.INSTANCE;
        }
        return instance == CoroutineSingletons.COROUTINE_SUSPENDED ? instance : Unit.INSTANCE;
    }

    /**
     * getConfig and getDatabase force their lazy value on the first call and cast it. If an
     * initializer yields a different type, the cast throws ClassCastException.
     */
    public final ControllerConfig getConfig() {
        return (ControllerConfig) config.getValue();
    }

    public final NetworkStateMonitor getDatabase() {
        return (NetworkStateMonitor) database.getValue();
    }

}
