/*
 * Converts one home tab entry, whose JSON holds an optional "radio" id and an optional "podcast"
 * object, to and from APIResponse.HomeTabItem. Both values may be JSON null, so fromJson keeps a
 * flag per key to tell "sent as null" from "not sent". It applies them to a new HomeTabItem only
 * after the object closes.
 */
package com.garlano.mytuner.dataprovider.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class APIResponse_HomeTabItemJsonAdapter(
    moshi: Moshi
) : JsonAdapter<APIResponse.HomeTabItem>() {
    val options: JsonReader.Options = JsonReader.Options.of("radio", "podcast")
    /**
     * javaObjectType asks for java.lang.Long rather than primitive long, matching the nullable
     * radioId.
     */
    val radioIdAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(),
            "radioId")
    val podcastAdapter: JsonAdapter<APIResponse.APIPodcast?> =
        moshi.adapter(APIResponse.APIPodcast::class.java, emptySet(), "podcast")

    override fun toString(): String {
        return "GeneratedJsonAdapter(APIResponse.HomeTabItem)"
    }

    override fun fromJson(reader: JsonReader): APIResponse.HomeTabItem {
        var radioIdSet = false
        var radioId: Long? = null
        var podcastSet = false
        var podcast: APIResponse.APIPodcast? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    radioId = radioIdAdapter.fromJson(reader)
                    // The flag, not the value, records that the key appeared, because radioId can
                    // legitimately be null here.
                    radioIdSet = true
                }
                1 -> {
                    podcast = podcastAdapter.fromJson(reader)
                    podcastSet = true
                }
            }
        }
        reader.endObject()
        val result = APIResponse.HomeTabItem()
        // For example, {"radio":null} writes null over the default, while {} leaves the default
        // radioId untouched.
        if (radioIdSet) result.radioId = radioId
        if (podcastSet) result.podcast = podcast
        return result
    }

    /**
     * Both keys are always written, nulls included, through the same adapters fromJson uses.
     */
    override fun toJson(writer: JsonWriter, value: APIResponse.HomeTabItem?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("radio")
        radioIdAdapter.toJson(writer, value.radioId)
        writer.name("podcast")
        podcastAdapter.toJson(writer, value.podcast)
        writer.endObject()
    }
}
