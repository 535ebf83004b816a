/*
 * Defines the schema at version 1 and hands out sessions. OpenHelper creates all nine tables when
 * the database file is new. When the stored version differs, it drops them all and creates them
 * again. newSession(context, name) opens the writable database and returns a session on it with no
 * identity scope.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import android.content.Context;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/** The schema: creates and drops every table and opens sessions, as greenDAO's generator writes it. */
public class DaoMaster extends AbstractDaoMaster {

   /**
    * Changing this makes onUpgrade run on the next open, which empties every table, settings and
    * unsent plays included.
    */
   public static final int SCHEMA_VERSION = 1;

   /**
    * Called with false from onCreate, where the tables cannot already exist.
    */
   public static void createAllTables(Database db, boolean ifNotExists) {
      GDAOAppPlaybackEventDao.createTable(db, ifNotExists);
      CountryDao.createTable(db, ifNotExists);
      RegionDao.createTable(db, ifNotExists);
      CityDao.createTable(db, ifNotExists);
      GenreDao.createTable(db, ifNotExists);
      RadioDao.createTable(db, ifNotExists);
      PodcastDao.createTable(db, ifNotExists);
      SettingsStoreDao.createTable(db, ifNotExists);
      UserSelectedEntityDao.createTable(db, ifNotExists);
   }

   /**
    * The tables are dropped in the same order they are created in.
    */
   public static void dropAllTables(Database db, boolean ifExists) {
      GDAOAppPlaybackEventDao.dropTable(db, ifExists);
      CountryDao.dropTable(db, ifExists);
      RegionDao.dropTable(db, ifExists);
      CityDao.dropTable(db, ifExists);
      GenreDao.dropTable(db, ifExists);
      RadioDao.dropTable(db, ifExists);
      PodcastDao.dropTable(db, ifExists);
      SettingsStoreDao.dropTable(db, ifExists);
      UserSelectedEntityDao.dropTable(db, ifExists);
   }

   /** Opens the named database of the app and a session on it. */
   public static DaoSession newSession(Context context, String name) {
      // Each call opens its own helper, database handle and master, and the returned session is
      // the only thing that holds them.
      return new DaoMaster(new OpenHelper(context, name).getWritableDb()).newSession();
   }

   /**
    * Each DAO class registered here must also be built in DaoSession, which looks up its config in
    * this map.
    */
   public DaoMaster(Database db) {
      super(db, SCHEMA_VERSION);
      registerDaoClass(GDAOAppPlaybackEventDao.class);
      registerDaoClass(CountryDao.class);
      registerDaoClass(RegionDao.class);
      registerDaoClass(CityDao.class);
      registerDaoClass(GenreDao.class);
      registerDaoClass(RadioDao.class);
      registerDaoClass(PodcastDao.class);
      registerDaoClass(SettingsStoreDao.class);
      registerDaoClass(UserSelectedEntityDao.class);
   }

   @Override
   public DaoSession newSession() {
      // With no identity scope, each load returns a new object, so two loads of one row give two
      // distinct objects.
      return newSession(IdentityScopeType.None);
   }

   @Override
   public DaoSession newSession(IdentityScopeType type) {
      return new DaoSession(db, type, daoConfigMap);
   }

   /** Creates the tables on first open; a newer schema drops and recreates them. */
   public static class OpenHelper extends DatabaseOpenHelper {

      public OpenHelper(Context context, String name) {
         super(context, name, SCHEMA_VERSION);
      }

      @Override
      public void onCreate(Database db) {
         createAllTables(db, false);
      }

      @Override
      public void onUpgrade(Database db, int oldVersion, int newVersion) {
         // ifExists is true so that a missing table does not stop the upgrade; onCreate then
         // builds every table empty.
         dropAllTables(db, true);
         onCreate(db);
      }
   }
}
