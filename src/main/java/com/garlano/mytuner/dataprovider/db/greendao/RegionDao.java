/*
 * Maps Region objects to the REGION table with PlainDao's helpers. The COUNTRY column holds the id
 * of the region's country and is NOT NULL, while the name may be null and goes through bindText.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import android.database.Cursor;

import com.garlano.mytuner.dataprovider.db.objects.Region;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class RegionDao extends PlainDao<Region, Long> {

   public static final String TABLENAME = "REGION";

   public static class Properties {
      public static final Property Id = new Property(0, long.class, "id", true, "ID");
      public static final Property Country = new Property(1, long.class, "country", false, "COUNTRY");
      public static final Property Name = new Property(2, String.class, "name", false, "NAME");
   }

   public RegionDao(DaoConfig config, DaoSession daoSession) {
      super(config, daoSession);
   }

   public static void createTable(Database db, boolean ifNotExists) {
      // Columns run in the order ID, COUNTRY, NAME, matching bind indices 1 to 3 and cursor
      // offsets offset to offset + 2.
      createTable(db, ifNotExists, TABLENAME, "\"ID\" INTEGER PRIMARY KEY NOT NULL", "\"COUNTRY\" INTEGER NOT NULL", "\"NAME\" TEXT");
   }

   public static void dropTable(Database db, boolean ifExists) {
      dropTable(db, ifExists, TABLENAME);
   }

   @Override
   protected void bindValues(DatabaseStatement stmt, Region entity) {
      stmt.clearBindings();
      stmt.bindLong(1, entity.getId());
      stmt.bindLong(2, entity.getCountry());
      bindText(stmt, 3, entity.getName());
   }

   @Override
   protected Region readEntity(Cursor cursor, int offset) {
      // Reads the three columns back in the order of the Region constructor's id, country and
      // name.
      return new Region(cursor.getLong(offset), cursor.getLong(offset + 1), cursor.getString(offset + 2));
   }

   @Override
   protected Long getKey(Region entity) {
      return entity == null ? null : entity.getId();
   }
}
