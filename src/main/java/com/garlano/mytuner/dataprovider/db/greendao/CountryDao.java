/*
 * Maps Country objects to rows of the COUNTRY table for greenDAO, with the same pattern as the
 * other table classes: Properties fixes each column's position, bindValues writes an entity into a
 * statement, and readEntity builds one from a cursor row. ApiSyncHelper fills this table from the
 * sync answer.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import android.database.Cursor;

import com.garlano.mytuner.dataprovider.db.objects.Country;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class CountryDao extends PlainDao<Country, Long> {

   public static final String TABLENAME = "COUNTRY";

   public static class Properties {
      public static final Property Id = new Property(0, long.class, "id", true, "ID");
      public static final Property Name = new Property(1, String.class, "name", false, "NAME");
      public static final Property Code = new Property(2, String.class, "code", false, "CODE");
      /**
       * Filled from the sync answer's flag field, which ApiSyncHelper passes as the fourth
       * constructor argument.
       */
      public static final Property LocalFlagUrl = new Property(3, String.class, "localFlagUrl", false, "LOCAL_FLAG_URL");
   }

   public CountryDao(DaoConfig config, DaoSession daoSession) {
      super(config, daoSession);
   }

   public static void createTable(Database db, boolean ifNotExists) {
      // Only ID is NOT NULL, so the name, code and flag may be stored as NULL.
      createTable(db, ifNotExists, TABLENAME, "\"ID\" INTEGER PRIMARY KEY NOT NULL", "\"NAME\" TEXT", "\"CODE\" TEXT", "\"LOCAL_FLAG_URL\" TEXT");
   }

   public static void dropTable(Database db, boolean ifExists) {
      dropTable(db, ifExists, TABLENAME);
   }

   @Override
   protected void bindValues(DatabaseStatement stmt, Country entity) {
      stmt.clearBindings();
      // Slots 1 to 4 follow the ordinals 0 to 3 above.
      stmt.bindLong(1, entity.getId());
      bindText(stmt, 2, entity.getName());
      bindText(stmt, 3, entity.getCode());
      bindText(stmt, 4, entity.getLocalFlagUrl());
   }

   @Override
   protected Country readEntity(Cursor cursor, int offset) {
      // The arguments follow the column order id, name, code, flag URL.
      return new Country(cursor.getLong(offset), cursor.getString(offset + 1), cursor.getString(offset + 2), cursor.getString(offset + 3));
   }

   @Override
   protected Long getKey(Country entity) {
      // A null entity gives a null key.
      return entity == null ? null : entity.getId();
   }
}
