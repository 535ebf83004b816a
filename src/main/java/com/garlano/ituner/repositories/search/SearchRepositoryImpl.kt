package com.garlano.ituner.repositories.search

import com.garlano.ituner.MyApplication
import com.garlano.mytuner.dataprovider.api.APIBody
import com.garlano.mytuner.dataprovider.api.APIClient
import com.garlano.mytuner.dataprovider.api.ApiSyncHelper
import com.garlano.mytuner.dataprovider.db.objects.Country
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.SettingsStore
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import java.util.Locale

/** A search's results, best first; searchUuid names the search in its feedback. */
class SearchResult(val searchUuid: String, val radios: List<Radio>, val podcasts: List<Podcast>)

/**
 * Search through the API: radios come back as ids of stored radios, podcasts whole. The calls
 * block and throw IOException when they fail: run them off the main thread.
 */
object SearchRepositoryImpl {

    private val app get() = MyApplication.instance
    private val token get() = SettingsStore.getString(app.daoSession, ApiSyncHelper.KEY_DEVICE_TOKEN).orEmpty()

    fun search(query: String): SearchResult {
        val session = app.daoSession
        val answer = APIClient.from(app).search(
            APIBody.SearchBody(APIClient.appCodename(app), query, Country.getCurrent(app, session)?.code.orEmpty(),
                Locale.getDefault().toString(), token, "")
        )
        val radios = answer.radios.mapNotNull { Radio.get(session, it) }
        return SearchResult(answer.searchUuid, radios, answer.podcasts.map { Podcast(it.id, it.name, null, it.artistName, it.artworkUrl) })
    }

    /** Tells the API which result (0-based position) of a search the user picked. */
    fun sendFeedback(searchUuid: String, position: Int, selected: UserSelectable) {
        APIClient.from(app).searchFeedback(
            APIBody.SearchFeedbackBody(APIClient.appCodename(app), searchUuid, position,
                if (selected is Podcast) "podcast" else "radio", selected.objectId)
        )
    }
}
