package com.garlano.ituner.repositories

import com.garlano.ituner.MyApplication
import com.garlano.mytuner.dataprovider.api.APIClient
import com.garlano.mytuner.dataprovider.db.objects.Country
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode

/**
 * Podcasts: the ones kept locally (favourites, recents) and those the API gives. The API calls
 * block and throw IOException when they fail: run them off the main thread.
 */
object PodcastsRepository {

    private val app get() = MyApplication.instance
    private val api get() = APIClient.from(app)
    private val appCodename get() = APIClient.appCodename(app)

    fun getLocalPodcast(podcastId: Long): Podcast? = app.daoSession.podcastDao.load(podcastId)

    fun savePodcast(podcast: Podcast) {
        app.daoSession.podcastDao.insertOrReplace(podcast)
    }

    /** The podcast with its description. */
    fun getPodcastInfo(podcastId: Long): Podcast? = api.podcastInfo(appCodename, podcastId).podcast?.let {
        Podcast(it.id, it.name, it.description, it.artistName, it.artworkUrl)
    }

    /** The podcast's episodes; null when the API answers none (an unknown podcast). */
    fun getEpisodes(podcastId: Long): List<PodcastEpisode>? = api.podcastEpisodes(appCodename, podcastId).episodes?.map {
        PodcastEpisode(it.id, podcastId, it.title, it.description, it.url, it.duration, it.publishDate)
    }

    /** The country's top podcasts. */
    fun getTopPodcasts(): List<Podcast> =
        api.podcastTops(appCodename, Country.getCurrent(app, app.daoSession)?.code.orEmpty()).podcasts.orEmpty().map {
            Podcast(it.id, it.name, null, it.artistName, it.artworkUrl)
        }
}
