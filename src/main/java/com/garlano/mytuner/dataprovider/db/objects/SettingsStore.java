/*
 * Static helpers read and write settings by key through the DAO session. Longs are stored as their
 * decimal string, so setLong with 42 stores "42" and getLong then returns 42.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;

/** A key and value of the content's own settings (sync times, device token, …), stored by SettingsStoreDao. */
public class SettingsStore {
   private String key;
   private String value;

   public SettingsStore(String key, String value) {
      this.key = key;
      this.value = value;
   }

   public static String getString(DaoSession session, String key) {
      SettingsStore setting = session.getSettingsStoreDao().load(key);
      return setting == null ? null : setting.value;
   }

   public static long getLong(DaoSession session, String key, long defaultValue) {
      String value = getString(session, key);
      // A missing key returns defaultValue; a stored value that is not a number throws
      // NumberFormatException.
      return value == null ? defaultValue : Long.parseLong(value);
   }

   public static void setString(DaoSession session, String key, String value) {
      // insertOrReplace overwrites any existing row with the same key.
      session.getSettingsStoreDao().insertOrReplace(new SettingsStore(key, value));
   }

   public static void setLong(DaoSession session, String key, long value) {
      setString(session, key, String.valueOf(value));
   }

   public String getKey() { return key; }
   public String getValue() { return value; }
}
