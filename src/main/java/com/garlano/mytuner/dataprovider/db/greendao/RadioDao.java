/*
 * Maps Radio objects to the RADIO table. Unlike the other content tables, it marks most columns
 * NOT NULL and binds them directly. Only TITLE and IMAGE_URL go through bindText and may be null,
 * and the unavailable flag is stored as 1 or 0. The createTable column list, the Properties
 * ordinals, the bind indices and readEntity's offsets must all stay in the same order.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import android.database.Cursor;

import com.garlano.mytuner.dataprovider.db.objects.Radio;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class RadioDao extends PlainDao<Radio, Long> {

   public static final String TABLENAME = "RADIO";

   public static class Properties {
      public static final Property Id = new Property(0, long.class, "id", true, "ID");
      public static final Property Title = new Property(1, String.class, "title", false, "TITLE");
      public static final Property ImageURL = new Property(2, String.class, "imageURL", false, "IMAGE_URL");
      public static final Property Country = new Property(3, long.class, "country", false, "COUNTRY");
      public static final Property Region = new Property(4, long.class, "region", false, "REGION");
      public static final Property City = new Property(5, long.class, "city", false, "CITY");
      public static final Property Genres = new Property(6, String.class, "genres", false, "GENRES");
      public static final Property Streams = new Property(7, String.class, "streams", false, "STREAMS");
      public static final Property StatusUnavailable = new Property(8, boolean.class, "statusUnavailable", false, "STATUS_UNAVAILABLE");
      public static final Property Rank = new Property(9, int.class, "rank", false, "RANK");
   }

   public RadioDao(DaoConfig config, DaoSession daoSession) {
      super(config, daoSession);
   }

   public static void createTable(Database db, boolean ifNotExists) {
      // Country, region and city are stored as numeric ids. GENRES and STREAMS hold the packed
      // text that Radio.getGenreIds and Radio.getStreamUrls split apart.
      createTable(db, ifNotExists, TABLENAME, "\"ID\" INTEGER PRIMARY KEY NOT NULL", "\"TITLE\" TEXT", "\"IMAGE_URL\" TEXT",
              "\"COUNTRY\" INTEGER NOT NULL", "\"REGION\" INTEGER NOT NULL", "\"CITY\" INTEGER NOT NULL", "\"GENRES\" TEXT NOT NULL",
              "\"STREAMS\" TEXT NOT NULL", "\"STATUS_UNAVAILABLE\" INTEGER NOT NULL", "\"RANK\" INTEGER NOT NULL");
   }

   public static void dropTable(Database db, boolean ifExists) {
      dropTable(db, ifExists, TABLENAME);
   }

   @Override
   protected void bindValues(DatabaseStatement stmt, Radio entity) {
      stmt.clearBindings();
      stmt.bindLong(1, entity.getId());
      bindText(stmt, 2, entity.getTitle());
      bindText(stmt, 3, entity.getImageURL());
      stmt.bindLong(4, entity.getCountry());
      stmt.bindLong(5, entity.getRegion());
      stmt.bindLong(6, entity.getCity());
      // Bound with bindString rather than bindText because these columns are NOT NULL. The entity
      // must carry non-null genres and streams strings, since a null is not skipped here as it
      // would be by bindText.
      stmt.bindString(7, entity.getGenres());
      stmt.bindString(8, entity.getStreams());
      // Stored as 1 or 0 and read back as getShort(offset + 8) != 0, so any non-zero value counts
      // as unavailable.
      stmt.bindLong(9, entity.isStatusUnavailable() ? 1L : 0L);
      stmt.bindLong(10, entity.getRank());
   }

   @Override
   protected Radio readEntity(Cursor cursor, int offset) {
      // Offsets run from offset to offset + 9 in column order, so a row read at offset 0 has RANK
      // at index 9.
      return new Radio(cursor.getLong(offset), cursor.getString(offset + 1), cursor.getString(offset + 2), cursor.getLong(offset + 3),
              cursor.getLong(offset + 4), cursor.getLong(offset + 5), cursor.getString(offset + 6), cursor.getString(offset + 7),
              cursor.getShort(offset + 8) != 0, cursor.getInt(offset + 9));
   }

   @Override
   protected Long getKey(Radio entity) {
      return entity == null ? null : entity.getId();
   }
}
