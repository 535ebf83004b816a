/*
 * Hashes strings and stores channel ratings. hash digests a salted string with an algorithm named
 * through StringKeys and hex-encodes the digest. loadAll reads every navigation row through the
 * database holder, and rate inserts a RatingEntity through its DAO. Both database methods turn a
 * thrown error into a Result.Failure and pass either outcome to CoroutineResults.toDataResult, so
 * callers get a DataResult instead of an exception.
 */
package com.garlano.mytunerlib.data.rating;

import com.garlano.mytunerlib.TunesDatabase;
import com.garlano.mytunerlib.analytics.screen.config.ScreenConfig;
import com.garlano.mytunerlib.common.StringCache;
import com.garlano.mytunerlib.data.DataError;
import com.garlano.mytunerlib.data.DataResult;
import com.garlano.mytunerlib.data.DataSuccess;
import com.garlano.mytunerlib.data.RatingStore;
import com.garlano.mytunerlib.data.SharedPreferencesStore;
import com.garlano.mytunerlib.data.room.RatingEntity;
import com.garlano.mytunerlib.model.StringKeys;
import com.garlano.mytunerlib.mutex.BytesEncoder;
import com.garlano.mytunerlib.scheduling.CacheRefresher;
import com.garlano.mytunerlib.scheduling.RatingDataSource;
import com.garlano.mytunerlib.scheduling.local.cache.DatabaseHolder;

import java.security.MessageDigest;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Result;
import kotlin.text.Charsets;

public final class RatingRepository implements RatingStore {
    public final RatingDataSource dataSource;
    public final DatabaseHolder databaseHolder;
    public final BytesEncoder hexEncoder;
    public final StringCache stringCache;

    public RatingRepository(RatingDataSource dataSource, DatabaseHolder databaseHolder, BytesEncoder hexEncoder) {
        this.dataSource = dataSource;
        this.databaseHolder = databaseHolder;
        this.hexEncoder = hexEncoder;
        stringCache = new StringCache();
    }

    /**
     * Example: for input "abc" the digested bytes are the UTF-8 bytes of "abc" followed by the
     * algorithm name. A NoSuchAlgorithmException for an unknown name propagates unchanged through
     * sneakyThrow without being declared.
     */
    public final String hash(String s) {
        try {
            String algorithm = StringKeys.resolve("custom_rater", stringCache);
            // The input is salted with the algorithm name before hashing.
            byte[] digest = MessageDigest.getInstance(algorithm)
                    .digest((s + algorithm).getBytes(Charsets.UTF_8));
            // hexEncoder must be a ScreenConfig at runtime, or the cast throws ClassCastException,
            // which sneakyThrow rethrows as is.
            return ((ScreenConfig) hexEncoder).encode(digest);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public final DataResult loadAll() {
        Object o;
        try {
            SharedPreferencesStore store =
                    ((TunesDatabase) ((CacheRefresher) this.databaseHolder).store.database).navigationStore;
            // Integer.MAX_VALUE as the LIMIT lets the page cover every row.
            o = store.findPage(Integer.MAX_VALUE);
        } catch (Throwable e) {
            o = new Result.Failure(e);
        }
        return CoroutineResults.toDataResult(o);
    }

    /**
     * Maps the insert outcome. An error is rewrapped with the same error, and a success returns
     * the entity that was passed in rather than the id from the insert. Any other DataResult
     * subtype throws NoWhenBranchMatchedException.
     */
    public final DataResult rate(RatingEntity channel) {
        Object o;
        try {
            o = ((CacheRefresher) this.databaseHolder).store.daoFor(RatingEntity.KEY).insert(channel);
        } catch (Throwable e) {
            o = new Result.Failure(e);
        }
        DataResult xc = CoroutineResults.toDataResult(o);
        DataResult rated;
        if (xc instanceof DataError) {
            rated = new DataError(((DataError) xc).error);
        } else {
            if (!(xc instanceof DataSuccess)) {
                throw new NoWhenBranchMatchedException();
            }
            ((Number) ((DataSuccess) xc).value).longValue();
            rated = new DataSuccess(channel);
        }
        return rated;
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
