/*
 * Maps City objects to rows of the CITY table for greenDAO. The Properties ordinals give each
 * column's position: bindValues writes the columns to statement slots in that order, and
 * readEntity reads them back from the cursor starting at the row's offset. DaoMaster calls
 * createTable and dropTable when it builds or rebuilds the schema.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import android.database.Cursor;

import com.garlano.mytuner.dataprovider.db.objects.City;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class CityDao extends PlainDao<City, Long> {

   public static final String TABLENAME = "CITY";

   /**
    * Ordinals 0 to 4 must match the column order in createTable as well as the order of binding
    * and reading below.
    */
   public static class Properties {
      public static final Property Id = new Property(0, long.class, "id", true, "ID");
      public static final Property Region = new Property(1, long.class, "region", false, "REGION");
      public static final Property Name = new Property(2, String.class, "name", false, "NAME");
      public static final Property Latitude = new Property(3, double.class, "latitude", false, "LATITUDE");
      public static final Property Longitude = new Property(4, double.class, "longitude", false, "LONGITUDE");
   }

   public CityDao(DaoConfig config, DaoSession daoSession) {
      super(config, daoSession);
   }

   public static void createTable(Database db, boolean ifNotExists) {
      // ID is a plain primary key, filled with the API's own id on insert.
      createTable(db, ifNotExists, TABLENAME, "\"ID\" INTEGER PRIMARY KEY NOT NULL", "\"REGION\" INTEGER NOT NULL", "\"NAME\" TEXT",
              "\"LATITUDE\" REAL NOT NULL", "\"LONGITUDE\" REAL NOT NULL");
   }

   public static void dropTable(Database db, boolean ifExists) {
      dropTable(db, ifExists, TABLENAME);
   }

   @Override
   protected void bindValues(DatabaseStatement stmt, City entity) {
      stmt.clearBindings();
      // Statement slots count from 1 while ordinals count from 0, so ordinal n binds to slot n+1.
      stmt.bindLong(1, entity.getId());
      stmt.bindLong(2, entity.getRegion());
      // NAME is the one column created without NOT NULL.
      bindText(stmt, 3, entity.getName());
      stmt.bindDouble(4, entity.getLatitude());
      stmt.bindDouble(5, entity.getLongitude());
   }

   @Override
   protected City readEntity(Cursor cursor, int offset) {
      // offset is where this entity's columns begin in the cursor row, so offset + 2 is NAME.
      return new City(cursor.getLong(offset), cursor.getLong(offset + 1), cursor.getString(offset + 2), cursor.getDouble(offset + 3),
              cursor.getDouble(offset + 4));
   }

   @Override
   protected Long getKey(City entity) {
      // A null entity gives a null key.
      return entity == null ? null : entity.getId();
   }
}
