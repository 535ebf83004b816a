package com.garlano.ituner.repositories

import android.location.Location
import com.garlano.ituner.MyApplication
import com.garlano.ituner.repositories.model.RegionData
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.garlano.mytuner.dataprovider.db.greendao.RadioDao.Properties
import com.garlano.mytuner.dataprovider.db.greendao.RegionDao
import com.garlano.mytuner.dataprovider.db.objects.Country
import com.garlano.mytuner.dataprovider.db.objects.Genre
import com.garlano.mytuner.dataprovider.db.objects.Radio

/**
 * The stored radios, regions, countries and genres. "The country" is the one the app shows
 * (Country.getCurrent); lists are by rank unless a location sorts them by distance.
 */
class CountryContentRepository(private val getLastLocation: GetLastLocationAny) {

    private val app get() = MyApplication.instance
    private val session get() = app.daoSession
    private val countryId get() = Country.getCurrent(app, session)?.id ?: 0L

    fun getStationsWithIds(ids: List<Long>): MutableMap<Long, Radio> = ids.distinct().chunked(500).flatMap {
        session.radioDao.queryBuilder().where(Properties.Id.`in`(it)).list()
    }.associateByTo(HashMap()) { it.id }

    /** The country's available stations, the best ranked first. */
    fun getTopStations(limit: Int): List<Radio> = session.radioDao.queryBuilder()
        .where(Properties.Country.eq(countryId), Properties.StatusUnavailable.eq(false))
        .orderDesc(Properties.Rank).limit(limit).list()

    /** The best ranked station whose name holds the query, the country's first. */
    fun searchLocalStation(query: String): Radio? = session.radioDao.queryBuilder()
        .where(Properties.Title.like("%${query.trim()}%")).orderDesc(Properties.Rank).list()
        .sortedBy { it.country != countryId }.firstOrNull()

    fun getRegions(): List<RegionData> = session.regionDao.queryBuilder()
        .where(RegionDao.Properties.Country.eq(countryId)).orderAsc(RegionDao.Properties.Name).list()
        .map { RegionData(it.id, it.name) }

    fun getStationsInRegion(regionId: Long): List<Radio> =
        session.radioDao.queryBuilder().where(Properties.Region.eq(regionId)).orderDesc(Properties.Rank).list()

    fun getCountries(): List<Country> = Country.getAll(session)

    fun getGenres(): List<Genre> = session.genreDao.loadAll().sortedBy { it.name }

    /** Stations of a country and/or genre (null: any), the nearest first when the location is known. */
    fun getStations(countryId: Long?, genreId: Long?): List<Radio> {
        val query = session.radioDao.queryBuilder().orderDesc(Properties.Rank)
        countryId?.let { query.where(Properties.Country.eq(it)) }
        genreId?.let { query.where(Properties.Genres.like("%,$it,%")) }
        return byDistance(query.list())
    }

    /** The country's stations, the nearest first; by rank without a location. */
    fun getNearbyStations(limit: Int): List<Radio> =
        byDistance(session.radioDao.queryBuilder().where(Properties.Country.eq(countryId)).orderDesc(Properties.Rank).list()).take(limit)

    private fun byDistance(radios: List<Radio>): List<Radio> {
        val here = getLastLocation() ?: return radios
        val cities = session.cityDao.loadAll().associateBy { it.id }
        return radios.sortedBy { radio ->
            cities[radio.city]?.let { city ->
                FloatArray(1).also { Location.distanceBetween(here.latitude, here.longitude, city.latitude, city.longitude, it) }[0]
            } ?: Float.MAX_VALUE
        }
    }
}
