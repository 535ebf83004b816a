package com.garlano.mytunerlib.service.startup.prefs

/** Builds the country storage key: `"$country_$country"`. */
class PrimaryKeyBuilder(private val owner: PrefsStore) : () -> String {
    /**
     * Country repeats on both sides, so "pt" gives "pt_pt".
     */
    override fun invoke(): String = "${owner.country}_${owner.country}"
}
