/*
 * Extends SharedPreferencesStore with a StringCache and a pages value that
 * PagedSourceInitializer.INSTANCE computes once through Kotlin's lazy, so the work runs the first
 * time lazyPages is read rather than in the constructor.
 */
package com.garlano.mytunerlib.data;

import com.garlano.mytunerlib.common.StringCache;

import java.util.ArrayList;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class PagedSource extends SharedPreferencesStore {
    public final StringCache cache = new StringCache();
    /**
     * Read the value through getValue(); the initializer does not run before that call.
     */
    public final Lazy lazyPages;

    public PagedSource() {
        // Created on first access, guarded by a lock.
        lazyPages = LazyKt.lazy(PagedSourceInitializer.INSTANCE);
    }

    @Override
    public final int clearBefore(long timestamp) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final int saveAll(ArrayList arrayList) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final List loadPage(int i) {
        throw new UnsupportedOperationException();
    }

}
