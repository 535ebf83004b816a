package com.garlano.ituner.repositories.hometabs

import com.garlano.mytuner.dataprovider.api.APIClient
import com.garlano.mytuner.dataprovider.api.APIResponse
import com.garlano.mytuner.dataprovider.api.ApiSyncHelper
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.db.objects.SettingsStore

/** One entry of a home tab. */
sealed class HomeTabPlayableInfo {
    class RadioData(val radioId: Long) : HomeTabPlayableInfo()
    class PodcastData(val podcast: APIResponse.APIPodcast) : HomeTabPlayableInfo()
}

/** A home tab: its type (key), title and entries in the API's order. */
class HomeTabInfo(val key: String, val name: String, val items: List<HomeTabPlayableInfo>) {
    val isDiscover: Boolean get() = key == "DISCOVER"
}

/** The home tabs of the last sync, in the API's order. */
class HomeTabsRepository(private val session: DaoSession) {

    fun getTabs(): List<HomeTabInfo> {
        val json = SettingsStore.getString(session, ApiSyncHelper.KEY_HOME) ?: return emptyList()
        return APIClient.moshi.adapter(APIResponse.Home::class.java).fromJson(json)!!.tabs.map { tab ->
            HomeTabInfo(tab.key, tab.name, tab.tabItems.mapNotNull { item ->
                item.radioId?.let { HomeTabPlayableInfo.RadioData(it) } ?: item.podcast?.let { HomeTabPlayableInfo.PodcastData(it) }
            })
        }
    }

    fun getTabWithType(type: String): HomeTabInfo? = getTabs().firstOrNull { it.key == type }

    fun getTabWithPredicate(predicate: (HomeTabInfo) -> Boolean): HomeTabInfo? = getTabs().firstOrNull(predicate)
}
