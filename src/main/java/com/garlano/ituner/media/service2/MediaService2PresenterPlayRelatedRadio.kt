/*
 * Picks one random station that is not flagged unavailable from up to five stations related to the
 * failed one, looked up by its id and country, and plays it; does nothing if none qualifies.
 */
package com.garlano.ituner.media.service2

import com.garlano.ituner.MyApplication
import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.garlano.mytuner.dataprovider.db.objects.Radio

internal suspend fun MediaService2Presenter.playSuggestedRadio(failedRadio: Radio) {
    val related = Radio.getRelated(MyApplication.instance.daoSession, failedRadio.id, failedRadio.country, 5)
    val radio = related.toList().filter {
        !it.isStatusUnavailable
    }.randomOrNull()
    val relatedMediaId = radio?.let {
        MediaServiceMediaId.RadioId(it.objectId)
    }
    relatedMediaId?.let { prepareAndPlay(it, null, null) }
}
