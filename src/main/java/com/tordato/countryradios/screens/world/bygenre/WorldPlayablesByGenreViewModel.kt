package com.tordato.countryradios.screens.world.bygenre

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.garlano.mytuner.dataprovider.db.objects.Genre
import com.garlano.mytuner.dataprovider.db.objects.Radio

/** The genre groups of the world's radios, kept while the main graph is on the back stack. */
class WorldPlayablesByGenreViewModel : ViewModel() {
    val genreGroups = MutableLiveData<List<Pair<Genre, List<Radio>>>>()
}
