/*
 * Maps UserSelectedEntity rows to the USER_SELECTED_ENTITY table. Unlike GenreDao, PodcastDao,
 * RadioDao and RegionDao, its id is assigned by SQLite. The Id property is a nullable Long,
 * bindValues leaves it unbound when null, and updateKeyAfterInsert writes the new row id back into
 * the entity. As a result, an entity has an id only after its first insert.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import android.database.Cursor;

import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectedEntity;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class UserSelectedEntityDao extends PlainDao<UserSelectedEntity, Long> {

   public static final String TABLENAME = "USER_SELECTED_ENTITY";

   public static class Properties {
      public static final Property Id = new Property(0, Long.class, "id", true, "ID");
      public static final Property Type = new Property(1, int.class, "type", false, "TYPE");
      public static final Property ObjectId = new Property(2, long.class, "objectId", false, "OBJECT_ID");
      public static final Property Favorite = new Property(3, boolean.class, "favorite", false, "FAVORITE");
      public static final Property FavoriteOrder = new Property(4, int.class, "favoriteOrder", false, "FAVORITE_ORDER");
      public static final Property LastPlayed = new Property(5, long.class, "lastPlayed", false, "LAST_PLAYED");
   }

   public UserSelectedEntityDao(DaoConfig config, DaoSession daoSession) {
      super(config, daoSession);
   }

   public static void createTable(Database db, boolean ifNotExists) {
      createTable(db, ifNotExists, TABLENAME, "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT", "\"TYPE\" INTEGER NOT NULL",
              "\"OBJECT_ID\" INTEGER NOT NULL", "\"FAVORITE\" INTEGER NOT NULL", "\"FAVORITE_ORDER\" INTEGER NOT NULL",
              "\"LAST_PLAYED\" INTEGER NOT NULL");
   }

   public static void dropTable(Database db, boolean ifExists) {
      dropTable(db, ifExists, TABLENAME);
   }

   @Override
   protected void bindValues(DatabaseStatement stmt, UserSelectedEntity entity) {
      stmt.clearBindings();
      Long id = entity.getId();
      // A null id stays unbound, so SQLite picks the next AUTOINCREMENT value on insert; an id
      // that is set is written as given.
      if (id != null) {
         stmt.bindLong(1, id);
      }
      stmt.bindLong(2, entity.getType());
      stmt.bindLong(3, entity.getObjectId());
      // Every column after the id is a NOT NULL integer. The favourite flag is stored as 1 or 0
      // and read back as non-zero.
      stmt.bindLong(4, entity.isFavorite() ? 1L : 0L);
      stmt.bindLong(5, entity.getFavoriteOrder());
      stmt.bindLong(6, entity.getLastPlayed());
   }

   @Override
   protected UserSelectedEntity readEntity(Cursor cursor, int offset) {
      return new UserSelectedEntity(cursor.getLong(offset), cursor.getInt(offset + 1), cursor.getLong(offset + 2),
              cursor.getShort(offset + 3) != 0, cursor.getInt(offset + 4), cursor.getLong(offset + 5));
   }

   @Override
   protected Long updateKeyAfterInsert(UserSelectedEntity entity, long rowId) {
      // Without this override the entity would keep a null id after insert, since PlainDao's
      // version only returns the key the entity already has.
      entity.setId(rowId);
      return rowId;
   }

   @Override
   protected Long getKey(UserSelectedEntity entity) {
      return entity == null ? null : entity.getId();
   }
}
