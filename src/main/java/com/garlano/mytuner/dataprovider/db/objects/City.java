/*
 * Holds a city's id, the id of its region, its name, and its latitude and longitude as doubles.
 * All values are set once in the constructor and only read back.
 */
package com.garlano.mytuner.dataprovider.db.objects;

/** A city of a region, with its position, stored by CityDao. */
public class City {
   private long id;
   private long region;
   private String name;
   private double latitude;
   private double longitude;

   public City(long id, long region, String name, double latitude, double longitude) {
      this.id = id;
      this.region = region;
      this.name = name;
      this.latitude = latitude;
      this.longitude = longitude;
   }

   public long getId() { return id; }
   public long getRegion() { return region; }
   public String getName() { return name; }
   public double getLatitude() { return latitude; }
   public double getLongitude() { return longitude; }
}
