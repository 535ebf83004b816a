package com.tordato.countryradios.screens.search

import com.garlano.mytuner.dataprovider.db.objects.UserSelectable

/** What the search screens are asked to do from their lists. */
sealed class SearchUiActions {
    /** All results of one type: 1 stations, 2 podcasts. */
    class ShowMoreResults(val contentType: Int) : SearchUiActions()

    /** A result was tapped: a station plays, a podcast opens. */
    class SelectedListItem(val item: UserSelectable) : SearchUiActions()
}
