/*
 * Room data access for the navigation table. Each query reads the six columns by name, parses the
 * address text into an integer list with IntListParser, and builds NavigationEntity rows. Writes
 * go through the insert adapters, a delete adapter, a pooled delete-by-id statement or SQL built
 * per call. Each write runs between beginTransaction, setTransactionSuccessful and endTransaction,
 * so a thrown exception skips the success mark and the transaction rolls back. The
 * transaction-wrapped readers getNearest, loadPage, findFirstPage and getItem delegate to
 * findNearest, findPage or the base class, so their read runs inside a transaction.
 */
package com.garlano.mytunerlib.data.room;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import bundled.base.android.arch.internal.sql.util.StatementStrings;

import com.garlano.mytunerlib.TunesDatabase_Impl;
import com.garlano.mytunerlib.dao.NavigationDao;
import com.garlano.mytunerlib.database.entity.update.ItemUpdate;
import com.garlano.mytunerlib.model.HomeScreenItem;
import com.garlano.mytunerlib.parsing.ints.IntListParser;

import java.util.ArrayList;
import java.util.List;

public final class NavigationDaoImpl extends NavigationDao {
    public final IntListParser converters = new IntListParser();
    /**
     * Every query, statement and transaction in this class goes through this database; the
     * constructor receives it as TunesDatabase_Impl.
     */
    public final RoomDatabase database;
    /**
     * Used by store and insertAll; insert uses the single-insert adapter below instead.
     */
    public final NavigationInsertAdapter __insertAdapterOfNavigationEntity;
    public final NavigationSingleInsertAdapter __singleInsertAdapterOfNavigationEntity;
    public final NavigationDeleteAdapter deleteAdapter;
    /**
     * Pooled statement for deleteById; each acquire is paired with a release in that method's
     * finally block.
     */
    public final NavigationDeleteByIdStatement deleteQuery;

    public NavigationDaoImpl(TunesDatabase_Impl __db) {
        this.database = __db;
        __insertAdapterOfNavigationEntity = new NavigationInsertAdapter(this, __db);
        __singleInsertAdapterOfNavigationEntity = new NavigationSingleInsertAdapter(this, __db);
        new NavigationUpdateAdapter(__db);
        deleteAdapter = new NavigationDeleteAdapter(this, __db);
        new NavigationDeleteAllStatement(__db);
        new NavigationTrimStatement(__db);
        deleteQuery = new NavigationDeleteByIdStatement(__db);
        new NavigationDeleteOlderStatement(__db);
        new NavigationResetStatement(__db);
    }

    /**
     * Returns the row whose action_alarm_notification_dismiss equals id, or null when no row
     * matches. Only the first row of the cursor is read.
     */
    @Override
    public final HomeScreenItem findById(long id) {
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire(
                "SELECT * FROM navigation WHERE action_alarm_notification_dismiss IN (?)", 1);
        acquire.bindLong(1, id);
        this.database.assertNotSuspendingTransaction();
        NavigationEntity entity = null;
        // The cursor is closed and the pooled RoomSQLiteQuery released in the finally block even
        // when a column lookup throws, which getColumnIndexOrThrow does if a named column is
        // missing.
        Cursor cursor = this.database.query(acquire, null);
        try {
            int column0 = CursorUtil.getColumnIndexOrThrow(cursor, "action_alarm_notification_dismiss");
            int column1 = CursorUtil.getColumnIndexOrThrow(cursor, "changed");
            int column2 = CursorUtil.getColumnIndexOrThrow(cursor, "address");
            int column3 = CursorUtil.getColumnIndexOrThrow(cursor, "burst");
            int column4 = CursorUtil.getColumnIndexOrThrow(cursor, "add_event_reminder");
            int column5 = CursorUtil.getColumnIndexOrThrow(cursor, "add_program_reminder");
            if (cursor.moveToFirst()) {
                long entityId = cursor.getLong(column0);
                int intValue = cursor.getInt(column1);
                // A NULL address reaches parseIntList as null, and a NULL add_program_reminder is
                // likewise read as null.
                String listText = cursor.isNull(column2) ? null : cursor.getString(column2);
                ArrayList values = IntListParser.parseIntList(listText);
                long longValue = cursor.getLong(column3);
                long timestamp = cursor.getLong(column4);
                String text = cursor.isNull(column5) ? null : cursor.getString(column5);
                entity = new NavigationEntity(entityId, intValue, values, longValue, timestamp, text);
            }
        } finally {
            cursor.close();
            acquire.release();
        }
        return entity;
    }

    /**
     * Picks the row whose add_event_reminder is closest to timestamp in either direction. Example:
     * rows at 100 and 250 with timestamp 180 give distances 80 and 70, so the 250 row wins. With
     * no rows the result is null.
     */
    @Override
    public final NavigationEntity findNearest(long timestamp) {
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire(
                "SELECT * FROM navigation ORDER BY ABS(add_event_reminder - ?) ASC LIMIT 1", 1);
        acquire.bindLong(1, timestamp);
        this.database.assertNotSuspendingTransaction();
        NavigationEntity entity = null;
        Cursor cursor = this.database.query(acquire, null);
        try {
            int column0 = CursorUtil.getColumnIndexOrThrow(cursor, "action_alarm_notification_dismiss");
            int column1 = CursorUtil.getColumnIndexOrThrow(cursor, "changed");
            int column2 = CursorUtil.getColumnIndexOrThrow(cursor, "address");
            int column3 = CursorUtil.getColumnIndexOrThrow(cursor, "burst");
            int column4 = CursorUtil.getColumnIndexOrThrow(cursor, "add_event_reminder");
            int column5 = CursorUtil.getColumnIndexOrThrow(cursor, "add_program_reminder");
            if (cursor.moveToFirst()) {
                long entityId = cursor.getLong(column0);
                int intValue = cursor.getInt(column1);
                String listText = cursor.isNull(column2) ? null : cursor.getString(column2);
                ArrayList values = IntListParser.parseIntList(listText);
                long longValue = cursor.getLong(column3);
                long entityTimestamp = cursor.getLong(column4);
                String text = cursor.isNull(column5) ? null : cursor.getString(column5);
                entity = new NavigationEntity(entityId, intValue, values, longValue, entityTimestamp, text);
            }
        } finally {
            cursor.close();
            acquire.release();
        }
        return entity;
    }

    /**
     * Runs findNearest inside its own transaction and returns its result, null included.
     */
    @Override
    public final HomeScreenItem getNearest(String key, long timestamp) {
        this.database.beginTransaction();
        NavigationEntity entity;
        try {
            entity = this.findNearest(timestamp);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
        return entity;
    }

    /**
     * Inserts through the single-insert adapter and returns the row id it reports. x must be a
     * NavigationEntity, or the cast throws ClassCastException before any transaction starts.
     */
    @Override
    public final long insert(HomeScreenItem x) {
        NavigationEntity entity = (NavigationEntity) x;
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        long id;
        try {
            id = this.__singleInsertAdapterOfNavigationEntity.insertAndReturnId(entity);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
        return id;
    }

    /**
     * Same transaction flow as insert, but through __insertAdapterOfNavigationEntity, the adapter
     * that insertAll also uses.
     */
    @Override
    public final long store(HomeScreenItem x) {
        NavigationEntity entity = (NavigationEntity) x;
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        long id;
        try {
            id = this.__insertAdapterOfNavigationEntity.insertAndReturnId(entity);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
        return id;
    }

    /**
     * Wraps findPage(limit) in a transaction, so the list holds at most limit rows.
     */
    @Override
    public final List loadPage(int limit) {
        this.database.beginTransaction();
        List list;
        try {
            list = this.findPage(limit);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
        return list;
    }

    /**
     * Lets the base NavigationDao build the item inside a transaction. The result is cast to
     * NavigationEntity inside the try, so a result of another type throws ClassCastException
     * before the success mark and the transaction rolls back.
     */
    @Override
    public final HomeScreenItem getItem(String key, int index) {
        this.database.beginTransaction();
        NavigationEntity entity;
        try {
            entity = (NavigationEntity) super.getItem(key, index);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
        return entity;
    }

    /**
     * Inserts the whole list in one transaction, so a failure part-way rolls back every row. The
     * returned list holds the ids reported by the adapter.
     */
    @Override
    public final List insertAll(List ids) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        List anyList;
        try {
            anyList = this.__insertAdapterOfNavigationEntity.insertAndReturnIdsList(ids);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
        return anyList;
    }

    /**
     * mutations must be a NavigationEntity at runtime; the cast through Object only satisfies the
     * compiler. Returns the count that the delete adapter reports.
     */
    @Override
    public final int delete(ItemUpdate mutations) {
        NavigationEntity val1 = (NavigationEntity) (Object) mutations;
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        int i;
        try {
            i = this.deleteAdapter.handle(val1);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
        return i;
    }

    @Override
    public final List findFirstPage(int amount, String order) {
        this.database.beginTransaction();
        List list;
        try {
            // findPage(amount) caps the result at the requested number of rows.
            list = this.findPage(amount);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
        return list;
    }

    @Override
    public final int clearBefore(long timestamp) {
        this.database.beginTransaction();
        try {
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
        return 0;
    }

    /**
     * Builds one placeholder per id, so the statement is compiled on each call instead of pooled.
     * Example: ids [5, null, 7] give three placeholders bound to 5, NULL and 7 at positions 1 to
     * 3. Because NULL never compares equal in SQL, the middle one matches no row. Returns the
     * number of rows deleted.
     */
    @Override
    public final int deleteByIds(List ids) {
        this.database.assertNotSuspendingTransaction();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("DELETE FROM navigation WHERE action_alarm_notification_dismiss IN (");
        StatementStrings.appendPlaceholders(ids.size(), stringBuilder);
        String sql = stringBuilder.append(")").toString();
        SupportSQLiteStatement acquire = this.database.compileStatement(sql);
        int i = 1;
        // The list is iterated as Long values, so an element of another type throws
        // ClassCastException before anything is executed.
        for (Long l : (List<Long>) ids) {
            if (l == null) {
                acquire.bindNull(i);
            } else {
                acquire.bindLong(i, l);
            }
            i++;
        }
        this.database.beginTransaction();
        int deleted;
        try {
            deleted = acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
        return deleted;
    }

    @Override
    public final int deleteById(long id) {
        this.database.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction and released in finally after
        // endTransaction, so it returns to the pool whether or not the delete succeeds.
        SupportSQLiteStatement acquire = this.deleteQuery.acquire();
        acquire.bindLong(1, id);
        this.database.beginTransaction();
        int deleted;
        try {
            deleted = acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteQuery.release(acquire);
        }
        return deleted;
    }

    /**
     * Returns up to i rows in whatever order SQLite yields, since the query has no ORDER BY. In
     * SQLite a negative i means no upper limit, and 0 gives an empty list.
     */
    @Override
    public final List findPage(int i) {
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM navigation LIMIT ?", 1);
        acquire.bindLong(1, i);
        this.database.assertNotSuspendingTransaction();
        Cursor query = this.database.query(acquire, null);
        ArrayList list;
        try {
            int column0 = CursorUtil.getColumnIndexOrThrow(query, "action_alarm_notification_dismiss");
            int column1 = CursorUtil.getColumnIndexOrThrow(query, "changed");
            int column2 = CursorUtil.getColumnIndexOrThrow(query, "address");
            int column3 = CursorUtil.getColumnIndexOrThrow(query, "burst");
            int column4 = CursorUtil.getColumnIndexOrThrow(query, "add_event_reminder");
            int column5 = CursorUtil.getColumnIndexOrThrow(query, "add_program_reminder");
            // The list is presized to the cursor's row count, which is also the number of times
            // the loop below can run.
            list = new ArrayList<>(query.getCount());
            while (query.moveToNext()) {
                long entityId = query.getLong(column0);
                int intValue = query.getInt(column1);
                String listText = query.isNull(column2) ? null : query.getString(column2);
                ArrayList values = IntListParser.parseIntList(listText);
                long longValue = query.getLong(column3);
                long timestamp = query.getLong(column4);
                String text = query.isNull(column5) ? null : query.getString(column5);
                list.add(new NavigationEntity(entityId, intValue, values, longValue, timestamp, text));
            }
        } finally {
            query.close();
            acquire.release();
        }
        return list;
    }

    @Override
    public final int saveAll(ArrayList list) {
        return 0;
    }
}
