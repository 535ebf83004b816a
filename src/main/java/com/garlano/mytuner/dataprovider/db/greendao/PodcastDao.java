/*
 * Maps Podcast objects to the PODCAST table with PlainDao's helpers. The id is bound as a long and
 * the four text fields go through bindText, so any of those four may be null. readEntity passes
 * the columns to the constructor in table order.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import android.database.Cursor;

import com.garlano.mytuner.dataprovider.db.objects.Podcast;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class PodcastDao extends PlainDao<Podcast, Long> {

   public static final String TABLENAME = "PODCAST";

   public static class Properties {
      public static final Property Id = new Property(0, long.class, "id", true, "ID");
      public static final Property Title = new Property(1, String.class, "title", false, "TITLE");
      public static final Property Description = new Property(2, String.class, "description", false, "DESCRIPTION");
      public static final Property Artist = new Property(3, String.class, "artist", false, "ARTIST");
      public static final Property ImageURL = new Property(4, String.class, "imageURL", false, "IMAGE_URL");
   }

   public PodcastDao(DaoConfig config, DaoSession daoSession) {
      super(config, daoSession);
   }

   public static void createTable(Database db, boolean ifNotExists) {
      // This column order fixes both the cursor offsets readEntity uses and the indices bindValues
      // binds to. For example, TITLE is offset + 1 and index 2, and IMAGE_URL is offset + 4 and
      // index 5.
      createTable(db, ifNotExists, TABLENAME, "\"ID\" INTEGER PRIMARY KEY NOT NULL", "\"TITLE\" TEXT", "\"DESCRIPTION\" TEXT",
              "\"ARTIST\" TEXT", "\"IMAGE_URL\" TEXT");
   }

   public static void dropTable(Database db, boolean ifExists) {
      dropTable(db, ifExists, TABLENAME);
   }

   @Override
   protected void bindValues(DatabaseStatement stmt, Podcast entity) {
      stmt.clearBindings();
      stmt.bindLong(1, entity.getId());
      bindText(stmt, 2, entity.getTitle());
      bindText(stmt, 3, entity.getDescription());
      bindText(stmt, 4, entity.getArtist());
      bindText(stmt, 5, entity.getImageURL());
   }

   @Override
   protected Podcast readEntity(Cursor cursor, int offset) {
      // Arguments follow the Podcast constructor's order: id, title, description, artist,
      // imageURL.
      return new Podcast(cursor.getLong(offset), cursor.getString(offset + 1), cursor.getString(offset + 2), cursor.getString(offset + 3),
              cursor.getString(offset + 4));
   }

   @Override
   protected Long getKey(Podcast entity) {
      // Null-safe: a null entity gives a null key, which the inherited hasKey reads as having no
      // key.
      return entity == null ? null : entity.getId();
   }
}
