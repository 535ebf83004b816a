/*
 * Builds a stream of track metadata for one radio station. It polls the server every 15 seconds
 * and turns each result into a MetadataResponse, dropping repeats. When the server reports that it
 * has no metadata for the station, polling stops and the stream switches to ICY metadata read from
 * the player's stream URL. Server errors are retried with a delay. Any error that gets past the
 * retries, or comes from the ICY stream, is replaced by a single empty response tagged
 * MASTER_ERROR, and the stream then completes.
 */
package com.garlano.ituner.media.service2.dependencies.metadata;

import com.garlano.ituner.media.player.LocalRemotePlayer;
import com.garlano.ituner.utils.Utils;
import com.garlano.mytuner.dataprovider.api.APIResponse;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class RxMasterMetadataObservable {

   /**
    * Delay between server polls; also used as the wait before each retry after an error.
    */
   private static final long SERVER_METADATA_REPEAT_SECONDS = 15;
   /**
    * Number of server errors that are retried before the error is passed downstream.
    */
   private static final int SERVER_FAILED_RETRIES = 2;

   public static Observable<MetadataResponse> observeMetadata(LocalRemotePlayer player,
                                                              long radioId,
                                                              String streamUrl, String language, String country) {

      // repeatWhen resubscribes to the server request 15 seconds after each completion, so polling
      // has no end of its own. Only the takeWhile below, or an error, ends it.
      Observable<RxServerMetadataResult> serverMetadataObservable = RxServerMetadataObservable
              .getObservable(radioId, language, country)
              .repeatWhen(attempts -> attempts.delay(SERVER_METADATA_REPEAT_SECONDS, TimeUnit.SECONDS));

      // Poll the server until it reports that no metadata is available, then fall back to ICY metadata
      Observable<MetadataResponse> serverMetadataAvailableObservable = serverMetadataObservable.takeWhile(serverMetadataResult -> {
                 // A null payload keeps polling going and is mapped to an empty response. The
                 // first result flagged noMetadataAvailable is not emitted; it completes this
                 // stream so that concat can move on.
                 APIResponse.RadioMetadata data = serverMetadataResult.getApiMetadata();
                 return data == null || !data.getNoMetadataAvailable();
              })
              .map(serverMetadataResult -> parseApiMetadata(serverMetadataResult, streamUrl))
              .distinctUntilChanged()
              .retryWhen(attempts -> retryAttemptsWithDelay(attempts, SERVER_METADATA_REPEAT_SECONDS, SERVER_FAILED_RETRIES));

      Observable<MetadataResponse> icyMetadataObservable = RxIcyMetadataObservable.getObservable(player, streamUrl);
      // concat subscribes to the ICY observable only after the server stream completes, so the two
      // sources never emit at the same time.
      return Observable.concat(serverMetadataAvailableObservable, icyMetadataObservable)
              .onErrorReturnItem(MetadataResponse.emptyResponse(streamUrl, Utils.getCurrentDate(), "MASTER_ERROR"));
   }

   private static MetadataResponse parseApiMetadata(RxServerMetadataResult rxApiMetadataResult,
                                                    String url) {
      APIResponse.RadioMetadata metadata = rxApiMetadataResult.getApiMetadata();
      // A null payload yields an empty response that keeps the request date, so
      // distinctUntilChanged can still tell it apart from other empty results.
      if(metadata == null) {
         return MetadataResponse.emptyResponse(url, rxApiMetadataResult.getRequestDate(), "MASTER_API_NULL");

      } else {
         return new MetadataResponse(
                 metadata.getArtistName(),
                 metadata.getTrackName(),
                 metadata.getArtworkUrlLarge(),
                 metadata.getMetadata(),
                 metadata.getItunesSongId(),
                 metadata.getPreviewUrl(),
                 url,
                 rxApiMetadataResult.getRequestDate(),
                 "MASTER_API_PARSE");
      }
   }

   // Retries up to retriesCount times, waiting delaySeconds before each retry; the next error goes on
   private static Observable<?> retryAttemptsWithDelay(Observable<Throwable> errors, long delaySeconds, int retriesCount) {
      // range gives indices 0..retriesCount. With retriesCount 2, errors 1 and 2 get indices 0 and
      // 1 and wait on a timer before resubscribing. Error 3 gets index 2 and is re-emitted as an
      // error. The count covers the whole subscription, because successful polls do not reset it.
      Observable<Integer> retries = Observable.range(0, retriesCount + 1);
      // Math.max keeps the timer from getting a negative delay.
      return errors.zipWith(retries, (error, index) -> index < retriesCount ? Observable
                      .timer(Math.max(delaySeconds, 0), TimeUnit.SECONDS, Schedulers.computation()) : Observable.<Long>error(error))
              .flatMap(timer -> timer);
   }

}
