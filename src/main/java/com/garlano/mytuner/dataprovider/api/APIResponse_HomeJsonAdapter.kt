/*
 * Reads and writes the home response, whose JSON carries a "tabs" list plus "error_code" and
 * "error_message". fromJson walks the object's keys once and hands each known value to the
 * matching nested adapter held in the fields. Only after the closing brace does it copy what it
 * found onto a new APIResponse.Home, so keys missing from the JSON keep that object's own
 * defaults. A JSON null for any of the three keys is rejected rather than stored, and toJson
 * always emits all three keys in a fixed order using the same adapters.
 */
package com.garlano.mytuner.dataprovider.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class APIResponse_HomeJsonAdapter(
    moshi: Moshi
) : JsonAdapter<APIResponse.Home>() {
    /**
     * The when branches 0, 1 and 2 in fromJson depend on the names being listed in exactly this
     * order.
     */
    val options: JsonReader.Options = JsonReader.Options.of("tabs", "error_code", "error_message")
    val tabsAdapter: JsonAdapter<List<APIResponse.HomeTab>> =
        moshi.adapter(Types.newParameterizedType(MutableList::class.java, APIResponse.HomeTab::class.java),
                emptySet(), "tabs")
    val errorCodeAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
            "errorCode")
    val errorMessageAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "errorMessage")

    override fun toString(): String {
        return "GeneratedJsonAdapter(APIResponse.Home)"
    }

    override fun fromJson(reader: JsonReader): APIResponse.Home {
        reader.beginObject()
        var tabs: List<APIResponse.HomeTab>? = null
        var errorCode: Int? = null
        var errorMessage: String? = null
        // Unknown keys are skipped along with their whole value. A repeated key is read again and
        // the last one wins: "error_code":1 followed by "error_code":2 leaves errorCode at 2.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // A key that is present but holds null throws through Util.unexpectedNull, which
                // names both the Kotlin property and the JSON key.
                0 -> tabs = tabsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tabs", "tabs",
                        reader)
                1 -> errorCode = errorCodeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("errorCode",
                        "error_code", reader)
                2 -> errorMessage = errorMessageAdapter.fromJson(reader) ?: throw Util.unexpectedNull("errorMessage",
                        "error_message", reader)
            }
        }
        reader.endObject()
        // Locals stay null for absent keys, so the elvis keeps the constructor's value instead of
        // overwriting it.
        val result = APIResponse.Home()
        result.tabs = tabs ?: result.tabs
        result.errorCode = errorCode ?: result.errorCode
        result.errorMessage = errorMessage ?: result.errorMessage
        return result
    }

    /**
     * Every key is written even when its value is empty, so the output shape never varies; a null
     * root value throws instead of writing a JSON null.
     */
    override fun toJson(writer: JsonWriter, value: APIResponse.Home?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("tabs")
        tabsAdapter.toJson(writer, value.tabs)
        writer.name("error_code")
        errorCodeAdapter.toJson(writer, value.errorCode)
        writer.name("error_message")
        errorMessageAdapter.toJson(writer, value.errorMessage)
        writer.endObject()
    }
}
