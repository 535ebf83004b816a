/*
 * Reads and writes the podcast tops response, where a "tops" list of APIPodcast maps to the
 * podcasts property alongside "error_code" and "error_message". The list may be JSON null and is
 * applied under a presence flag; the error fields reject JSON null but may be absent. fromJson
 * makes one pass over the keys, skips unknown ones, and builds PodcastTops only after the closing
 * brace. toJson writes the list back under "tops", followed by the error fields.
 */
package com.garlano.mytuner.dataprovider.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class APIResponse_PodcastTopsJsonAdapter(
        moshi: Moshi
) : JsonAdapter<APIResponse.PodcastTops>() {
    /**
     * The JSON name is "tops" while the property is podcasts; both names must stay in step with
     * the when branches and with toJson.
     */
    val options: JsonReader.Options = JsonReader.Options.of("tops", "error_code", "error_message")
    val podcastsAdapter: JsonAdapter<List<APIResponse.APIPodcast>?> =
        moshi.adapter(Types.newParameterizedType(MutableList::class.java, APIResponse.APIPodcast::class.java),
                emptySet(), "podcasts")
    val errorCodeAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
            "errorCode")
    val errorMessageAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "errorMessage")

    override fun toString(): String {
        return "GeneratedJsonAdapter(APIResponse.PodcastTops)"
    }

    override fun fromJson(reader: JsonReader): APIResponse.PodcastTops {
        // podcastsSet tells an explicit "tops": null apart from a missing key.
        var podcastsSet = false
        var podcasts: List<APIResponse.APIPodcast>? = null
        var errorCode: Int? = null
        var errorMessage: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    podcasts = podcastsAdapter.fromJson(reader)
                    podcastsSet = true
                }
                // A null error code throws here and ends the whole read, so no partial PodcastTops
                // is returned.
                1 -> errorCode = errorCodeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("errorCode",
                        "error_code", reader)
                2 -> errorMessage = errorMessageAdapter.fromJson(reader) ?: throw Util.unexpectedNull("errorMessage",
                        "error_message", reader)
            }
        }
        reader.endObject()
        val result = APIResponse.PodcastTops()
        // For example, {"tops":[]} sets podcasts to an empty list and keeps both error defaults.
        if (podcastsSet) result.podcasts = podcasts
        result.errorCode = errorCode ?: result.errorCode
        result.errorMessage = errorMessage ?: result.errorMessage
        return result
    }

    override fun toJson(writer: JsonWriter, value: APIResponse.PodcastTops?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // This must use the same "tops" name as options so that written JSON can be read back.
        writer.name("tops")
        podcastsAdapter.toJson(writer, value.podcasts)
        writer.name("error_code")
        errorCodeAdapter.toJson(writer, value.errorCode)
        writer.name("error_message")
        errorMessageAdapter.toJson(writer, value.errorMessage)
        writer.endObject()
    }
}
