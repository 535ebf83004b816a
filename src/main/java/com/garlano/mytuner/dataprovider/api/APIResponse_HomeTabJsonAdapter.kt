/*
 * Maps one home tab between JSON with "key", "name" and "list" and APIResponse.HomeTab, where
 * "list" holds the tab's entries decoded by the HomeTabItem list adapter. fromJson collects values
 * in locals, rejects JSON nulls for all three keys, and then fills only the fields whose keys
 * appeared. toJson writes the three keys back under their JSON names.
 */
package com.garlano.mytuner.dataprovider.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class APIResponse_HomeTabJsonAdapter(
    moshi: Moshi
) : JsonAdapter<APIResponse.HomeTab>() {
    val options: JsonReader.Options = JsonReader.Options.of("key", "name", "list")
    /**
     * One string adapter serves both the "key" and the "name" values.
     */
    val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "key")
    val tabItemsAdapter: JsonAdapter<List<APIResponse.HomeTabItem>> =
        moshi.adapter(Types.newParameterizedType(MutableList::class.java, APIResponse.HomeTabItem::class.java),
                emptySet(), "tabItems")

    override fun toString(): String {
        return "GeneratedJsonAdapter(APIResponse.HomeTab)"
    }

    override fun fromJson(reader: JsonReader): APIResponse.HomeTab {
        reader.beginObject()
        var key: String? = null
        var name: String? = null
        var tabItems: List<APIResponse.HomeTabItem>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> key = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("key", "key", reader)
                1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                // The JSON key "list" feeds the tabItems property, so the null error names both of
                // them.
                2 -> tabItems = tabItemsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tabItems", "list", reader)
            }
        }
        reader.endObject()
        val result = APIResponse.HomeTab()
        // An absent key leaves the HomeTab constructor's value in place; for example, {"key":"a"}
        // sets only key.
        result.key = key ?: result.key
        result.name = name ?: result.name
        result.tabItems = tabItems ?: result.tabItems
        return result
    }

    override fun toJson(writer: JsonWriter, value: APIResponse.HomeTab?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Output order is always key, name, list, whatever order the input used.
        writer.beginObject()
        writer.name("key")
        stringAdapter.toJson(writer, value.key)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("list")
        tabItemsAdapter.toJson(writer, value.tabItems)
        writer.endObject()
    }
}
