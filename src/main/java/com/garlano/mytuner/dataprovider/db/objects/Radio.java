/*
 * Loads stations by id, orders related stations, and unpacks the packed genre and stream strings.
 * getRelated builds on get and getGenreIds. equals and hashCode compare only the id, which is what
 * lets the contains check in getRelated treat two loaded copies of a station as the same.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.RadioDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A radio station, stored by RadioDao. Genres are kept as ",ID,ID," and stream addresses one per
 * line, best first. A higher rank is a more popular station.
 */
public class Radio implements Playable, UserSelectable {
   private long id;
   private String title;
   private String imageURL;
   private long country;
   private long region;
   private long city;
   private String genres;
   private String streams;
   private boolean statusUnavailable;
   private int rank;

   public Radio(long id, String title, String imageURL, long country, long region, long city, String genres,
                String streams, boolean statusUnavailable, int rank) {
      this.id = id;
      this.title = title;
      this.imageURL = imageURL;
      this.country = country;
      this.region = region;
      this.city = city;
      this.genres = genres;
      this.streams = streams;
      this.statusUnavailable = statusUnavailable;
      this.rank = rank;
   }

   public static Radio get(DaoSession session, long id) {
      return session.getRadioDao().load(id);
   }

   /**
    * Widens an int id so that int callers reach the same load. load gives null for an id with no
    * row.
    */
   public static Radio get(DaoSession session, int id) {
      return get(session, (long) id);
   }

   /**
    * Up to limit other stations of the same country, those sharing a genre with the given one
    * first, each group by rank.
    */
   public static List<Radio> getRelated(DaoSession session, long id, long country, int limit) {
      Radio radio = get(session, id);
      List<Radio> all = session.getRadioDao().queryBuilder()
              .where(RadioDao.Properties.Country.eq(country), RadioDao.Properties.Id.notEq(id))
              .orderDesc(RadioDao.Properties.Rank).list();
      List<Radio> related = new ArrayList<>();
      // When the given id has no row, radio is null and this pass adds nothing, so the result
      // falls back to rank order alone.
      for (Radio other : all) if (radio != null && !Collections.disjoint(radio.getGenreIds(), other.getGenreIds())) related.add(other);
      // For a station with genres ",3,7,": candidates A (rank 90, ",1,"), B (rank 50, ",7,") and C
      // (rank 10, ",3,9,") come out as B, C, A.
      for (Radio other : all) if (!related.contains(other)) related.add(other);
      // Returns a view of the list cut to limit; a negative limit makes subList throw.
      return related.subList(0, Math.min(limit, related.size()));
   }

   @Override
   public String getMediaID() { return "radio:" + id; }

   @Override
   public long getObjectId() { return id; }

   public long getId() { return id; }
   @Override
   public String getTitle() { return title; }
   @Override
   public String getImageURL() { return imageURL; }
   public long getCountry() { return country; }
   public long getRegion() { return region; }
   public long getCity() { return city; }
   public String getGenres() { return genres; }
   public String getStreams() { return streams; }
   public boolean isStatusUnavailable() { return statusUnavailable; }
   public int getRank() { return rank; }

   public List<Long> getGenreIds() {
      List<Long> ids = new ArrayList<>();
      // Splitting ",3,7," gives an empty first piece, which is skipped, so the result is [3, 7].
      // An empty string gives an empty list, and a non-numeric piece throws NumberFormatException.
      for (String s : genres.split(",")) if (!s.isEmpty()) ids.add(Long.parseLong(s));
      return ids;
   }

   public List<String> getStreamUrls() {
      // Arrays.asList gives a fixed-size list in stored order, so two addresses separated by a
      // newline give a two-element list.
      return streams.isEmpty() ? Collections.emptyList() : Arrays.asList(streams.split("\n"));
   }

   @Override
   public boolean equals(Object o) { return o instanceof Radio && ((Radio) o).id == id; }

   @Override
   public int hashCode() { return Long.hashCode(id); }
}
