/*
 * Maps SettingsStore key and value pairs to the SETTINGS_STORE table, keyed by the text KEY
 * column. Because of that key, an insertOrReplace with an existing key overwrites the earlier row
 * instead of adding a second one.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import android.database.Cursor;

import com.garlano.mytuner.dataprovider.db.objects.SettingsStore;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class SettingsStoreDao extends PlainDao<SettingsStore, String> {

   public static final String TABLENAME = "SETTINGS_STORE";

   public static class Properties {
      public static final Property Key = new Property(0, String.class, "key", true, "KEY");
      public static final Property Value = new Property(1, String.class, "value", false, "VALUE");
   }

   public SettingsStoreDao(DaoConfig config, DaoSession daoSession) {
      super(config, daoSession);
   }

   public static void createTable(Database db, boolean ifNotExists) {
      createTable(db, ifNotExists, TABLENAME, "\"KEY\" TEXT PRIMARY KEY NOT NULL", "\"VALUE\" TEXT");
   }

   public static void dropTable(Database db, boolean ifExists) {
      dropTable(db, ifExists, TABLENAME);
   }

   @Override
   protected void bindValues(DatabaseStatement stmt, SettingsStore entity) {
      stmt.clearBindings();
      // The key is bound with bindString, not bindText, because KEY is the NOT NULL primary key;
      // VALUE may be null.
      stmt.bindString(1, entity.getKey());
      bindText(stmt, 2, entity.getValue());
   }

   @Override
   protected String readKey(Cursor cursor, int offset) {
      // Overrides PlainDao.readKey, which would read a long and cast it to this DAO's String key
      // type.
      return cursor.getString(offset);
   }

   @Override
   protected SettingsStore readEntity(Cursor cursor, int offset) {
      return new SettingsStore(cursor.getString(offset), cursor.getString(offset + 1));
   }

   @Override
   protected String getKey(SettingsStore entity) {
      // The inherited hasKey and updateKeyAfterInsert both work from this text key.
      return entity == null ? null : entity.getKey();
   }
}
