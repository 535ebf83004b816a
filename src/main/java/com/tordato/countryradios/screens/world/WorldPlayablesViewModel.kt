/*
 * Fetches the API's ranked list of top radio ids on the IO dispatcher, resolves them to stored
 * Radio rows through the repository, and publishes the result through listItems. An IOException is
 * logged and publishes an empty list. The value is set after withContext returns, so loadItems
 * must be called from a coroutine on the main thread.
 */
package com.tordato.countryradios.screens.world

import androidx.lifecycle.ViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.garlano.ituner.MyApplication
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.garlano.mytuner.dataprovider.api.APIClient
import com.garlano.mytuner.dataprovider.db.objects.Radio
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.io.IOException

/** The world's top radios, as the content API ranks them, of those stored here. */
class WorldPlayablesViewModel : ViewModel() {

    private val mutableListItems = MutableLiveData<List<Radio>>()
    val listItems: LiveData<List<Radio>> get() = mutableListItems

    suspend fun loadItems() {
        val app = MyApplication.instance
        mutableListItems.value = withContext(Dispatchers.IO) {
            try {
                val ids = APIClient.from(app).worldTops(APIClient.appCodename(app)).radios
                val radios = CountryContentRepository(GetLastLocationAny).getStationsWithIds(ids)
                // Mapping over ids keeps the API's rank order and drops ids with no stored radio;
                // for ids [5, 9, 2] where 9 is missing, the list is radio 5 then radio 2.
                ids.mapNotNull { radios[it] }
            } catch (e: IOException) {
                Timber.w(e, "world tops")
                emptyList()
            }
        }
    }
}
