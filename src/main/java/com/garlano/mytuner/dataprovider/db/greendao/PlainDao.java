/*
 * Each subclass supplies only its column definitions, a bindValues for DatabaseStatement,
 * readEntity and getKey. The key methods here assume an entity already carries its own Long key.
 * For that reason UserSelectedEntityDao overrides updateKeyAfterInsert, and SettingsStoreDao, with
 * its text key, overrides readKey.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * What the content DAOs share, in the form greenDAO's generator writes per DAO: table creation,
 * null-safe text binding, and the SQLiteStatement binding done through the DatabaseStatement one.
 * Entities are always read anew, never refreshed in place.
 */
abstract class PlainDao<T, K> extends AbstractDao<T, K> {

   PlainDao(DaoConfig config, DaoSession daoSession) {
      super(config, daoSession);
   }

   static void createTable(Database db, boolean ifNotExists, String table, String... columns) {
      // Joins the column definitions with commas after the quoted table name. GenreDao's call with
      // ifNotExists gives CREATE TABLE IF NOT EXISTS "GENRE" ("ID" INTEGER PRIMARY KEY NOT
      // NULL,"NAME" TEXT);
      db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") + "\"" + table + "\" (" + String.join(",", columns) + ");");
   }

   static void dropTable(Database db, boolean ifExists, String table) {
      db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + table + "\"");
   }

   static void bindText(DatabaseStatement stmt, int index, String value) {
      // A null is left unbound rather than bound, and SQLite reads an unbound parameter as NULL.
      // This relies on each subclass calling clearBindings first, so that no value from an earlier
      // row remains bound.
      if (value != null) {
         stmt.bindString(index, value);
      }
   }

   @Override
   protected final void bindValues(SQLiteStatement stmt, T entity) {
      bindValues(new StandardDatabaseStatement(stmt), entity);
   }

   @SuppressWarnings("unchecked")
   @Override
   protected K readKey(Cursor cursor, int offset) {
      // The unchecked cast only holds for Long keys. A DAO with another key type must override
      // this, as SettingsStoreDao does.
      return cursor.isNull(offset) ? null : (K) Long.valueOf(cursor.getLong(offset));
   }

   @Override
   protected void readEntity(Cursor cursor, T entity, int offset) {
      throw new UnsupportedOperationException("read the entity anew");
   }

   @Override
   protected K updateKeyAfterInsert(T entity, long rowId) {
      // rowId is ignored: these tables take their id from the entity, so the entity's own key is
      // the one that was inserted.
      return getKey(entity);
   }

   @Override
   protected boolean hasKey(T entity) {
      return getKey(entity) != null;
   }

   @Override
   protected final boolean isEntityUpdateable() {
      return true;
   }
}
