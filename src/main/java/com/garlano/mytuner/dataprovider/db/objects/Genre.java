package com.garlano.mytuner.dataprovider.db.objects;

/** A music or talk genre that radios list, stored by GenreDao. */
public class Genre {
   private long id;
   private String name;

   public Genre(long id, String name) {
      this.id = id;
      this.name = name;
   }

   public long getId() { return id; }
   public String getName() { return name; }
}
