package com.garlano.ituner.repositories.model

/** A region as the regions list shows it. */
data class RegionData(val id: Long, val name: String)
