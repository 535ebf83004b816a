/*
 * Holds an episode's ids, texts, stream address, length and publish date, all set once in the
 * constructor.
 */
package com.garlano.mytuner.dataprovider.db.objects;

/** One episode of a podcast, as the API lists it. */
public class PodcastEpisode implements Playable {
   private long id;
   private long podcastId;
   private String title;
   private String description;
   private String streamUrl;
   private long duration;
   private String publishDate;

   public PodcastEpisode(long id, long podcastId, String title, String description, String streamUrl, long duration,
                         String publishDate) {
      this.id = id;
      this.podcastId = podcastId;
      this.title = title;
      this.description = description;
      this.streamUrl = streamUrl;
      this.duration = duration;
      this.publishDate = publishDate;
   }

   @Override
   public String getMediaID() { return "episode:" + podcastId + ":" + id; }

   public long getId() { return id; }
   public long getPodcastId() { return podcastId; }
   public String getTitle() { return title; }
   public String getDescription() { return description; }
   public String getStreamUrl() { return streamUrl; }
   /** Seconds. */
   public long getDuration() { return duration; }
   /**
    * Kept as the string given to the constructor; nothing here parses it.
    */
   public String getPublishDate() { return publishDate; }
}
