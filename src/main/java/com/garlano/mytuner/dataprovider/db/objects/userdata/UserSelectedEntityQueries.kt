/*
 * Reads and writes the per-content user rows behind favourites and recents through the greenDAO
 * session. Each write goes through findOrCreate, which looks up the row by type ordinal and object
 * id or builds a fresh one, then saves it with insertOrReplace. This lets one row carry both a
 * content's favourite state and its last-played time. Reads filter by the favourite flag or a
 * positive lastPlayed, narrow by the wanted types and sort. They then attach the stored radio or
 * podcast and drop rows whose content is gone.
 */
package com.garlano.mytuner.dataprovider.db.objects.userdata

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.db.greendao.UserSelectedEntityDao.Properties
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable

/** Favourites and recents of radios and podcasts, kept in the user-selected table. */
object UserSelectedEntityQueries {

    /**
     * unique() expects at most one row per type and object id; the writes keep that by reusing the
     * found row.
     */
    private fun find(session: DaoSession, selectable: UserSelectable): UserSelectedEntity? =
        session.userSelectedEntityDao.queryBuilder().where(
            Properties.Type.eq(UserSelectedEntity.typeOf(selectable).ordinal),
            Properties.ObjectId.eq(selectable.objectId)
        ).unique()

    private fun findOrCreate(session: DaoSession, selectable: UserSelectable): UserSelectedEntity {
        // A podcast is kept locally so that favourites and recents show it without the network
        if (selectable is Podcast) session.podcastDao.insertOrReplace(selectable)
        // A new row has a null id, so insertOrReplace adds it; a found row keeps its id and is
        // overwritten.
        return find(session, selectable) ?: UserSelectedEntity(UserSelectedEntity.typeOf(selectable), selectable)
    }

    /** Fills in each entry's radio or podcast, dropping those no longer stored. */
    private fun withSelectables(session: DaoSession, entities: List<UserSelectedEntity>): List<UserSelectedEntity> =
        entities.filter { entity ->
            entity.selectable = when (entity.mediaType) {
                UserSelectedEntity.MediaType.RADIO -> session.radioDao.load(entity.objectId)
                UserSelectedEntity.MediaType.PODCAST -> session.podcastDao.load(entity.objectId)
            }
            // Rows whose radio or podcast no longer loads are left out of the result but stay in
            // the table.
            entity.selectable != null
        }

    private fun ofTypes(types: List<UserSelectedEntity.MediaType>) = Properties.Type.`in`(types.map { it.ordinal })

    fun isFavorite(session: DaoSession, selectable: UserSelectable?): Boolean =
        selectable != null && find(session, selectable)?.isFavorite == true

    /** Favourites in the user's order. */
    fun getAllFavorites(session: DaoSession, types: List<UserSelectedEntity.MediaType>): List<UserSelectedEntity> =
        withSelectables(session, session.userSelectedEntityDao.queryBuilder()
            .where(Properties.Favorite.eq(true), ofTypes(types)).orderAsc(Properties.FavoriteOrder).list())

    /** Played content, the last played first. */
    fun getAllRecent(session: DaoSession, types: List<UserSelectedEntity.MediaType>): List<UserSelectedEntity> =
        withSelectables(session, session.userSelectedEntityDao.queryBuilder()
            .where(Properties.LastPlayed.gt(0), ofTypes(types)).orderDesc(Properties.LastPlayed).list())

    /** A new favourite goes to the end of the favourites. */
    fun setFavorite(session: DaoSession, selectable: UserSelectable, favorite: Boolean) {
        val entity = findOrCreate(session, selectable)
        if (favorite && !entity.isFavorite) {
            // Takes favourites of every type, so orders rise across radios and podcasts together:
            // with favourites at 0, 1 and 4 the new one gets 5, and with none it gets 0. A row
            // already favourite keeps its place.
            entity.favoriteOrder = (getAllFavorites(session, UserSelectedEntity.MediaType.values().toList())
                .maxOfOrNull { it.favoriteOrder } ?: -1) + 1
        }
        entity.isFavorite = favorite
        session.userSelectedEntityDao.insertOrReplace(entity)
    }

    /** Returns the new state. */
    fun toggleFavorite(session: DaoSession, selectable: UserSelectable): Boolean {
        val favorite = !isFavorite(session, selectable)
        setFavorite(session, selectable, favorite)
        return favorite
    }

    /** Makes the given list the favourites, in its order. */
    fun saveFavorites(session: DaoSession, favorites: List<UserSelectable>) {
        // Unfavourites each stored favourite absent from the list, matching both id and type so a
        // radio and a podcast sharing an id stay apart; those rows remain for recents.
        getAllFavorites(session, UserSelectedEntity.MediaType.values().toList())
            .filter { old -> favorites.none { it.objectId == old.objectId && UserSelectedEntity.typeOf(it) == old.mediaType } }
            .forEach { it.isFavorite = false; session.userSelectedEntityDao.update(it) }
        // Each listed item is saved as a favourite with its list index as order, renumbering 0, 1,
        // 2 whatever orders were stored.
        favorites.forEachIndexed { index, selectable ->
            val entity = findOrCreate(session, selectable)
            entity.isFavorite = true
            entity.favoriteOrder = index
            session.userSelectedEntityDao.insertOrReplace(entity)
        }
    }

    fun setPlayed(session: DaoSession, selectable: UserSelectable, timeMillis: Long) {
        val entity = findOrCreate(session, selectable)
        entity.lastPlayed = timeMillis
        session.userSelectedEntityDao.insertOrReplace(entity)
    }
}
