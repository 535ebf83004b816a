package com.garlano.mytuner.dataprovider.db.objects;

/**
 * Content the media service can play. The media id is "radio:RADIO_ID" for a radio and
 * "episode:PODCAST_ID:EPISODE_ID" for a podcast episode.
 */
public interface Playable {
   String getMediaID();
}
