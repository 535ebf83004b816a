/*
 * Immutable bundle of timing values, a thread count, a coroutine scope, two dispatchers and two
 * labels, read back through plain getters. The six-argument constructor delegates to the full one,
 * passing Dispatchers.getDefault() for both the default and the io dispatcher. As a result, work
 * sent to getIoDispatcher runs on the default pool unless a caller uses the eight-argument form.
 */
package sdk.core.web;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;

public final class CoroutineSettings {

    public final long timeoutMillis;

    public final long intervalMillis;

    public final int threadCount;

    public final CoroutineScope scope;

    public final CoroutineDispatcher defaultDispatcher;
    public final CoroutineDispatcher ioDispatcher;
    public final String namespace;
    public final String tag;

    public CoroutineSettings(long timeoutMillis, long intervalMillis, int threadCount, CoroutineScope scope, String namespace, String tag) {

        // Both dispatcher slots receive the same default dispatcher here; Dispatchers.getIO() is
        // not used.
        this(timeoutMillis, intervalMillis, threadCount, scope, Dispatchers.getDefault(), Dispatchers.getDefault(), namespace, tag);

    }

    /**
     * Stores every argument as given, with no range or null checks, so a zero or negative timeout
     * or thread count passes through unchanged.
     */
    public CoroutineSettings(long timeoutMillis, long intervalMillis, int threadCount, CoroutineScope scope, CoroutineDispatcher defaultDispatcher, CoroutineDispatcher ioDispatcher, String namespace, String tag) {

        this.timeoutMillis = timeoutMillis;
        this.intervalMillis = intervalMillis;
        this.threadCount = threadCount;
        this.scope = scope;
        this.defaultDispatcher = defaultDispatcher;
        this.ioDispatcher = ioDispatcher;
        this.namespace = namespace;
        this.tag = tag;
    }

    public final CoroutineDispatcher getIoDispatcher() {
        return this.ioDispatcher;
    }

    public final CoroutineScope getScope() {
        return this.scope;
    }

    public final int getThreadCount() {
        return this.threadCount;
    }

    public final String getTag() {
        return this.tag;
    }

    public final long getTimeoutMillis() {
        return this.timeoutMillis;
    }

    public final long getIntervalMillis() {
        return this.intervalMillis;
    }

    public final CoroutineDispatcher getDefaultDispatcher() {
        return this.defaultDispatcher;
    }

    public final String getNamespace() {
        return this.namespace;
    }
}
