/*
 * Turns an EventBatch into one Gson JsonObject holding a top-level radio list detail value and an
 * array with one nested object per event. The mapper is itself a function from EventBatch to
 * JsonObject, so callers invoke it directly, and it reads the key configuration from its
 * EventOwner once per call. Every JSON key goes through StringKeys.key with that configuration,
 * and each event's runtime type picks a fixed list of fields to write. Nested lists, the batch's
 * events and an AirplayEvent's airplay entries, are built by the private toJsonArray helper, which
 * keeps their order.
 */
package com.garlano.mytunerlib.network.flow

import com.garlano.mytunerlib.model.StringKeys
import com.garlano.mytunerlib.data.AirplayEvent
import com.garlano.mytunerlib.data.stream.StreamEventParams
import com.garlano.mytunerlib.data.stream.bundle.BundleEvent
import com.garlano.mytunerlib.database.BreachEvent
import com.garlano.mytunerlib.database.SleepEvent
import com.garlano.mytunerlib.database.genre.GenreArtworkEvent
import com.garlano.mytunerlib.database.genre.GenreBackupsEvent
import com.garlano.mytunerlib.database.genre.GenreImageEvent
import com.garlano.mytunerlib.common.EventBatch
import com.garlano.mytunerlib.telemetry.events.GenreIdEvent
import com.garlano.mytunerlib.telemetry.cell.EventOwner
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * Implementing the function type lets any code that expects (EventBatch) -> JsonObject take this
 * mapper, and outer is read only to get keyConfig at the start of each call.
 */
class EventJsonMapper(val outer: EventOwner) : (EventBatch) -> JsonObject {
    override fun invoke(batch: EventBatch): JsonObject {
        // Held in a local so every key in this object and in all nested objects is resolved with
        // the same configuration value.
        val keys = outer.keyConfig
        return JsonObject().apply {
            addProperty(StringKeys.key("radio_list_detail", keys), batch.radioListDetail)

            // Each event becomes one object at the same index, and the first matching type branch
            // decides its fields; an event of any other type throws IllegalArgumentException, so
            // no JSON at all is returned for the batch. For example, a batch holding a
            // GenreImageEvent followed by an AirplayEvent with two airplay entries yields an array
            // of two objects, the second carrying its own two-element airplay array.
            add(StringKeys.key("event_id", keys), batch.events.toJsonArray { event ->
                when (event) {
                    is StreamEventParams -> JsonObject().apply {
                        // Keys are paired with fields line by line, and several key names differ
                        // from the field they carry (divider holds duration, clicked holds
                        // latitude), so the output depends on these exact pairings and moving a
                        // field to another line changes what the receiver reads under each key.
                        addProperty(StringKeys.key("divider", keys), event.duration)
                        addProperty(StringKeys.key("clicked", keys), event.latitude)
                        addProperty(StringKeys.key("device", keys), event.longitude)
                        addProperty(StringKeys.key("dismiss", keys), event.streamUrl)
                        addProperty(StringKeys.key("edit", keys), event.volume)
                        addProperty(StringKeys.key("enabled", keys), event.enabled)
                        addProperty(StringKeys.key("format", keys), event.format)
                        addProperty(StringKeys.key("history", keys), event.history)
                        addProperty(StringKeys.key("image", keys), event.image)
                        addProperty(StringKeys.key("background", keys), event.background)
                        addProperty(StringKeys.key("display", keys), event.display)
                        addProperty(StringKeys.key("frequency", keys), event.frequency)
                        addProperty(StringKeys.key("selected", keys), event.selected)
                        addProperty(StringKeys.key("rewind", keys), event.rewind)
                        addProperty(StringKeys.key("genres", keys), event.genres)
                        addProperty(StringKeys.key("previous", keys), event.previous)
                        addProperty(StringKeys.key("starting", keys), event.starting)
                        addProperty(StringKeys.key("info", keys), event.info)
                        addProperty(StringKeys.key("setup", keys), event.setup)
                        // app_song_events is written at the end of every branch, so each event
                        // object carries it whatever the event type.
                        addProperty(StringKeys.key("app_song_events", keys), event.appSongEvents)
                    }

                    is BundleEvent -> JsonObject().apply {
                        addProperty(StringKeys.key("bundle", keys), event.bundle)
                        addProperty(StringKeys.key("delete", keys), event.delete)
                        addProperty(StringKeys.key("details", keys), event.details)
                        addProperty(StringKeys.key("dividers", keys), event.dividers)
                        addProperty(StringKeys.key("domain", keys), event.domain)
                        addProperty(StringKeys.key("external", keys), event.external)
                        addProperty(StringKeys.key("headline", keys), event.headline)
                        // Gson's addProperty stores a null value as JsonNull, so the other fields
                        // appear with a null value when they are null, while a null openId leaves
                        // the open_id key out of the object entirely.
                        if (event.openId != null) addProperty(StringKeys.key("open_id", keys), event.openId)
                        addProperty(StringKeys.key("app_song_events", keys), event.appSongEvents)
                    }

                    is GenreIdEvent -> JsonObject().apply {
                        // All the genre-style types from here on write genre_id and image_id under
                        // the same keys and differ only in the extra fields between them.
                        addProperty(StringKeys.key("genre_id", keys), event.genreId)
                        addProperty(StringKeys.key("identify", keys), event.identify)
                        addProperty(StringKeys.key("inserted", keys), event.inserted)
                        addProperty(StringKeys.key("integrity", keys), event.integrity)
                        addProperty(StringKeys.key("production", keys), event.production)
                        addProperty(StringKeys.key("retail", keys), event.retail)
                        addProperty(StringKeys.key("yesterday", keys), event.yesterday)
                        addProperty(StringKeys.key("image_id", keys), event.imageId)
                        addProperty(StringKeys.key("app_song_events", keys), event.appSongEvents)
                    }

                    is GenreBackupsEvent -> JsonObject().apply {
                        addProperty(StringKeys.key("genre_id", keys), event.genreId)
                        addProperty(StringKeys.key("backups", keys), event.backups)
                        addProperty(StringKeys.key("image_id", keys), event.imageId)
                        addProperty(StringKeys.key("times", keys), event.times)
                        addProperty(StringKeys.key("app_song_events", keys), event.appSongEvents)
                    }

                    is GenreArtworkEvent -> JsonObject().apply {
                        addProperty(StringKeys.key("genre_id", keys), event.genreId)
                        addProperty(StringKeys.key("artwork", keys), event.artwork)
                        addProperty(StringKeys.key("ignore", keys), event.ignore)
                        addProperty(StringKeys.key("image_id", keys), event.imageId)
                        addProperty(StringKeys.key("share", keys), event.share)
                        addProperty(StringKeys.key("app_song_events", keys), event.appSongEvents)
                    }

                    is GenreImageEvent -> JsonObject().apply {
                        addProperty(StringKeys.key("genre_id", keys), event.genreId)
                        addProperty(StringKeys.key("image_id", keys), event.imageId)
                        addProperty(StringKeys.key("app_song_events", keys), event.appSongEvents)
                    }

                    is BreachEvent -> JsonObject().apply {
                        addProperty(StringKeys.key("genre_id", keys), event.genreId)
                        addProperty(StringKeys.key("breach_report", keys), event.breachReport)
                        addProperty(StringKeys.key("image_id", keys), event.imageId)
                        addProperty(StringKeys.key("app_song_events", keys), event.appSongEvents)
                    }

                    is SleepEvent -> JsonObject().apply {
                        addProperty(StringKeys.key("genre_id", keys), event.genreId)
                        addProperty(StringKeys.key("sleep", keys), event.sleep)
                        addProperty(StringKeys.key("preferences", keys), event.preferences)
                        addProperty(StringKeys.key("image_id", keys), event.imageId)
                        addProperty(StringKeys.key("app_song_events", keys), event.appSongEvents)
                    }

                    is DisplayEvent -> JsonObject().apply {
                        addProperty(StringKeys.key("genre_id", keys), event.genreId)
                        addProperty(StringKeys.key("display", keys), event.display)
                        addProperty(StringKeys.key("image_id", keys), event.imageId)
                        addProperty(StringKeys.key("app_song_events", keys), event.appSongEvents)
                    }

                    is AirplayEvent -> JsonObject().apply {
                        addProperty(StringKeys.key("genre_id", keys), event.genreId)
                        // airplay is the only nested array inside an event object; each entry
                        // becomes an object with chant and talk_radio in list order, and an empty
                        // list still writes an empty array under the key.
                        add(StringKeys.key("airplay", keys), event.airplay.toJsonArray { airplay ->
                            JsonObject().apply {
                                addProperty(StringKeys.key("chant", keys), airplay.chant)
                                addProperty(StringKeys.key("talk_radio", keys), airplay.talkRadio)
                            }
                        })
                        addProperty(StringKeys.key("image_id", keys), event.imageId)
                        addProperty(StringKeys.key("app_song_events", keys), event.appSongEvents)
                    }

                    else -> throw IllegalArgumentException("Unsupported event type: $event")
                }
            })
        }
    }
}

// Maps every element to JSON and collects the results in order.
private inline fun <T> Iterable<T>.toJsonArray(transform: (T) -> JsonElement): JsonArray {
    // An empty input gives an empty JsonArray rather than null, so the caller's key is always
    // present.
    val array = JsonArray()
    for (item in this) {
        // If transform throws, as the unsupported-type branch does, the exception leaves this loop
        // and the whole mapping, so no partly filled array is returned.
        array.add(transform(item))
    }
    return array
}
