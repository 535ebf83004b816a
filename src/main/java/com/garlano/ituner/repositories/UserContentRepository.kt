/*
 * Reads and changes the user's favourites and recents through UserSelectedEntityQueries on the
 * app's DAO session. Each write here, toggleFavorite and addRecent, then broadcasts
 * USER_SELECTED_UPDATE so listeners can reload. Subclasses reuse app, session and changed() for
 * their own writes.
 */
package com.garlano.ituner.repositories

import com.garlano.ituner.MyApplication
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectedEntity
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectedEntityQueries
import com.garlano.mytuner.dataprovider.helpers.EventsHelper

/** The user's favourites and recents; a change is announced with USER_SELECTED_UPDATE. */
open class UserContentRepository {

    /**
     * A getter, so each call uses the current application instance and session.
     */
    protected val app get() = MyApplication.instance
    protected val session get() = app.daoSession
    /**
     * Passing every MediaType means the favourites and recents lists are not filtered by type.
     */
    private val allTypes = UserSelectedEntity.MediaType.values().toList()

    protected fun changed() = EventsHelper.sendEvent(app, USER_SELECTED_UPDATE)

    fun isFavorite(selectable: UserSelectable?): Boolean = UserSelectedEntityQueries.isFavorite(session, selectable)

    /** Returns the new state. */
    fun toggleFavorite(selectable: UserSelectable): Boolean =
        UserSelectedEntityQueries.toggleFavorite(session, selectable).also { changed() }

    fun getFavorites(): List<UserSelectable> = UserSelectedEntityQueries.getAllFavorites(session, allTypes).map { it.selectable }

    /** The last played first. */
    fun getRecents(): List<UserSelectable> = UserSelectedEntityQueries.getAllRecent(session, allTypes).map { it.selectable }

    fun addRecent(selectable: UserSelectable) {
        // The current time in milliseconds is what puts the most recent play first in getRecents.
        UserSelectedEntityQueries.setPlayed(session, selectable, System.currentTimeMillis())
        changed()
    }

    companion object {
        const val USER_SELECTED_UPDATE = "com.garlano.mytuner.events.USER_SELECTED_UPDATE"
    }
}
