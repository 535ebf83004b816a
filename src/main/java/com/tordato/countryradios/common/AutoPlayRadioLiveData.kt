package com.tordato.countryradios.common

import androidx.lifecycle.LiveData
import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.repositories.UserContentRepository
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.garlano.mytuner.dataprovider.db.objects.Radio

/**
 * The radio the players start when nothing is loaded: the last one played, else the country's
 * top station. Read again whenever it gets an observer, so that it follows the stored content.
 */
class AutoPlayRadioLiveData : LiveData<Radio?>() {

    init {
        value = load()
    }

    override fun onActive() {
        value = load()
    }

    private fun load(): Radio? = UserContentRepository().getRecents().firstNotNullOfOrNull { it as? Radio }
        ?: CountryContentRepository(GetLastLocationAny).getTopStations(1).firstOrNull()
}
