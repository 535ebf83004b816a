/*
 * Request bodies for the API, written as data classes whose properties Gson serializes to JSON
 * under the snake_case keys given by each @SerializedName. The JSON key comes from the annotation,
 * not the Kotlin name, so renaming a property leaves the wire format unchanged. The classes share
 * no state and need no call order.
 */
package com.garlano.mytuner.dataprovider.api

import com.google.gson.annotations.SerializedName

object APIBody {

    /**
     * Serial number, locale and country code are nullable; with Gson's default settings a null
     * property is left out of the JSON rather than written as null.
     */
    data class RegisterDeviceBody(
            @SerializedName("serial_number") val serialNumber: String?,
            @SerializedName("device_type") val deviceType: String,
            @SerializedName("os_version") val osVersion: String,
            @SerializedName("locale")
            val locale: String?,
            @SerializedName("hardware_model") val hwModel: String,
            @SerializedName("screen_width") val screenWidth: Int,
            @SerializedName("screen_height") val screenHeight: Int,
            @SerializedName("country_code") val countryCode: String?,
            @SerializedName("app_codename") val appCodename: String,
            @SerializedName("app_version") val appVersion: String
    )

    /**
     * Every property is non-nullable, so Kotlin requires each value when the body is built.
     */
    data class HomeBody(
            @SerializedName("app_codename") val appCodename: String,
            @SerializedName("country_code") val countryCode: String,
            @SerializedName("locale") val locale: String,
            @SerializedName("user_token") val userToken: String,
            @SerializedName("device_token") val deviceToken: String,
            @SerializedName("top_type")
            val topType: String
    )

    data class SearchBody(
            @SerializedName("app_codename")
            val appCodename: String,
            @SerializedName("search_terms")
            val searchTerms: String,
            @SerializedName("country_code")
            val countryCode: String,
            @SerializedName("locale")
            val locale: String,
            @SerializedName("device_token")
            val deviceToken: String,
            @SerializedName("user_token")
            val userToken: String
    )

    /**
     * The Kotlin names differ from the keys here: clickedPosition is sent as clicked_result_number
     * and objectId as clicked_object_id.
     */
    data class SearchFeedbackBody(
            @SerializedName("app_codename")
            val appCodename: String,
            @SerializedName("search_uuid")
            val searchUuid: String,
            @SerializedName("clicked_result_number")
            val clickedPosition: Int,
            @SerializedName("clicked_object_type")
            val clickedObjectType: String,
            @SerializedName("clicked_object_id")
            val objectId: Long
    )

    /**
     * pushToken defaults to an empty string, so callers can pass only the nullable
     * firebasePushToken.
     */
    data class RegisterPushTokenBody(
            @SerializedName("app_codename") val appCodename: String,
            @SerializedName("device_token") val deviceToken: String,
            @SerializedName("push_token") val pushToken: String = "",
            @SerializedName("firebase_push_token") val firebasePushToken: String?
    )

    /**
     * Each stats list holds string-keyed maps whose Any values Gson serializes by their runtime
     * type. A null list is omitted under Gson's defaults, while an empty list is written as [].
     */
    data class SyncStatsBody(
            @SerializedName("app_codename") val appCodename: String,
            @SerializedName("app_version") val appVersion: String,
            @SerializedName("device_token") val deviceToken: String,
            @SerializedName("user_token") val userToken: String?,
            @SerializedName("plays") val playbackStats: List<HashMap<String, Any>>?,
            @SerializedName("songs") val songStats: List<HashMap<String, Any>>?,
            @SerializedName("app_usage") val usageStats: List<HashMap<String, Any>>?,
            @SerializedName("podcasts") val podcastStats: List<HashMap<String, Any>>?,
            @SerializedName("volume_changes") val volumeChangeStats: List<HashMap<String, Any>>?
    )
}
