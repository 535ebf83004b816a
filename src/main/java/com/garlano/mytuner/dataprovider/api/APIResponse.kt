package com.garlano.mytuner.dataprovider.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * What the API answers. The classes marked generateAdapter are read and written by the
 * APIResponse_*JsonAdapter classes beside this file; the others by Moshi's Kotlin adapter.
 * Every answer may carry error_code (0: none) and error_message.
 */
object APIResponse {

    open class Status {
        @Json(name = "error_code") var errorCode: Int = 0
        @Json(name = "error_message") var errorMessage: String = ""
    }

    @JsonClass(generateAdapter = true)
    class Home {
        var tabs: List<HomeTab> = emptyList()
        var errorCode: Int = 0
        var errorMessage: String = ""
    }

    @JsonClass(generateAdapter = true)
    class HomeTab {
        var key: String = ""
        var name: String = ""
        var tabItems: List<HomeTabItem> = emptyList()
    }

    /** One entry of a home tab: a radio by id, or a podcast. */
    @JsonClass(generateAdapter = true)
    class HomeTabItem {
        var radioId: Long? = null
        var podcast: APIPodcast? = null
    }

    class APIPodcast(
        val id: Long = 0,
        val name: String = "",
        @Json(name = "artist_name") val artistName: String? = null,
        @Json(name = "artwork_url") val artworkUrl: String? = null,
    )

    class APIPodcastInfo(
        val id: Long = 0,
        val name: String = "",
        @Json(name = "artist_name") val artistName: String? = null,
        @Json(name = "artwork_url") val artworkUrl: String? = null,
        val description: String? = null,
    )

    class APIPodcastEpisode(
        val id: Long = 0,
        val title: String = "",
        val description: String? = null,
        val url: String = "",
        val duration: Long = 0,
        @Json(name = "publish_date") val publishDate: String? = null,
    )

    @JsonClass(generateAdapter = true)
    class PodcastInfo {
        var podcast: APIPodcastInfo? = null
        var errorCode: Int = 0
        var errorMessage: String = ""
    }

    @JsonClass(generateAdapter = true)
    class PodcastEpisodes {
        var episodes: List<APIPodcastEpisode>? = null
        var errorCode: Int = 0
        var errorMessage: String = ""
    }

    @JsonClass(generateAdapter = true)
    class PodcastTops {
        var podcasts: List<APIPodcast>? = null
        var errorCode: Int = 0
        var errorMessage: String = ""
    }

    @JsonClass(generateAdapter = true)
    class Metadata {
        var radiosMetadata: List<RadioMetadata>? = null
        var errorCode: Int = 0
        var errorMessage: String = ""
    }

    /** Now-playing data of one radio. */
    class RadioMetadata(
        @Json(name = "radio_id") val radioId: Long = 0,
        @Json(name = "no_metadata_available") val noMetadataAvailable: Boolean = true,
        @Json(name = "artist_name") val artistName: String? = null,
        @Json(name = "track_name") val trackName: String? = null,
        @Json(name = "artwork_url_large") val artworkUrlLarge: String? = null,
        val metadata: String? = null,
        @Json(name = "itunes_song_id") val itunesSongId: Long? = null,
        @Json(name = "preview_url") val previewUrl: String? = null,
    )

    class RegisterDevice(@Json(name = "device_token") val deviceToken: String = "") : Status()

    /**
     * The content. Lists are null when nothing changed since the time the request gave;
     * defaultCountry is the code of the country shown when neither the user nor the locale picks one.
     */
    class Sync(
        @Json(name = "server_timestamp") val serverTimestamp: Long = 0,
        @Json(name = "default_country") val defaultCountry: String? = null,
        val countries: List<APICountry>? = null,
        val regions: List<APIRegion>? = null,
        val cities: List<APICity>? = null,
        val genres: List<APIGenre>? = null,
        val radios: List<APIRadio>? = null,
    ) : Status()

    class APICountry(val id: Long, val name: String, val code: String, val flag: String? = null)

    class APIRegion(val id: Long, val country: Long, val name: String)

    class APICity(val id: Long, val region: Long, val name: String, val latitude: Double, val longitude: Double)

    class APIGenre(val id: Long, val name: String)

    class APIRadio(
        val id: Long,
        val name: String,
        val image: String? = null,
        val country: Long,
        val region: Long = 0,
        val city: Long = 0,
        val genres: List<Long> = emptyList(),
        val streams: List<String> = emptyList(),
        val unavailable: Boolean = false,
        val rank: Int = 0,
    )

    /** Radios by id and podcasts, best match first; searchUuid names the search in its feedback. */
    class Search(
        @Json(name = "search_uuid") val searchUuid: String = "",
        val radios: List<Long> = emptyList(),
        val podcasts: List<APIPodcast> = emptyList(),
    ) : Status()

    // the world's top radios
    class WorldTops(val radios: List<Long> = emptyList()) : Status()
}
