/*
 * Sealed kinds of recent content; the radio case carries a numeric id.
 */
package com.tordato.countryradios.notifications.recentcontent

sealed class RecentContentType {
    data class Radio(val radioId: Long) : RecentContentType()


}
