/*
 * Holds one row of a user's relation to a radio or podcast: the media type as its enum ordinal,
 * the content's id, the favourite flag and position, and the last-played time. The six-argument
 * constructor rebuilds a stored row with no selectable attached. The two-argument constructor
 * starts an unsaved row around a selectable and keeps that selectable: null id, not a favourite,
 * order 0, never played. typeOf picks the type for any selectable, so lookups and new rows agree.
 */
package com.garlano.mytuner.dataprovider.db.objects.userdata;

import com.garlano.mytuner.dataprovider.db.objects.Podcast;
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable;

/**
 * What a user did with one radio or podcast: whether it is a favourite (and where in the
 * favourites' order) and when it was last played (0: never). Stored by UserSelectedEntityDao;
 * the queries fill in the selectable itself.
 */
public class UserSelectedEntity {

   /**
    * Stored by ordinal, so RADIO is 0 and PODCAST is 1; reordering or inserting constants changes
    * what stored rows mean.
    */
   public enum MediaType { RADIO, PODCAST }

   private Long id;
   private int type;
   private long objectId;
   private boolean favorite;
   private int favoriteOrder;
   private long lastPlayed;
   private UserSelectable selectable;

   public UserSelectedEntity(Long id, int type, long objectId, boolean favorite, int favoriteOrder, long lastPlayed) {
      this.id = id;
      this.type = type;
      this.objectId = objectId;
      this.favorite = favorite;
      this.favoriteOrder = favoriteOrder;
      this.lastPlayed = lastPlayed;
   }

   public UserSelectedEntity(MediaType type, UserSelectable selectable) {
      this(null, type.ordinal(), selectable.getObjectId(), false, 0, 0);
      this.selectable = selectable;
   }

   public static MediaType typeOf(UserSelectable selectable) {
      return selectable instanceof Podcast ? MediaType.PODCAST : MediaType.RADIO;
   }

   public Long getId() { return id; }
   public void setId(Long id) { this.id = id; }
   public int getType() { return type; }
   /**
    * A stored type outside 0..1 throws ArrayIndexOutOfBoundsException here.
    */
   public MediaType getMediaType() { return MediaType.values()[type]; }
   public long getObjectId() { return objectId; }
   public boolean isFavorite() { return favorite; }
   public void setFavorite(boolean favorite) { this.favorite = favorite; }
   public int getFavoriteOrder() { return favoriteOrder; }
   public void setFavoriteOrder(int favoriteOrder) { this.favoriteOrder = favoriteOrder; }
   public long getLastPlayed() { return lastPlayed; }
   public void setLastPlayed(long lastPlayed) { this.lastPlayed = lastPlayed; }
   public UserSelectable getSelectable() { return selectable; }
   public void setSelectable(UserSelectable selectable) { this.selectable = selectable; }
}
