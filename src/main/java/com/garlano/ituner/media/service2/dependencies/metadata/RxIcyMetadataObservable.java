/*
 * Turns the metadata strings a player reports into a stream of MetadataResponse values enriched by
 * a song lookup. observeIcyMetadata installs a listener on the player when subscribed and detaches
 * it on dispose; getObservable drops empty and repeated strings and looks each remaining one up on
 * the io scheduler. A lookup failure becomes an empty response tagged "ICY_ERROR", so one bad
 * lookup does not end the stream.
 */
package com.garlano.ituner.media.service2.dependencies.metadata;

import com.garlano.ituner.media.player.LocalRemotePlayer;
import com.garlano.ituner.media.player.listeners.MetadataListener;
import com.garlano.ituner.utils.Utils;
import com.garlano.mytuner.dataprovider.api.apple.AppleSongMetadata;
import com.garlano.mytuner.dataprovider.api.apple.AppleSongsAPI;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;

public class RxIcyMetadataObservable {

    private static final String TAG = "RxIcyMetadataObservable";

    private RxIcyMetadataObservable() {} // USE OBJECT AS STATIC CLASS

    private static Single<AppleSongMetadata> getAppleMetadataFromApi(final String stationName, final String icyMetadata) {
        return Single
                .fromCallable(
                        () -> {
                            AppleSongMetadata songMetadata = AppleSongsAPI.getSongInfo(stationName, icyMetadata);
                            // RxJava 2 rejects a null from fromCallable, so a missing result
                            // becomes EMPTY and still goes through the normal map step instead of
                            // the error fallback.
                            if (songMetadata == null) {
                                songMetadata = AppleSongMetadata.EMPTY;
                            }

                            return songMetadata;
                        }
                );
    }

    private static boolean isNotEmpty(String s) throws Exception {
        return s != null && !s.isEmpty();
    }

    public static Observable<MetadataResponse> getObservable(LocalRemotePlayer player, final String stationName) {
        // subscribeOn puts the listener setup on the main thread, and observeOn moves the lookups
        // to io; with "A", "A", "B" the filter and distinctUntilChanged pass only "A" and "B", and
        // each lookup runs blocking inside flatMap, so responses follow arrival order.
        return observeIcyMetadata(player)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .filter(RxIcyMetadataObservable::isNotEmpty)
                .distinctUntilChanged()
                .flatMap((icyMetadata) -> RxIcyMetadataObservable.getAppleMetadataObservable(icyMetadata, stationName));
    }

    private static MetadataResponse toMetadataResponse(String icyMetadata, String stationName, Date now, AppleSongMetadata songMetadata) throws Exception {
        return parseAppleMetadata(songMetadata, icyMetadata, stationName, now, "ICY_PARSE_APPLE");

    }

    private static ObservableSource<MetadataResponse> getAppleMetadataObservable(String it, String stationName) throws Exception {
        // One timestamp taken before the lookup serves both the success and the error response.
        final Date now = Utils.getCurrentDate();

        // The fallback item is built here, before the lookup has run.
        return getAppleMetadataFromApi(stationName, it)
                .map(metadata -> toMetadataResponse(it, stationName, now, metadata))
                .onErrorReturnItem(MetadataResponse.emptyResponse(stationName, now, "ICY_ERROR"))
                .toObservable();
    }

    /**
     * Called from doOnDispose so the player no longer keeps this stream's listener.
     */
    private static void clearMetadataListener(LocalRemotePlayer player) throws Exception {
        player.setMetadataListener(null);
    }

    private static Observable<String> observeIcyMetadata(LocalRemotePlayer player) {
        return Observable
                .create(
                        (ObservableOnSubscribe<String>) emitter ->
                                player.setMetadataListener(new PlayerMetadataListener(emitter))
                )
                .doOnDispose(() -> clearMetadataListener(player));
    }

    /**
     * dataSrc records where the data came from; toMetadataResponse passes "ICY_PARSE_APPLE".
     */
    private static MetadataResponse parseAppleMetadata(AppleSongMetadata it, String icyMetadata, String stationName, Date now, String dataSrc) {
        return new MetadataResponse(it.getArtist(),
                it.getTrackName(),
                it.getArtworkUrl(),
                icyMetadata,
                it.getTrackId(),
                it.getPreviewUrl(),
                stationName, now, dataSrc);

    }

    /**
     * Forwards every update unchanged, null and empty included; getObservable filters those later.
     */
    public static class PlayerMetadataListener implements MetadataListener {

        private ObservableEmitter<String> emitter;

        public PlayerMetadataListener(ObservableEmitter<String> emitter) {
            this.emitter = emitter;
        }

        @Override
        public void onMetadataUpdate(String metadata) {
            // Updates arriving after dispose are dropped.
            if (!emitter.isDisposed()) {
                emitter.onNext(metadata);
            }
        }
    }

}
