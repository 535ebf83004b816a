/*
 * Models the actions the app can be told to perform: play a radio, show podcast episodes, open a
 * home tab, present a purchase screen or open a menu. Because the interface is sealed, a `when`
 * over it can cover every case without an else branch.
 */
package com.tordato.countryradios.parsers.model

sealed interface AppProxyAction {
    data class PlayRadio(
        val eitherRadioID: Long?,
        val eitherWebsiteSlug: String?,
        val addFavorite: Boolean,
    ) : AppProxyAction {
        /**
         * Builds an ID-only action with the slug set to null, so a slug-based action must go
         * through the primary constructor.
         */
        constructor(eitherRadioID: Long, addFavorite: Boolean) : this(
            eitherRadioID = eitherRadioID,
            eitherWebsiteSlug = null,
            addFavorite = addFavorite
        )
    }
    data class ShowPodcastEpisodes(
        val eitherPodcastID: Long?,
        val eitherWebsiteSlug: String?,
        val addFavorite: Boolean,
    ) : AppProxyAction {
        /**
         * Same pattern as PlayRadio: the podcast ID is required here and the slug is always null.
         */
        constructor(eitherPodcastID: Long, addFavorite: Boolean) : this(
            eitherPodcastID = eitherPodcastID,
            eitherWebsiteSlug = null,
            addFavorite = addFavorite
        )
    }
    data class OpenHomeTab(val tabKey: String?) : AppProxyAction
    object PresentBuyPro : AppProxyAction
    object MenuPodcasts : AppProxyAction
    object MenuStationsOrLocals : AppProxyAction
}
