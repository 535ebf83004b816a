/*
 * Maps GDAOAppPlaybackEvent entities to rows of the SQLite table app_playback_events through
 * greenDAO's AbstractDao hooks. Properties, createTable, both bindValues overloads and both
 * readEntity methods all use one column order. Property ordinal i is bind parameter i+1 and cursor
 * column offset+i, so a change to any column must be made in all of them. Booleans are stored as
 * INTEGER 0/1 and dates as TEXT, and a null field maps to SQL NULL in both directions. After an
 * insert, the generated row id is written back into the entity.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Entities are keyed by the Long ID column, which is the table's primary key.
 */
public class GDAOAppPlaybackEventDao extends AbstractDao<GDAOAppPlaybackEvent, Long> {

   public static final String TABLENAME = "app_playback_events";

   /**
    * Each Property's first argument is its column position. It must match the order in the CREATE
    * TABLE statement and the bind and cursor indices below.
    */
   public static class Properties {
      /**
       * The true flag marks Id as the primary key. Its column name "ID" matches the DDL.
       */
      public static final Property Id = new Property(0, Long.class, "id", true, "ID");
      public static final Property Radio = new Property(1, Long.class, "radio", false, "RADIO");
      public static final Property Start_date = new Property(2, String.class, "start_date", false, "START_DATE");
      public static final Property Play_date = new Property(3, String.class, "play_date", false, "PLAY_DATE");
      public static final Property End_date = new Property(4, String.class, "end_date", false, "END_DATE");
      /**
       * Declared as Boolean but stored in an INTEGER column as 1 or 0.
       */
      public static final Property Success = new Property(5, Boolean.class, "success", false, "SUCCESS");
      public static final Property Stream = new Property(6, Long.class, "stream", false, "STREAM");
      public static final Property Stream_url = new Property(7, String.class, "stream_url", false, "STREAM_URL");
      public static final Property Metadata = new Property(8, Boolean.class, "metadata", false, "METADATA");
      public static final Property Error_domain = new Property(9, String.class, "error_domain", false, "ERROR_DOMAIN");
      public static final Property Error_code = new Property(10, String.class, "error_code", false, "ERROR_CODE");
      public static final Property Error_description = new Property(11, String.class, "error_description", false, "ERROR_DESCRIPTION");
      public static final Property Source = new Property(12, String.class, "source", false, "SOURCE");
   }

   public GDAOAppPlaybackEventDao(DaoConfig config) {
      super(config);
   }

   public GDAOAppPlaybackEventDao(DaoConfig config, DaoSession daoSession) {
      super(config, daoSession);
   }

   /**
    * INTEGER PRIMARY KEY makes ID an alias of SQLite's rowid, and AUTOINCREMENT keeps ids of
    * deleted rows from being reused. With ifNotExists false, creating the table a second time
    * fails.
    */
   public static void createTable(Database db, boolean ifNotExists) {
      String constraint = ifNotExists ? "IF NOT EXISTS " : "";
      db.execSQL("CREATE TABLE " + constraint + "\"app_playback_events\" (" + "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + "\"RADIO\" INTEGER," + "\"START_DATE\" TEXT," + "\"PLAY_DATE\" TEXT," + "\"END_DATE\" TEXT," + "\"SUCCESS\" INTEGER," + "\"STREAM\" INTEGER," + "\"STREAM_URL\" TEXT," + "\"METADATA\" INTEGER," + "\"ERROR_DOMAIN\" TEXT," + "\"ERROR_CODE\" TEXT," + "\"ERROR_DESCRIPTION\" TEXT," + "\"SOURCE\" TEXT);");
   }

   /**
    * Passing ifExists as false makes the statement fail if the table is missing.
    */
   public static void dropTable(Database db, boolean ifExists) {
      db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"app_playback_events\"");
   }

   @Override
   public final void bindValues(DatabaseStatement stmt, GDAOAppPlaybackEvent entity) {
      // Null fields are skipped rather than bound. Clearing first resets every parameter to NULL,
      // so a reused statement cannot carry a value over from the previous entity.
      stmt.clearBindings();

      Long id = entity.getId();
      if (id != null) {
         // A null id leaves parameter 1 NULL, so on insert SQLite assigns the next row id.
         stmt.bindLong(1, id);
      }

      Long radio = entity.getRadio();
      if (radio != null) {
         stmt.bindLong(2, radio);
      }

      String start_date = entity.getStart_date();
      if (start_date != null) {
         stmt.bindString(3, start_date);
      }

      String play_date = entity.getPlay_date();
      if (play_date != null) {
         stmt.bindString(4, play_date);
      }

      String end_date = entity.getEnd_date();
      if (end_date != null) {
         stmt.bindString(5, end_date);
      }

      Boolean success = entity.getSuccess();
      if (success != null) {
         // true binds 1 and false binds 0. readEntity turns these back with != 0.
         stmt.bindLong(6, success ? 1L : 0L);
      }

      Long stream = entity.getStream();
      if (stream != null) {
         stmt.bindLong(7, stream);
      }

      String stream_url = entity.getStream_url();
      if (stream_url != null) {
         stmt.bindString(8, stream_url);
      }

      Boolean metadata = entity.getMetadata();
      if (metadata != null) {
         // Same 1/0 encoding as success; a null value stays SQL NULL.
         stmt.bindLong(9, metadata ? 1L : 0L);
      }

      String error_domain = entity.getError_domain();
      if (error_domain != null) {
         stmt.bindString(10, error_domain);
      }

      String error_code = entity.getError_code();
      if (error_code != null) {
         stmt.bindString(11, error_code);
      }

      String error_description = entity.getError_description();
      if (error_description != null) {
         stmt.bindString(12, error_description);
      }

      String source = entity.getSource();
      if (source != null) {
         // Parameter 13 is the last column. The parameter count must stay equal to the column
         // count in createTable.
         stmt.bindString(13, source);
      }
   }

   /**
    * Same binding as the DatabaseStatement overload, but for Android's SQLiteStatement. The two
    * must be kept identical.
    */
   @Override
   public final void bindValues(SQLiteStatement stmt, GDAOAppPlaybackEvent entity) {
      stmt.clearBindings();

      Long id = entity.getId();
      if (id != null) {
         stmt.bindLong(1, id);
      }

      Long radio = entity.getRadio();
      if (radio != null) {
         stmt.bindLong(2, radio);
      }

      String start_date = entity.getStart_date();
      if (start_date != null) {
         stmt.bindString(3, start_date);
      }

      String play_date = entity.getPlay_date();
      if (play_date != null) {
         stmt.bindString(4, play_date);
      }

      String end_date = entity.getEnd_date();
      if (end_date != null) {
         stmt.bindString(5, end_date);
      }

      Boolean success = entity.getSuccess();
      if (success != null) {
         stmt.bindLong(6, success ? 1L : 0L);
      }

      Long stream = entity.getStream();
      if (stream != null) {
         stmt.bindLong(7, stream);
      }

      String stream_url = entity.getStream_url();
      if (stream_url != null) {
         stmt.bindString(8, stream_url);
      }

      Boolean metadata = entity.getMetadata();
      if (metadata != null) {
         stmt.bindLong(9, metadata ? 1L : 0L);
      }

      String error_domain = entity.getError_domain();
      if (error_domain != null) {
         stmt.bindString(10, error_domain);
      }

      String error_code = entity.getError_code();
      if (error_code != null) {
         stmt.bindString(11, error_code);
      }

      String error_description = entity.getError_description();
      if (error_description != null) {
         stmt.bindString(12, error_description);
      }

      String source = entity.getSource();
      if (source != null) {
         stmt.bindString(13, source);
      }
   }

   @Override
   public Long readKey(Cursor cursor, int offset) {
      // offset is the cursor column where this entity's columns begin, which need not be 0 when
      // the query also returns other columns. The key sits at offset+0.
      return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
   }

   @Override
   public GDAOAppPlaybackEvent readEntity(Cursor cursor, int offset) {
      // Arguments are passed in column order 0 to 12. isNull is checked first so that NULL columns
      // become null instead of 0 or false.
      GDAOAppPlaybackEvent entity = new GDAOAppPlaybackEvent(
              cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
              cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1),
              cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
              cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
              cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
              cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0,
              cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6),
              cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
              cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0,
              cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9),
              cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10),
              cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11),
              cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12)
      );
      return entity;
   }

   @Override
   public void readEntity(Cursor cursor, GDAOAppPlaybackEvent entity, int offset) {
      // Refreshes an existing entity in place from the same column layout, rather than building a
      // new one.
      entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
      entity.setRadio(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
      entity.setStart_date(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
      entity.setPlay_date(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
      entity.setEnd_date(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
      entity.setSuccess(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
      entity.setStream(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
      entity.setStream_url(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
      entity.setMetadata(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
      entity.setError_domain(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
      entity.setError_code(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
      entity.setError_description(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
      entity.setSource(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
   }

   @Override
   public final Long updateKeyAfterInsert(GDAOAppPlaybackEvent entity, long rowId) {
      // Because ID aliases the rowid, the rowid returned by the insert is the new primary key, and
      // it is stored on the entity.
      entity.setId(rowId);
      return rowId;
   }

   @Override
   public Long getKey(GDAOAppPlaybackEvent entity) {
      // Returns null for a null entity as well as for an entity whose id is not yet set.
      if (entity != null) {
         return entity.getId();
      } else {
         return null;
      }
   }

   @Override
   public boolean hasKey(GDAOAppPlaybackEvent entity) {
      // false for an entity whose id is still null, e.g. before its first insert.
      return entity.getId() != null;
   }

   @Override
   public final boolean isEntityUpdateable() {
      // Lets greenDAO write the new key into the entity after insert and apply updates to existing
      // rows.
      return true;
   }
}
