/*
 * Holds a region's id, the id of its country and its name, set once by the constructor and only
 * read back.
 */
package com.garlano.mytuner.dataprovider.db.objects;

/** A region of a country, stored by RegionDao. */
public class Region {
   private long id;
   private long country;
   private String name;

   public Region(long id, long country, String name) {
      this.id = id;
      this.country = country;
      this.name = name;
   }

   public long getId() { return id; }
   public long getCountry() { return country; }
   public String getName() { return name; }
}
