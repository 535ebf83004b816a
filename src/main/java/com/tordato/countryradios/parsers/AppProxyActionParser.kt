package com.tordato.countryradios.parsers

import android.net.Uri
import com.tordato.countryradios.parsers.model.AppProxyAction

/**
 * Reads the app's links: countryradios://radio/ID (?favorite=true also adds it to the
 * favourites), countryradios://podcasts/ID (0: the podcasts list), countryradios://tab/KEY,
 * countryradios://stations and countryradios://pro. Null for any other link.
 */
object AppProxyActionParser {

    fun parse(uri: Uri?): AppProxyAction? {
        if (uri?.scheme != "countryradios") return null
        val id = uri.pathSegments.firstOrNull()
        val addFavorite = uri.getBooleanQueryParameter("favorite", false)
        return when (uri.host) {
            "radio" -> id?.toLongOrNull()?.let { AppProxyAction.PlayRadio(it, addFavorite) }
            "podcasts" -> id?.toLongOrNull()?.let { if (it == 0L) AppProxyAction.MenuPodcasts else AppProxyAction.ShowPodcastEpisodes(it, addFavorite) }
            "tab" -> id?.let { AppProxyAction.OpenHomeTab(it) }
            "stations" -> AppProxyAction.MenuStationsOrLocals
            "pro" -> AppProxyAction.PresentBuyPro
            else -> null
        }
    }
}
