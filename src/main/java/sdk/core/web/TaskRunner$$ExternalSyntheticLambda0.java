/*
 * Bundles several unrelated single-method callbacks into one class: a media3 event for load start,
 * a Bundleable creator that rebuilds MediaMetadata from a Bundle, a Facebook feature callback that
 * schedules ModelManager work, a TaskRunner reporter and an AppLovin version predicate. The class
 * holds no fields, so one instance can serve any of these roles, and the three-argument
 * constructor discards what it is given.
 */
package sdk.core.web;

import android.net.Uri;
import android.os.Bundle;

import androidx.media3.common.Bundleable;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Rating;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;

import com.facebook.FacebookSdk;
import com.facebook.appevents.ml.ModelManager;
import com.facebook.appevents.ml.ModelManager$$ExternalSyntheticLambda0;
import com.facebook.internal.FeatureManager;
import com.facebook.internal.Utility;
import com.facebook.internal.instrument.crashshield.CrashShieldHandler;

public final /* synthetic */ class TaskRunner$$ExternalSyntheticLambda0 implements ListenerSet.Event, Bundleable.Creator, com.applovin.exoplayer2.g.e.g.a_2, FeatureManager.Callback, TaskRunner.Reporter {
    public TaskRunner$$ExternalSyntheticLambda0() {
    }

    /**
     * The event time, load info and load data are accepted but not stored, so invoke() can only
     * call the no-argument onLoadStarted.
     */
    public TaskRunner$$ExternalSyntheticLambda0(AnalyticsListener.EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
    }

    @Override
    public final void invoke(Object listener) {
        ((AnalyticsListener) listener).onLoadStarted();
    }

    /**
     * Rebuilds MediaMetadata field by field from the keys MediaMetadata defines; CharSequence
     * fields come back null when absent, while numeric and boolean fields are set only when their
     * key is present, because getInt and getBoolean would otherwise return 0 or false and make a
     * missing value look real.
     */
    @Override
    public final Bundleable fromBundle_2(Bundle bundle) {
        Integer artworkDataType;
        MediaMetadata.Builder builder = new MediaMetadata.Builder();
        builder.title = bundle.getCharSequence(MediaMetadata.FIELD_TITLE);
        builder.artist = bundle.getCharSequence(MediaMetadata.FIELD_ARTIST);
        builder.albumTitle = bundle.getCharSequence(MediaMetadata.FIELD_ALBUM_TITLE);
        builder.albumArtist = bundle.getCharSequence(MediaMetadata.FIELD_ALBUM_ARTIST);
        builder.displayTitle = bundle.getCharSequence(MediaMetadata.FIELD_DISPLAY_TITLE);
        builder.subtitle = bundle.getCharSequence(MediaMetadata.FIELD_SUBTITLE);
        builder.description = bundle.getCharSequence(MediaMetadata.FIELD_DESCRIPTION);
        // The artwork bytes are cloned, so later changes to the bundle's array do not reach the
        // built metadata.
        byte[] byteArray = bundle.getByteArray(MediaMetadata.FIELD_ARTWORK_DATA);
        String artworkDataTypeKey = MediaMetadata.FIELD_ARTWORK_DATA_TYPE;
        // A missing artwork type key yields null rather than the 0 that getInt would return.
        if (bundle.containsKey(artworkDataTypeKey)) {
            artworkDataType = Integer.valueOf(bundle.getInt(artworkDataTypeKey));
        } else {
            artworkDataType = null;
        }
        builder.artworkData = byteArray != null ? (byte[]) byteArray.clone() : null;
        builder.artworkDataType = artworkDataType;
        builder.artworkUri = (Uri) bundle.getParcelable(MediaMetadata.FIELD_ARTWORK_URI);
        builder.writer = bundle.getCharSequence(MediaMetadata.FIELD_WRITER);
        builder.composer = bundle.getCharSequence(MediaMetadata.FIELD_COMPOSER);
        builder.conductor = bundle.getCharSequence(MediaMetadata.FIELD_CONDUCTOR);
        builder.genre = bundle.getCharSequence(MediaMetadata.FIELD_GENRE);
        builder.compilation = bundle.getCharSequence(MediaMetadata.FIELD_COMPILATION);
        builder.station = bundle.getCharSequence(MediaMetadata.FIELD_STATION);
        builder.extras = bundle.getBundle(MediaMetadata.FIELD_EXTRAS);
        String userRatingKey = MediaMetadata.FIELD_USER_RATING;
        // Ratings are nested bundles; a key present with a null bundle leaves the rating unset,
        // and a non-null one is rebuilt through Rating.CREATOR.
        if (bundle.containsKey(userRatingKey)) {
            Bundle userRatingBundle = bundle.getBundle(userRatingKey);
            if (userRatingBundle != null) {
                builder.userRating = (Rating) Rating.CREATOR.fromBundle_2(userRatingBundle);
            }
        }
        String overallRatingKey = MediaMetadata.FIELD_OVERALL_RATING;
        if (bundle.containsKey(overallRatingKey)) {
            Bundle overallRatingBundle = bundle.getBundle(overallRatingKey);
            if (overallRatingBundle != null) {
                builder.overallRating = (Rating) Rating.CREATOR.fromBundle_2(overallRatingBundle);
            }
        }
        // For example, a bundle with track number 3 and no total-track key yields trackNumber 3
        // and totalTrackCount null.
        String trackNumberKey = MediaMetadata.FIELD_TRACK_NUMBER;
        if (bundle.containsKey(trackNumberKey)) {
            builder.trackNumber = Integer.valueOf(bundle.getInt(trackNumberKey));
        }
        String totalTrackCountKey = MediaMetadata.FIELD_TOTAL_TRACK_COUNT;
        if (bundle.containsKey(totalTrackCountKey)) {
            builder.totalTrackCount = Integer.valueOf(bundle.getInt(totalTrackCountKey));
        }
        String folderTypeKey = MediaMetadata.FIELD_FOLDER_TYPE;
        if (bundle.containsKey(folderTypeKey)) {
            builder.folderType = Integer.valueOf(bundle.getInt(folderTypeKey));
        }
        String isBrowsableKey = MediaMetadata.FIELD_IS_BROWSABLE;
        if (bundle.containsKey(isBrowsableKey)) {
            builder.isBrowsable = Boolean.valueOf(bundle.getBoolean(isBrowsableKey));
        }
        String isPlayableKey = MediaMetadata.FIELD_IS_PLAYABLE;
        if (bundle.containsKey(isPlayableKey)) {
            builder.isPlayable = Boolean.valueOf(bundle.getBoolean(isPlayableKey));
        }
        // Recording and release dates are separate year, month and day integers, each optional on
        // its own, so a year without a month or day is kept with the others null.
        String recordingYearKey = MediaMetadata.FIELD_RECORDING_YEAR;
        if (bundle.containsKey(recordingYearKey)) {
            builder.recordingYear = Integer.valueOf(bundle.getInt(recordingYearKey));
        }
        String recordingMonthKey = MediaMetadata.FIELD_RECORDING_MONTH;
        if (bundle.containsKey(recordingMonthKey)) {
            builder.recordingMonth = Integer.valueOf(bundle.getInt(recordingMonthKey));
        }
        String recordingDayKey = MediaMetadata.FIELD_RECORDING_DAY;
        if (bundle.containsKey(recordingDayKey)) {
            builder.recordingDay = Integer.valueOf(bundle.getInt(recordingDayKey));
        }
        String releaseYearKey = MediaMetadata.FIELD_RELEASE_YEAR;
        if (bundle.containsKey(releaseYearKey)) {
            builder.releaseYear = Integer.valueOf(bundle.getInt(releaseYearKey));
        }
        String releaseMonthKey = MediaMetadata.FIELD_RELEASE_MONTH;
        if (bundle.containsKey(releaseMonthKey)) {
            builder.releaseMonth = Integer.valueOf(bundle.getInt(releaseMonthKey));
        }
        String releaseDayKey = MediaMetadata.FIELD_RELEASE_DAY;
        if (bundle.containsKey(releaseDayKey)) {
            builder.releaseDay = Integer.valueOf(bundle.getInt(releaseDayKey));
        }
        String discNumberKey = MediaMetadata.FIELD_DISC_NUMBER;
        if (bundle.containsKey(discNumberKey)) {
            builder.discNumber = Integer.valueOf(bundle.getInt(discNumberKey));
        }
        String totalDiscCountKey = MediaMetadata.FIELD_TOTAL_DISC_COUNT;
        if (bundle.containsKey(totalDiscCountKey)) {
            builder.totalDiscCount = Integer.valueOf(bundle.getInt(totalDiscCountKey));
        }
        // Media type follows the same containsKey rule, then the filled builder is handed to the
        // MediaMetadata constructor.
        String mediaTypeKey = MediaMetadata.FIELD_MEDIA_TYPE;
        if (bundle.containsKey(mediaTypeKey)) {
            builder.mediaType = Integer.valueOf(bundle.getInt(mediaTypeKey));
        }
        return new MediaMetadata(builder);
    }

    /**
     * When the feature is enabled and ModelManager is not flagged as crashing, FacebookSdk's
     * executor runs a ModelManager task; an exception from execute is swallowed, any other
     * throwable goes to CrashShieldHandler for ModelManager, and a disabled flag does nothing.
     */
    @Override
    public final void onCompleted(boolean enabled) {
        if (enabled) {
            ModelManager modelManager = ModelManager.INSTANCE;
            if (!CrashShieldHandler.isObjectCrashing(ModelManager.class)) {
                try {
                    ModelManager$$ExternalSyntheticLambda0 task = new ModelManager$$ExternalSyntheticLambda0();
                    Utility utility = Utility.INSTANCE;
                    try {
                        FacebookSdk.getExecutor().execute(task);
                    } catch (Exception ignored) {
                    }
                } catch (Throwable throwable) {
                    CrashShieldHandler.handleThrowable(ModelManager.class, throwable);
                }
            }
        }
    }

    /**
     * Forwards the wrapped exception to TaskRunner's static report.
     */
    @Override
    public final void report(WrappedException wrappedException) {
        TaskRunner.report(wrappedException);
    }

    /**
     * Passes the version and the four id values unchanged to the AppLovin static predicate and
     * returns its answer.
     */
    @Override
    public final boolean evaluate(int majorVersion, int id0, int id1, int id2, int id3) {
        return com.applovin.exoplayer2.g.e.g.$r8$lambda$jfdIf_hwo_vRpaL8_1lxplxZjhQ(majorVersion, id0, id1, id2, id3);
    }
}
