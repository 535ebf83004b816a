/*
 * Handles the podcast info response, whose JSON nests one "podcast" object beside "error_code" and
 * "error_message". The nested object is decoded by the APIPodcastInfo adapter and may be null. A
 * flag records whether its key appeared, so an explicit null replaces the default while absence
 * keeps it. Error fields must be non-null when present, and values are gathered in locals and
 * applied to a new PodcastInfo once the object closes.
 */
package com.garlano.mytuner.dataprovider.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class APIResponse_PodcastInfoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<APIResponse.PodcastInfo>() {
    val options: JsonReader.Options = JsonReader.Options.of("podcast", "error_code", "error_message")
    /**
     * The type is nullable because "podcast": null is stored rather than rejected.
     */
    val podcastAdapter: JsonAdapter<APIResponse.APIPodcastInfo?> =
        moshi.adapter(APIResponse.APIPodcastInfo::class.java, emptySet(), "podcast")
    val errorCodeAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
            "errorCode")
    val errorMessageAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "errorMessage")

    override fun toString(): String {
        return "GeneratedJsonAdapter(APIResponse.PodcastInfo)"
    }

    override fun fromJson(reader: JsonReader): APIResponse.PodcastInfo {
        var podcastSet = false
        var podcast: APIResponse.APIPodcastInfo? = null
        var errorCode: Int? = null
        var errorMessage: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // A key seen twice is decoded twice, and the later value replaces the earlier one.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    podcast = podcastAdapter.fromJson(reader)
                    podcastSet = true
                }
                1 -> errorCode = errorCodeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("errorCode",
                        "error_code", reader)
                // Util.unexpectedNull takes the property name first and the JSON key second.
                2 -> errorMessage = errorMessageAdapter.fromJson(reader) ?: throw Util.unexpectedNull("errorMessage",
                        "error_message", reader)
            }
        }
        reader.endObject()
        val result = APIResponse.PodcastInfo()
        // For example, a body with only "error_message":"x" leaves podcast and errorCode at their
        // defaults.
        if (podcastSet) result.podcast = podcast
        result.errorCode = errorCode ?: result.errorCode
        result.errorMessage = errorMessage ?: result.errorMessage
        return result
    }

    /**
     * A null root throws rather than being written as a JSON null; the three keys follow in the
     * same order as options.
     */
    override fun toJson(writer: JsonWriter, value: APIResponse.PodcastInfo?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("podcast")
        podcastAdapter.toJson(writer, value.podcast)
        writer.name("error_code")
        errorCodeAdapter.toJson(writer, value.errorCode)
        writer.name("error_message")
        errorMessageAdapter.toJson(writer, value.errorMessage)
        writer.endObject()
    }
}
