package com.garlano.mytuner.dataprovider.db.objects;

import java.io.Serializable;

/**
 * A podcast. The API sends it with the content; it is stored by PodcastDao once a user keeps it
 * (favourite, recent), so that it can be shown without the network.
 */
public class Podcast implements UserSelectable, Serializable {
   private long id;
   private String title;
   private String description;
   private String artist;
   private String imageURL;

   public Podcast(long id, String title, String description, String artist, String imageURL) {
      this.id = id;
      this.title = title;
      this.description = description;
      this.artist = artist;
      this.imageURL = imageURL;
   }

   @Override
   public long getObjectId() { return id; }

   public long getId() { return id; }
   @Override
   public String getTitle() { return title; }
   public String getDescription() { return description; }
   public String getArtist() { return artist; }
   @Override
   public String getImageURL() { return imageURL; }

   @Override
   public boolean equals(Object o) { return o instanceof Podcast && ((Podcast) o).id == id; }

   @Override
   public int hashCode() { return Long.hashCode(id); }
}
