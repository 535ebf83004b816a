/*
 * A mutable record with no logic of its own: one constructor leaves every field null, the other
 * sets all thirteen at once, and each field has a plain getter and setter whose name keeps the
 * field's underscore spelling. Every field is an object type (Long, Boolean or String), so any of
 * them can stay null, the id included.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

/**
 * One play of a radio: when it was asked for, started and ended, whether it played, through which
 * stream, and the error if any. Stored by GDAOAppPlaybackEventDao; these are the plays the stats send.
 */
public class GDAOAppPlaybackEvent {
   private Long id;
   private Long radio;
   /**
    * The three times are held as strings. Nothing here parses, orders or checks them, so their
    * format is whatever the caller sets.
    */
   private String start_date;
   private String play_date;
   private String end_date;
   /**
    * Boxed, so null is a third value beside true and false; a caller that unboxes it must handle
    * null first.
    */
   private Boolean success;
   private Long stream;
   private String stream_url;
   private Boolean metadata;
   private String error_domain;
   private String error_code;
   private String error_description;
   private String source;

   public GDAOAppPlaybackEvent() {
   }

   /**
    * Takes the values in field order. start_date, play_date and end_date are adjacent String
    * parameters, and so are the last four, so swapping two of them still compiles and only shows
    * up in the stored data.
    */
   public GDAOAppPlaybackEvent(Long id, Long radio, String start_date, String play_date, String end_date, Boolean success, Long stream, String stream_url, Boolean metadata, String error_domain, String error_code, String error_description, String source) {
      this.id = id;
      this.radio = radio;
      this.start_date = start_date;
      this.play_date = play_date;
      this.end_date = end_date;
      this.success = success;
      this.stream = stream;
      this.stream_url = stream_url;
      this.metadata = metadata;
      this.error_domain = error_domain;
      this.error_code = error_code;
      this.error_description = error_description;
      this.source = source;
   }

   public Long getId() { return id; }
   public void setId(Long id) { this.id = id; }
   public Long getRadio() { return radio; }
   public void setRadio(Long radio) { this.radio = radio; }
   public String getStart_date() { return start_date; }
   public void setStart_date(String start_date) { this.start_date = start_date; }
   public String getPlay_date() { return play_date; }
   public void setPlay_date(String play_date) { this.play_date = play_date; }
   public String getEnd_date() { return end_date; }
   public void setEnd_date(String end_date) { this.end_date = end_date; }
   public Boolean getSuccess() { return success; }
   public void setSuccess(Boolean success) { this.success = success; }
   public Long getStream() { return stream; }
   public void setStream(Long stream) { this.stream = stream; }
   public String getStream_url() { return stream_url; }
   public void setStream_url(String stream_url) { this.stream_url = stream_url; }
   public Boolean getMetadata() { return metadata; }
   public void setMetadata(Boolean metadata) { this.metadata = metadata; }
   public String getError_domain() { return error_domain; }
   public void setError_domain(String error_domain) { this.error_domain = error_domain; }
   public String getError_code() { return error_code; }
   public void setError_code(String error_code) { this.error_code = error_code; }
   public String getError_description() { return error_description; }
   public void setError_description(String error_description) { this.error_description = error_description; }
   public String getSource() { return source; }
   public void setSource(String source) { this.source = source; }
}
