/*
 * Runs coroutines in a scope it builds from a dispatcher and an optional exception handler, and
 * keeps a lock-guarded list of deferred work that callers enqueue and later drain. enqueueAction
 * and enqueueResult wrap their argument as PendingAction or PendingSuspendAction and append it
 * under lock; runPendingTasks runs the list in insertion order on the calling thread and removes
 * what ran. async$default and launch$default start coroutines in the scope's context. The
 * constructor builds scope from dispatcher and exceptionHandler, so those two fields must be set
 * first.
 */
package com.garlano.mytunerlib.service.core.urls.segments;

import com.garlano.mytunerlib.core.tasks.PendingAction;
import com.garlano.mytunerlib.core.tasks.PendingSuspendAction;
import com.garlano.mytunerlib.core.tasks.PendingTask;
import com.garlano.mytunerlib.data.remote.requests.RequestBlock;
import com.garlano.mytunerlib.domain.callbacks.SuspendCallback;
import com.skydoves.balloon.R$style;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.AbstractCoroutine;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineContextKt;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Deferred;
import kotlinx.coroutines.DeferredCoroutine;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.LazyStandaloneCoroutine;
import kotlinx.coroutines.StandaloneCoroutine;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jsoup.helper.Validate;

/**
 * Owns a supervisor coroutine scope and a queue of pending actions that are run on demand.
 */
public final class TaskScope {
    public static volatile Function1 sharedErrorHandler;
    public final ArrayList pendingTasks;
    /**
     * Volatile so a thread reading scope sees the latest value written to it.
     */
    public volatile CoroutineScope scope;
    /**
     * Every access to pendingTasks in this class happens while holding this monitor.
     */
    public final Object lock;
    public final CoroutineDispatcher dispatcher;
    public final CoroutineExceptionHandler exceptionHandler;


    public final void runPendingTasks() {
        try {
            // Read once before taking the lock, so every suspend task in one drain runs in the
            // same context.
            CoroutineContext coroutineContext = scope.getCoroutineContext();
            // The lock is held for the whole drain, so enqueue calls from other threads wait until
            // it ends.
            synchronized ( lock ) {
                int ran = 0;
                try {
                    // Tasks must not enqueue onto this scope while running: the same thread
                    // re-enters the monitor, the add changes the list under the iterator, and the
                    // next step throws ConcurrentModificationException.
                    for ( PendingTask task : (ArrayList<PendingTask>) pendingTasks ) {
                        // Counted before running, so a task that throws is removed too; with three
                        // tasks where the second throws, ran is 2, the first two are cleared and
                        // the third stays.
                        ran++;
                        // A task of neither type is still counted and removed, without running.
                        if ( task instanceof PendingAction ) {
                            ((PendingAction) task).callback.invoke();
                            continue;
                        }
                        if ( task instanceof PendingSuspendAction ) {
                            // runBlocking holds this thread, and the lock, until the suspend task
                            // completes.
                            BuildersKt.runBlocking( coroutineContext, new SuspendTaskRunner( task, null ) );
                        }
                    }
                } finally {
                    // If a task throws, the tasks already run are removed and the rest stay queued
                    // for the next drain.
                    pendingTasks.subList( 0, ran ).clear();
                }
            }
        } catch ( Throwable error ) {
            throw rethrow( error );
        }
    }

    /**
     * Starts a DeferredCoroutine in the scope's context with the request as its body and returns
     * it as the Deferred the caller awaits.
     */
    public static Deferred async$default( TaskScope service, RequestBlock request) {
        // Adding EmptyCoroutineContext leaves the scope's context unchanged, so the child uses the
        // scope's dispatcher, job and exception handler.
        CoroutineContext context = CoroutineContextKt.newCoroutineContext( service.scope, EmptyCoroutineContext.INSTANCE );
        DeferredCoroutine enumunboxing = new DeferredCoroutine<>(context, true);
        enumunboxing.start$enumunboxing$( 1, enumunboxing, request );
        return enumunboxing;
    }

    /**
     * Bit 0 of flag discards the passed dispatcher, so the scope's own dispatcher applies. With
     * flag 0, a non-null dispatcher replaces the scope's. The start value is always 1.
     */
    public static Job launch$default( TaskScope service,
                                      CoroutineDispatcher coroutineDispatcher,
                                      Function2 block,
                                      int flag) {
        // Example: flag 0 with a given dispatcher gives the scope's context with that dispatcher
        // in place; flag 1 gives the scope's context as is.
        CoroutineContext dispatcherContext = coroutineDispatcher;
        if ( ( flag & 1 ) != 0 ) {
            coroutineDispatcher = null;
            dispatcherContext = null;
        }
        int valueFromFlag = 1;
        CoroutineContext context = CoroutineContextKt.newCoroutineContext( service.scope,
                coroutineDispatcher == null ? EmptyCoroutineContext.INSTANCE : dispatcherContext );
        AbstractCoroutine<Unit> coroutine;
        if ( valueFromFlag == 2 ) {
            coroutine = new LazyStandaloneCoroutine( context, block );
        } else {
            coroutine = new StandaloneCoroutine( context, true );
        }
        // Starts the block and returns the Job at once; the block's work runs on the chosen
        // dispatcher.
        coroutine.start$enumunboxing$( valueFromFlag, coroutine, block );
        return coroutine;
    }


    /**
     * Only appends; the callback does not run until runPendingTasks drains the list.
     */
    public final void enqueueResult(@NotNull SuspendCallback result) {
        PendingSuspendAction task = new PendingSuspendAction( result );
        synchronized(lock) {
            pendingTasks.add( task );
        }
    }

    /**
     * Wrapping as PendingAction lets the drain loop call it directly rather than through
     * runBlocking.
     */
    public final void enqueueAction(@NotNull Function0 action) {
        PendingAction task = new PendingAction( action );
        synchronized(lock) {
            pendingTasks.add( task );
        }
    }

    /**
     * Combines the job from Validate.SupervisorJob$default with dispatcher and an exception
     * handler. When exceptionHandler is null, a DefaultExceptionHandler keyed by
     * CoroutineExceptionHandler.Key is added instead, so the scope's context always carries a
     * handler.
     */
    public final CoroutineScope createScope() {
        CoroutineContext context;
        if (this.exceptionHandler != null) {
            context = CoroutineContext.DefaultImpls.plus(Validate.SupervisorJob$default(), this.dispatcher).plus(this.exceptionHandler);
        } else {
            CoroutineContext baseContext = CoroutineContext.DefaultImpls.plus(Validate.SupervisorJob$default(), this.dispatcher);
            CoroutineExceptionHandler.Key key = CoroutineExceptionHandler.Key.$$INSTANCE;
            context = baseContext.plus(new DefaultExceptionHandler(key));
        }
        return R$style.CoroutineScope(context);
    }

    /**
     * createScope reads dispatcher and exceptionHandler, so both are assigned before scope is
     * built.
     */
    public TaskScope(@NotNull CoroutineDispatcher dispatcher, @Nullable CoroutineExceptionHandler exceptionHandler) {
        this.dispatcher = dispatcher;
        this.exceptionHandler = exceptionHandler;
        this.scope = this.createScope();
        this.lock = new Object();
        this.pendingTasks = new ArrayList<>();
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }


}
