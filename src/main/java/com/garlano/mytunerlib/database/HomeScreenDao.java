/*
 * Room-style data access for the home_screen table, behind the AbstractHomeScreenDao contract.
 * Writes (insert, update, mark, delete) wrap their work in __db's beginTransaction,
 * setTransactionSuccessful and endTransaction, so a throw before the success call rolls the write
 * back. Reads bind arguments into a pooled RoomSQLiteQuery, look up column indexes once, and
 * rebuild each row as a HomeScreenEntity. In that rebuild hardware_model is read as an int flag
 * and image_id is mapped through ItemTypeConverter. hardware_model links markByIds, which sets it
 * to 1, with getLatestUnmarked, which reads only rows where it is 0.
 */
package com.garlano.mytunerlib.database;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import shared.core.app.sql.internal.query.util.PlaceholderUtil;

import com.garlano.mytunerlib.TunesDatabase_Impl;
import com.garlano.mytunerlib.converters.ItemTypeConverter;
import com.garlano.mytunerlib.dao.AbstractHomeScreenDao;
import com.garlano.mytunerlib.data.local.db.entities.HomeScreenEntity;
import com.garlano.mytunerlib.database.common.types.UpdatableItem;
import com.garlano.mytunerlib.model.HomeScreenItem;
import com.garlano.mytunerlib.types.ItemType;

import java.util.ArrayList;
import java.util.List;

public final class HomeScreenDao extends AbstractHomeScreenDao {
    public final ItemTypeConverter converters = new ItemTypeConverter();
    public final RoomDatabase __db;
    /**
     * Used by insert and insertAll; insertSecondary goes through the other adapter, so the two
     * insert paths can write rows differently.
     */
    public final HomeScreenInsertionAdapter __insertionAdapterOfHomeScreenEntity;
    public final HomeScreenSecondaryInsertionAdapter __insertionAdapterOfHomeScreenEntity_1;
    /**
     * Used only by update; handle returns how many rows the entity's key matched.
     */
    public final HomeScreenUpdateAdapter __updateAdapterOfHomeScreenEntity;
    /**
     * Shared, reusable statement for markByKey; acquire and release must be paired around each
     * use.
     */
    public final HomeScreenMarkStatement __preparedStmtOfMarkByKey;
    /**
     * Shared, reusable statement for deleteByKey, under the same acquire/release pairing as the
     * mark statement.
     */
    public final HomeScreenDeleteStatement __preparedStmtOfDeleteByKey;

    public HomeScreenDao(final TunesDatabase_Impl __db) {
        super();
        this.__db = __db;
        this.__insertionAdapterOfHomeScreenEntity = new HomeScreenInsertionAdapter(this, __db);
        this.__insertionAdapterOfHomeScreenEntity_1 = new HomeScreenSecondaryInsertionAdapter(this, __db);
        new HomeScreenDeletionAdapter(__db);
        this.__updateAdapterOfHomeScreenEntity = new HomeScreenUpdateAdapter(this, __db);
        new HomeScreenResetStatement(__db);
        new HomeScreenPruneStatement(__db);
        this.__preparedStmtOfMarkByKey = new HomeScreenMarkStatement(__db);
        new HomeScreenClearStatement(__db);
        new HomeScreenTrimStatement(__db);
        this.__preparedStmtOfDeleteByKey = new HomeScreenDeleteStatement(__db);
    }

    @Override
    public final long insert(final HomeScreenItem banner) {
        // A HomeScreenItem that is not a HomeScreenEntity fails here with ClassCastException,
        // before any transaction is opened.
        final HomeScreenEntity entity = (HomeScreenEntity) banner;
        // Room's check throws if the caller is inside a suspending transaction; it runs before
        // beginTransaction, so a failed check leaves nothing open.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Returns the new row id. If the insert throws, setTransactionSuccessful is skipped
            // and the finally block's endTransaction rolls back.
            final long _result = this.__insertionAdapterOfHomeScreenEntity.insertAndReturnId(entity);
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public final long insertSecondary(final HomeScreenItem alarm) {
        final HomeScreenEntity entity = (HomeScreenEntity) alarm;
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Same transaction pattern as insert, but through the secondary adapter.
            final long _result = this.__insertionAdapterOfHomeScreenEntity_1.insertAndReturnId(entity);
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public final int update(final UpdatableItem tag) {
        // The cast goes through Object, so only a runtime check remains: a tag that is not a
        // HomeScreenEntity throws ClassCastException before the transaction begins.
        final HomeScreenEntity entity = (HomeScreenEntity) (Object) tag;
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        final int _total = 0;
        try {
            // Starting from zero, the total is the number of rows updated: 1 when the entity's key
            // matches a row, 0 when none does.
            final int _tmpTotal = _total
                    + this.__updateAdapterOfHomeScreenEntity.handle(entity);
            this.__db.setTransactionSuccessful();
            return _tmpTotal;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public final int markByIds(final ArrayList events) {
        this.__db.assertNotSuspendingTransaction();
        final StringBuilder _stringBuilder = new StringBuilder();
        _stringBuilder.append("UPDATE home_screen SET hardware_model = ");
        _stringBuilder.append("?");
        _stringBuilder.append(" WHERE action_alarm_notification_dismiss in (");
        // One placeholder is written per element, so the SQL text changes with the list size. For
        // example, two ids give "in (?,?)". An empty list leaves the parentheses empty.
        PlaceholderUtil.appendPlaceholders(events.size(), _stringBuilder);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = this.__db.compileStatement(_sql);
        // Index 1 is the SET value, so the id values start at index 2. For example, events [5, 9]
        // bind 1, 5 and 9 at indexes 1, 2 and 3.
        _stmt.bindLong(1, 1);
        int _argIndex = 2;
        // Elements must be Long or null, or the unchecked cast fails while iterating. A null binds
        // SQL NULL, which never matches in an IN list.
        for (final Long _item : (ArrayList<Long>) events) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        // The statement is compiled and bound before the transaction; only its execution runs
        // inside, so a bind failure opens no transaction.
        this.__db.beginTransaction();
        final int _total = 0;
        try {
            // executeUpdateDelete returns the number of affected rows. Ids with no matching row
            // simply add nothing.
            final int _tmpTotal = _total + _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
            return _tmpTotal;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public final int deleteByIds(final List events) {
        this.__db.assertNotSuspendingTransaction();
        final StringBuilder _stringBuilder = new StringBuilder();
        // Same placeholder scheme as markByIds, but with no leading SET argument, so the ids bind
        // from index 1.
        _stringBuilder.append("DELETE FROM home_screen WHERE action_alarm_notification_dismiss IN (");
        PlaceholderUtil.appendPlaceholders(events.size(), _stringBuilder);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = this.__db.compileStatement(_sql);
        int _argIndex = 1;
        // A null element binds NULL and removes nothing; duplicate ids match the same row once, so
        // the count can be lower than the list size.
        for (final Long _item : (List<Long>) events) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        this.__db.beginTransaction();
        final int _total = 0;
        try {
            final int _tmpTotal = _total + _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
            return _tmpTotal;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public final HomeScreenItem findNearest(final long id) {
        // Picks the single row whose genre_id is closest to id. For example, genre_ids 10, 18 and
        // 25 with id 20 give distances 10, 2 and 5, so the row with 18 wins. Rows at equal
        // distance have no defined order.
        final String _sql = "SELECT * FROM home_screen ORDER BY ABS(genre_id - ?) ASC LIMIT 1";
        // The argument count passed to acquire must equal the placeholders in the SQL; the finally
        // block returns the query to Room's pool.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(1, _sql);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = this.__db.query(_statement, null);
        try {
            // Column indexes are resolved by name once per query; a missing column throws
            // IllegalArgumentException before any row is read.
            final int _cursorIndexOfActionAlarmNotificationDismiss = CursorUtil.getColumnIndexOrThrow(_cursor, "action_alarm_notification_dismiss");
            final int _cursorIndexOfSansSerifMedium = CursorUtil.getColumnIndexOrThrow(_cursor, "sans_serif_medium");
            final int _cursorIndexOfFilterSelectedOrigin = CursorUtil.getColumnIndexOrThrow(_cursor, "filter_selected_origin");
            final int _cursorIndexOfGenreId = CursorUtil.getColumnIndexOrThrow(_cursor, "genre_id");
            final int _cursorIndexOfAddEventReminder = CursorUtil.getColumnIndexOrThrow(_cursor, "add_event_reminder");
            final int _cursorIndexOfAddProgramReminder = CursorUtil.getColumnIndexOrThrow(_cursor, "add_program_reminder");
            final int _cursorIndexOfHardwareModel = CursorUtil.getColumnIndexOrThrow(_cursor, "hardware_model");
            final int _cursorIndexOfImageId = CursorUtil.getColumnIndexOrThrow(_cursor, "image_id");
            final HomeScreenEntity _result;
            // An empty table makes moveToFirst return false, so the method returns null rather
            // than throwing.
            if (_cursor.moveToFirst()) {
                final long _tmpActionAlarmNotificationDismiss = _cursor.getLong(_cursorIndexOfActionAlarmNotificationDismiss);
                final int _tmpSansSerifMedium = _cursor.getInt(_cursorIndexOfSansSerifMedium);
                final String _tmpFilterSelectedOrigin;
                // The two text columns are checked with isNull so a stored NULL stays null in the
                // entity instead of being read as a string.
                if (_cursor.isNull(_cursorIndexOfFilterSelectedOrigin)) {
                    _tmpFilterSelectedOrigin = null;
                } else {
                    _tmpFilterSelectedOrigin = _cursor.getString(_cursorIndexOfFilterSelectedOrigin);
                }
                final long _tmpGenreId = _cursor.getLong(_cursorIndexOfGenreId);
                final long _tmpAddEventReminder = _cursor.getLong(_cursorIndexOfAddEventReminder);
                final String _tmpAddProgramReminder;
                if (_cursor.isNull(_cursorIndexOfAddProgramReminder)) {
                    _tmpAddProgramReminder = null;
                } else {
                    _tmpAddProgramReminder = _cursor.getString(_cursorIndexOfAddProgramReminder);
                }
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfHardwareModel);
                // Any nonzero stored value becomes true. markByIds writes 1 and getLatestUnmarked
                // selects 0.
                final boolean _tmpHardwareModel = _tmp != 0;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfImageId);
                // image_id is stored as an int and turned into ItemType by the static converter.
                final ItemType _tmpImageId = ItemTypeConverter.toItemType(_tmp_1);
                _result = new HomeScreenEntity(_tmpActionAlarmNotificationDismiss, _tmpSansSerifMedium, _tmpFilterSelectedOrigin, _tmpGenreId, _tmpAddEventReminder, _tmpAddProgramReminder, _tmpHardwareModel, _tmpImageId);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor closes before the query is released, and both run in finally, so an
            // exception while mapping still frees them.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public final HomeScreenItem resolve(final String key, final int value) {
        this.__db.beginTransaction();
        try {
            // Whatever the base resolve does runs inside one transaction, so its database work
            // commits together or rolls back together. The result must be a HomeScreenEntity for
            // the cast to pass.
            final HomeScreenEntity _result = (HomeScreenEntity) super.resolve(key, value);
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public final HomeScreenItem findNearestForKey(final String originName, final long target) {
        // Like findNearest, but only among rows with this origin. For example, origin "a" with
        // rows (a, 10), (b, 19) and (a, 25) and target 20 returns (a, 25), because the b row is
        // filtered out before distances are compared.
        final String _sql = "SELECT * FROM home_screen WHERE filter_selected_origin = ? ORDER BY ABS(genre_id - ?) ASC LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(2, _sql);
        int _argIndex = 1;
        // A null originName binds NULL, and "= NULL" is never true in SQL, so a null name always
        // yields no row and a null result.
        if (originName == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, originName);
        }
        _argIndex = 2;
        _statement.bindLong(_argIndex, target);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = this.__db.query(_statement, null);
        try {
            final int _cursorIndexOfActionAlarmNotificationDismiss = CursorUtil.getColumnIndexOrThrow(_cursor, "action_alarm_notification_dismiss");
            final int _cursorIndexOfSansSerifMedium = CursorUtil.getColumnIndexOrThrow(_cursor, "sans_serif_medium");
            final int _cursorIndexOfFilterSelectedOrigin = CursorUtil.getColumnIndexOrThrow(_cursor, "filter_selected_origin");
            final int _cursorIndexOfGenreId = CursorUtil.getColumnIndexOrThrow(_cursor, "genre_id");
            final int _cursorIndexOfAddEventReminder = CursorUtil.getColumnIndexOrThrow(_cursor, "add_event_reminder");
            final int _cursorIndexOfAddProgramReminder = CursorUtil.getColumnIndexOrThrow(_cursor, "add_program_reminder");
            final int _cursorIndexOfHardwareModel = CursorUtil.getColumnIndexOrThrow(_cursor, "hardware_model");
            final int _cursorIndexOfImageId = CursorUtil.getColumnIndexOrThrow(_cursor, "image_id");
            final HomeScreenEntity _result;
            // Because of LIMIT 1, at most one row can come back; an origin with no rows returns
            // null.
            if (_cursor.moveToFirst()) {
                final long _tmpActionAlarmNotificationDismiss = _cursor.getLong(_cursorIndexOfActionAlarmNotificationDismiss);
                final int _tmpSansSerifMedium = _cursor.getInt(_cursorIndexOfSansSerifMedium);
                final String _tmpFilterSelectedOrigin;
                if (_cursor.isNull(_cursorIndexOfFilterSelectedOrigin)) {
                    _tmpFilterSelectedOrigin = null;
                } else {
                    _tmpFilterSelectedOrigin = _cursor.getString(_cursorIndexOfFilterSelectedOrigin);
                }
                final long _tmpGenreId = _cursor.getLong(_cursorIndexOfGenreId);
                final long _tmpAddEventReminder = _cursor.getLong(_cursorIndexOfAddEventReminder);
                final String _tmpAddProgramReminder;
                if (_cursor.isNull(_cursorIndexOfAddProgramReminder)) {
                    _tmpAddProgramReminder = null;
                } else {
                    _tmpAddProgramReminder = _cursor.getString(_cursorIndexOfAddProgramReminder);
                }
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfHardwareModel);
                final boolean _tmpHardwareModel = _tmp != 0;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfImageId);
                final ItemType _tmpImageId = ItemTypeConverter.toItemType(_tmp_1);
                _result = new HomeScreenEntity(_tmpActionAlarmNotificationDismiss, _tmpSansSerifMedium, _tmpFilterSelectedOrigin, _tmpGenreId, _tmpAddEventReminder, _tmpAddProgramReminder, _tmpHardwareModel, _tmpImageId);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Newest first by add_event_reminder, only rows whose filter_selected_origin equals key.
    @Override
    public final List getLatestForKey(final int limit, final String key) {
        final String _sql = "SELECT * FROM home_screen WHERE filter_selected_origin = ? ORDER BY add_event_reminder DESC LIMIT ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(2, _sql);
        int _argIndex = 1;
        // A null key binds NULL and, since "= NULL" matches nothing, returns an empty list.
        if (key == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, key);
        }
        _argIndex = 2;
        // SQLite treats a negative LIMIT as no limit and LIMIT 0 as no rows, so limit -1 returns
        // every matching row and 0 returns an empty list.
        _statement.bindLong(_argIndex, limit);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = this.__db.query(_statement, null);
        try {
            final int _cursorIndexOfActionAlarmNotificationDismiss = CursorUtil.getColumnIndexOrThrow(_cursor, "action_alarm_notification_dismiss");
            final int _cursorIndexOfSansSerifMedium = CursorUtil.getColumnIndexOrThrow(_cursor, "sans_serif_medium");
            final int _cursorIndexOfFilterSelectedOrigin = CursorUtil.getColumnIndexOrThrow(_cursor, "filter_selected_origin");
            final int _cursorIndexOfGenreId = CursorUtil.getColumnIndexOrThrow(_cursor, "genre_id");
            final int _cursorIndexOfAddEventReminder = CursorUtil.getColumnIndexOrThrow(_cursor, "add_event_reminder");
            final int _cursorIndexOfAddProgramReminder = CursorUtil.getColumnIndexOrThrow(_cursor, "add_program_reminder");
            final int _cursorIndexOfHardwareModel = CursorUtil.getColumnIndexOrThrow(_cursor, "hardware_model");
            final int _cursorIndexOfImageId = CursorUtil.getColumnIndexOrThrow(_cursor, "image_id");
            // The list is presized to the cursor's row count; with no rows the method returns an
            // empty list, never null.
            final List<HomeScreenEntity> _result = new ArrayList<HomeScreenEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final long _tmpActionAlarmNotificationDismiss = _cursor.getLong(_cursorIndexOfActionAlarmNotificationDismiss);
                final int _tmpSansSerifMedium = _cursor.getInt(_cursorIndexOfSansSerifMedium);
                final String _tmpFilterSelectedOrigin;
                if (_cursor.isNull(_cursorIndexOfFilterSelectedOrigin)) {
                    _tmpFilterSelectedOrigin = null;
                } else {
                    _tmpFilterSelectedOrigin = _cursor.getString(_cursorIndexOfFilterSelectedOrigin);
                }
                final long _tmpGenreId = _cursor.getLong(_cursorIndexOfGenreId);
                final long _tmpAddEventReminder = _cursor.getLong(_cursorIndexOfAddEventReminder);
                final String _tmpAddProgramReminder;
                if (_cursor.isNull(_cursorIndexOfAddProgramReminder)) {
                    _tmpAddProgramReminder = null;
                } else {
                    _tmpAddProgramReminder = _cursor.getString(_cursorIndexOfAddProgramReminder);
                }
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfHardwareModel);
                final boolean _tmpHardwareModel = _tmp != 0;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfImageId);
                final ItemType _tmpImageId = ItemTypeConverter.toItemType(_tmp_1);
                final HomeScreenEntity _item = new HomeScreenEntity(_tmpActionAlarmNotificationDismiss, _tmpSansSerifMedium, _tmpFilterSelectedOrigin, _tmpGenreId, _tmpAddEventReminder, _tmpAddProgramReminder, _tmpHardwareModel, _tmpImageId);
                // Rows are appended in cursor order, so the list keeps the query's newest-first
                // order by add_event_reminder.
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public final List getLatest(final int limit) {
        // Same newest-first order and limit rules as getLatestForKey, but over every row
        // regardless of origin.
        final String _sql = "SELECT * FROM home_screen ORDER BY add_event_reminder DESC LIMIT ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(1, _sql);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, limit);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = this.__db.query(_statement, null);
        try {
            final int _cursorIndexOfActionAlarmNotificationDismiss = CursorUtil.getColumnIndexOrThrow(_cursor, "action_alarm_notification_dismiss");
            final int _cursorIndexOfSansSerifMedium = CursorUtil.getColumnIndexOrThrow(_cursor, "sans_serif_medium");
            final int _cursorIndexOfFilterSelectedOrigin = CursorUtil.getColumnIndexOrThrow(_cursor, "filter_selected_origin");
            final int _cursorIndexOfGenreId = CursorUtil.getColumnIndexOrThrow(_cursor, "genre_id");
            final int _cursorIndexOfAddEventReminder = CursorUtil.getColumnIndexOrThrow(_cursor, "add_event_reminder");
            final int _cursorIndexOfAddProgramReminder = CursorUtil.getColumnIndexOrThrow(_cursor, "add_program_reminder");
            final int _cursorIndexOfHardwareModel = CursorUtil.getColumnIndexOrThrow(_cursor, "hardware_model");
            final int _cursorIndexOfImageId = CursorUtil.getColumnIndexOrThrow(_cursor, "image_id");
            final List<HomeScreenEntity> _result = new ArrayList<HomeScreenEntity>(_cursor.getCount());
            // moveToNext starts before the first row, so the loop visits each returned row exactly
            // once.
            while (_cursor.moveToNext()) {
                final long _tmpActionAlarmNotificationDismiss = _cursor.getLong(_cursorIndexOfActionAlarmNotificationDismiss);
                final int _tmpSansSerifMedium = _cursor.getInt(_cursorIndexOfSansSerifMedium);
                final String _tmpFilterSelectedOrigin;
                if (_cursor.isNull(_cursorIndexOfFilterSelectedOrigin)) {
                    _tmpFilterSelectedOrigin = null;
                } else {
                    _tmpFilterSelectedOrigin = _cursor.getString(_cursorIndexOfFilterSelectedOrigin);
                }
                final long _tmpGenreId = _cursor.getLong(_cursorIndexOfGenreId);
                final long _tmpAddEventReminder = _cursor.getLong(_cursorIndexOfAddEventReminder);
                final String _tmpAddProgramReminder;
                if (_cursor.isNull(_cursorIndexOfAddProgramReminder)) {
                    _tmpAddProgramReminder = null;
                } else {
                    _tmpAddProgramReminder = _cursor.getString(_cursorIndexOfAddProgramReminder);
                }
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfHardwareModel);
                final boolean _tmpHardwareModel = _tmp != 0;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfImageId);
                final ItemType _tmpImageId = ItemTypeConverter.toItemType(_tmp_1);
                final HomeScreenEntity _item = new HomeScreenEntity(_tmpActionAlarmNotificationDismiss, _tmpSansSerifMedium, _tmpFilterSelectedOrigin, _tmpGenreId, _tmpAddEventReminder, _tmpAddProgramReminder, _tmpHardwareModel, _tmpImageId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public final List getLatestUnmarked(final int limit) {
        // Binding 0 keeps only rows whose hardware_model is 0. Rows set to 1 by markByIds, and any
        // other nonzero value, are left out.
        final String _sql = "SELECT * FROM home_screen WHERE hardware_model = ? ORDER BY add_event_reminder DESC LIMIT ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(2, _sql);
        int _argIndex = 1;
        // The flag is bound at index 1 and the limit at index 2, matching the order of the two
        // placeholders in the SQL.
        _statement.bindLong(_argIndex, 0);
        _argIndex = 2;
        _statement.bindLong(_argIndex, limit);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = this.__db.query(_statement, null);
        try {
            final int _cursorIndexOfActionAlarmNotificationDismiss = CursorUtil.getColumnIndexOrThrow(_cursor, "action_alarm_notification_dismiss");
            final int _cursorIndexOfSansSerifMedium = CursorUtil.getColumnIndexOrThrow(_cursor, "sans_serif_medium");
            final int _cursorIndexOfFilterSelectedOrigin = CursorUtil.getColumnIndexOrThrow(_cursor, "filter_selected_origin");
            final int _cursorIndexOfGenreId = CursorUtil.getColumnIndexOrThrow(_cursor, "genre_id");
            final int _cursorIndexOfAddEventReminder = CursorUtil.getColumnIndexOrThrow(_cursor, "add_event_reminder");
            final int _cursorIndexOfAddProgramReminder = CursorUtil.getColumnIndexOrThrow(_cursor, "add_program_reminder");
            final int _cursorIndexOfHardwareModel = CursorUtil.getColumnIndexOrThrow(_cursor, "hardware_model");
            final int _cursorIndexOfImageId = CursorUtil.getColumnIndexOrThrow(_cursor, "image_id");
            final List<HomeScreenEntity> _result = new ArrayList<HomeScreenEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final long _tmpActionAlarmNotificationDismiss = _cursor.getLong(_cursorIndexOfActionAlarmNotificationDismiss);
                final int _tmpSansSerifMedium = _cursor.getInt(_cursorIndexOfSansSerifMedium);
                final String _tmpFilterSelectedOrigin;
                if (_cursor.isNull(_cursorIndexOfFilterSelectedOrigin)) {
                    _tmpFilterSelectedOrigin = null;
                } else {
                    _tmpFilterSelectedOrigin = _cursor.getString(_cursorIndexOfFilterSelectedOrigin);
                }
                final long _tmpGenreId = _cursor.getLong(_cursorIndexOfGenreId);
                final long _tmpAddEventReminder = _cursor.getLong(_cursorIndexOfAddEventReminder);
                final String _tmpAddProgramReminder;
                if (_cursor.isNull(_cursorIndexOfAddProgramReminder)) {
                    _tmpAddProgramReminder = null;
                } else {
                    _tmpAddProgramReminder = _cursor.getString(_cursorIndexOfAddProgramReminder);
                }
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfHardwareModel);
                // Because the query filters on hardware_model = 0, each entity built here carries
                // false for this flag.
                final boolean _tmpHardwareModel = _tmp_1 != 0;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfImageId);
                final ItemType _tmpImageId = ItemTypeConverter.toItemType(_tmp_2);
                final HomeScreenEntity _item = new HomeScreenEntity(_tmpActionAlarmNotificationDismiss, _tmpSansSerifMedium, _tmpFilterSelectedOrigin, _tmpGenreId, _tmpAddEventReminder, _tmpAddProgramReminder, _tmpHardwareModel, _tmpImageId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public final List insertAll(final List banners) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // The whole list is inserted in one transaction, and the ids come back in input order.
            // If one insert throws, the rollback discards the rows already written in this call.
            final List<Long> _result = this.__insertionAdapterOfHomeScreenEntity.insertAndReturnIdsList(banners);
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public final HomeScreenItem findById(final long id) {
        // IN with a single placeholder acts as equality on action_alarm_notification_dismiss, so
        // at most one matching row is mapped; an unknown id returns null.
        final String _sql = "SELECT * FROM home_screen WHERE action_alarm_notification_dismiss IN (?)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(1, _sql);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = this.__db.query(_statement, null);
        try {
            final int _cursorIndexOfActionAlarmNotificationDismiss = CursorUtil.getColumnIndexOrThrow(_cursor, "action_alarm_notification_dismiss");
            final int _cursorIndexOfSansSerifMedium = CursorUtil.getColumnIndexOrThrow(_cursor, "sans_serif_medium");
            final int _cursorIndexOfFilterSelectedOrigin = CursorUtil.getColumnIndexOrThrow(_cursor, "filter_selected_origin");
            final int _cursorIndexOfGenreId = CursorUtil.getColumnIndexOrThrow(_cursor, "genre_id");
            final int _cursorIndexOfAddEventReminder = CursorUtil.getColumnIndexOrThrow(_cursor, "add_event_reminder");
            final int _cursorIndexOfAddProgramReminder = CursorUtil.getColumnIndexOrThrow(_cursor, "add_program_reminder");
            final int _cursorIndexOfHardwareModel = CursorUtil.getColumnIndexOrThrow(_cursor, "hardware_model");
            final int _cursorIndexOfImageId = CursorUtil.getColumnIndexOrThrow(_cursor, "image_id");
            final HomeScreenEntity _result;
            if (_cursor.moveToFirst()) {
                final long _tmpActionAlarmNotificationDismiss = _cursor.getLong(_cursorIndexOfActionAlarmNotificationDismiss);
                final int _tmpSansSerifMedium = _cursor.getInt(_cursorIndexOfSansSerifMedium);
                final String _tmpFilterSelectedOrigin;
                if (_cursor.isNull(_cursorIndexOfFilterSelectedOrigin)) {
                    _tmpFilterSelectedOrigin = null;
                } else {
                    _tmpFilterSelectedOrigin = _cursor.getString(_cursorIndexOfFilterSelectedOrigin);
                }
                final long _tmpGenreId = _cursor.getLong(_cursorIndexOfGenreId);
                final long _tmpAddEventReminder = _cursor.getLong(_cursorIndexOfAddEventReminder);
                final String _tmpAddProgramReminder;
                if (_cursor.isNull(_cursorIndexOfAddProgramReminder)) {
                    _tmpAddProgramReminder = null;
                } else {
                    _tmpAddProgramReminder = _cursor.getString(_cursorIndexOfAddProgramReminder);
                }
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfHardwareModel);
                final boolean _tmpHardwareModel = _tmp != 0;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfImageId);
                final ItemType _tmpImageId = ItemTypeConverter.toItemType(_tmp_1);
                _result = new HomeScreenEntity(_tmpActionAlarmNotificationDismiss, _tmpSansSerifMedium, _tmpFilterSelectedOrigin, _tmpGenreId, _tmpAddEventReminder, _tmpAddProgramReminder, _tmpHardwareModel, _tmpImageId);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public final int deleteByKey(long j) {
        this.__db.assertNotSuspendingTransaction();
        // The shared statement is acquired before the transaction and bound with j at index 1. Its
        // release comes after endTransaction in finally, so it is returned for reuse even when
        // execution throws.
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteByKey.acquire();
        _stmt.bindLong(1, j);
        this.__db.beginTransaction();
        try {
            // The result is the affected row count, 0 when no row matches j.
            int _result = _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteByKey.release(_stmt);
        }
    }

    @Override
    public final int markByKey(long j) {
        this.__db.assertNotSuspendingTransaction();
        // Same acquire, bind, execute and release order as deleteByKey, using the mark statement;
        // the return value is the number of rows changed.
        SupportSQLiteStatement _startTransaction = this.__preparedStmtOfMarkByKey.acquire();
        _startTransaction.bindLong(1, j);
        this.__db.beginTransaction();
        try {
            int _startTransaction2 = _startTransaction.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
            return _startTransaction2;
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfMarkByKey.release(_startTransaction);
        }
    }

}
