package com.garlano.ituner.repositories

import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectedEntityQueries

/** The favourites as the reorder screen edits them. */
class FavoritesRepository : UserContentRepository() {

    /** Makes the list the favourites, in its order; those left out stop being favourites. */
    fun saveFavorites(favorites: List<UserSelectable>) {
        UserSelectedEntityQueries.saveFavorites(session, favorites)
        changed()
    }
}
