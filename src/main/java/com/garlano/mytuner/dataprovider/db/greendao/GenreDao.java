/*
 * Maps Genre objects to the GENRE table through the shared PlainDao helpers. createTable and
 * dropTable build the SQL, bindValues writes an entity into a statement, and readEntity builds one
 * back from a cursor row. A Property's ordinal, its statement index minus one and its cursor
 * offset all name the same column. A new column must therefore go at the same position in all
 * three places.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import android.database.Cursor;

import com.garlano.mytuner.dataprovider.db.objects.Genre;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class GenreDao extends PlainDao<Genre, Long> {

   public static final String TABLENAME = "GENRE";

   public static class Properties {
      public static final Property Id = new Property(0, long.class, "id", true, "ID");
      public static final Property Name = new Property(1, String.class, "name", false, "NAME");
   }

   public GenreDao(DaoConfig config, DaoSession daoSession) {
      super(config, daoSession);
   }

   public static void createTable(Database db, boolean ifNotExists) {
      createTable(db, ifNotExists, TABLENAME, "\"ID\" INTEGER PRIMARY KEY NOT NULL", "\"NAME\" TEXT");
   }

   public static void dropTable(Database db, boolean ifExists) {
      dropTable(db, ifExists, TABLENAME);
   }

   @Override
   protected void bindValues(DatabaseStatement stmt, Genre entity) {
      stmt.clearBindings();
      stmt.bindLong(1, entity.getId());
      bindText(stmt, 2, entity.getName());
   }

   @Override
   protected Genre readEntity(Cursor cursor, int offset) {
      return new Genre(cursor.getLong(offset), cursor.getString(offset + 1));
   }

   @Override
   protected Long getKey(Genre entity) {
      return entity == null ? null : entity.getId();
   }
}
