package com.garlano.mytunerlib.service.startup.prefs

/** Builds the language storage key: `"$language_$language"`. */
class SecondaryKeyBuilder(private val owner: PrefsStore) : () -> String {
    /**
     * Language repeats on both sides, so "en" gives "en_en".
     */
    override fun invoke(): String = "${owner.language}_${owner.language}"
}
