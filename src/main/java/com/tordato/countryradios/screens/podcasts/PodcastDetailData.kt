package com.tordato.countryradios.screens.podcasts

import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode

/** What the detail screen loads: the podcast's episodes and its description. */
data class PodcastDetailData(val episodes: List<PodcastEpisode>?, val description: String?)
