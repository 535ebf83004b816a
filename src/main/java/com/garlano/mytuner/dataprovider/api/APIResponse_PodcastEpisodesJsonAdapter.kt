/*
 * Turns the podcast episodes response to and from JSON: an "episodes" list of APIPodcastEpisode
 * plus "error_code" and "error_message". The episodes list may be null and is tracked with a flag,
 * while the error fields reject JSON null. Keys are read in one pass and unknown ones are skipped.
 * The result object is built after the closing brace, so absent keys keep its defaults, and toJson
 * writes all three keys.
 */
package com.garlano.mytuner.dataprovider.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class APIResponse_PodcastEpisodesJsonAdapter(
    moshi: Moshi
) : JsonAdapter<APIResponse.PodcastEpisodes>() {
    /**
     * fromJson's when maps index 0 to episodes, 1 to error_code and 2 to error_message, so this
     * order must not change.
     */
    val options: JsonReader.Options = JsonReader.Options.of("episodes", "error_code", "error_message")
    val episodesAdapter: JsonAdapter<List<APIResponse.APIPodcastEpisode>?> =
        moshi.adapter(Types.newParameterizedType(MutableList::class.java, APIResponse.APIPodcastEpisode::class.java),
                emptySet(), "episodes")
    val errorCodeAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
            "errorCode")
    val errorMessageAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "errorMessage")

    override fun toString(): String {
        return "GeneratedJsonAdapter(APIResponse.PodcastEpisodes)"
    }

    override fun fromJson(reader: JsonReader): APIResponse.PodcastEpisodes {
        // A flag is needed because a null episodes value is a valid reading and cannot signal
        // absence.
        var episodesSet = false
        var episodes: List<APIResponse.APIPodcastEpisode>? = null
        var errorCode: Int? = null
        var errorMessage: String? = null

        reader.beginObject()
        // The loop ends when hasNext reports the end of the object. endObject then consumes the
        // closing brace; without it the reader would be left inside the object.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    episodes = episodesAdapter.fromJson(reader)
                    episodesSet = true
                }
                1 -> errorCode = errorCodeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("errorCode",
                        "error_code", reader)
                // Missing error keys are allowed; only an explicit null fails.
                2 -> errorMessage = errorMessageAdapter.fromJson(reader) ?: throw Util.unexpectedNull("errorMessage",
                        "error_message", reader)
            }
        }
        reader.endObject()
        val result = APIResponse.PodcastEpisodes()
        // For example, {"episodes":null,"error_code":3} yields episodes null, errorCode 3 and the
        // default errorMessage.
        if (episodesSet) result.episodes = episodes
        result.errorCode = errorCode ?: result.errorCode
        result.errorMessage = errorMessage ?: result.errorMessage
        return result
    }

    /**
     * Fields are written in the fixed order episodes, error_code, error_message.
     */
    override fun toJson(writer: JsonWriter, value: APIResponse.PodcastEpisodes?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("episodes")
        episodesAdapter.toJson(writer, value.episodes)
        writer.name("error_code")
        errorCodeAdapter.toJson(writer, value.errorCode)
        writer.name("error_message")
        errorMessageAdapter.toJson(writer, value.errorMessage)
        writer.endObject()
    }
}
