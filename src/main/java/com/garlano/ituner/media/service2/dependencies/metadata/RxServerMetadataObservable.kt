/*
 * Wraps one blocking now-playing request to the content server in an Observable. The Observable
 * emits a single RxServerMetadataResult and completes, or it errors if the call throws.
 */
package com.garlano.ituner.media.service2.dependencies.metadata

import com.garlano.ituner.MyApplication
import com.garlano.ituner.utils.Utils
import com.garlano.mytuner.dataprovider.api.APIClient
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

object RxServerMetadataObservable {

    /** Asks the content server once, on the io scheduler, what the radio plays now. */
    @JvmStatic
    fun getObservable(radioId: Long, language: String?, country: String?): Observable<RxServerMetadataResult> =
        Observable.fromCallable {
            val app = MyApplication.instance
            // Taken before the request, so it records when the server was asked, not when it
            // answered.
            val date = Utils.getCurrentDate()
            val answer = APIClient.from(app).radiosMetadata(APIClient.appCodename(app), radioId, language, country)
            // The answer may hold other radios; only this radio's entry is kept, or null if it is
            // missing.
            RxServerMetadataResult(answer.radiosMetadata?.firstOrNull { it.radioId == radioId }, date)
        }.subscribeOn(Schedulers.io())
}
