/*
 * Decodes and encodes the metadata response: a "radios_metadata" list plus the "error_code" and
 * "error_message" pair. The list may be JSON null and is guarded by a presence flag, while the two
 * error fields must be non-null when present. fromJson fills locals in one pass over the keys and
 * builds APIResponse.Metadata only after endObject, so a malformed body throws before any result
 * exists. toJson mirrors the three keys in a fixed order.
 */
package com.garlano.mytuner.dataprovider.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class APIResponse_MetadataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<APIResponse.Metadata>() {
    /**
     * This index order is what the branches 0, 1 and 2 in fromJson expect.
     */
    val options: JsonReader.Options = JsonReader.Options.of("radios_metadata", "error_code", "error_message")
    /**
     * The type is nullable because a null list is accepted and stored as it is.
     */
    val radiosMetadataAdapter: JsonAdapter<List<APIResponse.RadioMetadata>?> =
        moshi.adapter(Types.newParameterizedType(MutableList::class.java, APIResponse.RadioMetadata::class.java),
                emptySet(), "radiosMetadata")
    val errorCodeAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
            "errorCode")
    val errorMessageAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "errorMessage")

    override fun toString(): String {
        return "GeneratedJsonAdapter(APIResponse.Metadata)"
    }

    override fun fromJson(reader: JsonReader): APIResponse.Metadata {
        // radiosMetadataSet separates an explicit null, which is stored, from a missing key, which
        // keeps the default.
        var radiosMetadataSet = false
        var radiosMetadata: List<APIResponse.RadioMetadata>? = null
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
                    radiosMetadata = radiosMetadataAdapter.fromJson(reader)
                    radiosMetadataSet = true
                }
                // "error_code": null throws via Util.unexpectedNull instead of falling back to a
                // default.
                1 -> errorCode = errorCodeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("errorCode",
                        "error_code", reader)
                2 -> errorMessage = errorMessageAdapter.fromJson(reader) ?: throw Util.unexpectedNull("errorMessage",
                        "error_message", reader)
            }
        }
        reader.endObject()
        val result = APIResponse.Metadata()
        // For example, {"error_code":0} keeps the default list and error message and sets
        // errorCode to 0.
        if (radiosMetadataSet) result.radiosMetadata = radiosMetadata
        result.errorCode = errorCode ?: result.errorCode
        result.errorMessage = errorMessage ?: result.errorMessage
        return result
    }

    /**
     * A null root throws, while a null list inside the value is handed to the list adapter as it
     * is.
     */
    override fun toJson(writer: JsonWriter, value: APIResponse.Metadata?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("radios_metadata")
        radiosMetadataAdapter.toJson(writer, value.radiosMetadata)
        writer.name("error_code")
        errorCodeAdapter.toJson(writer, value.errorCode)
        writer.name("error_message")
        errorMessageAdapter.toJson(writer, value.errorMessage)
        writer.endObject()
    }
}
