package com.garlano.mytunerlib.data;

import com.garlano.mytunerlib.service.core.urls.segments.SegmentStrings;

import kotlin.Lazy;
import kotlin.SynchronizedLazyImpl;

/**
 * Strings assembled from SegmentStrings pieces. Each lazy field is built at most once, on first
 * read, and is thread-safe through SynchronizedLazyImpl.
 */
public final class LocalizedStrings {
    public final SegmentStrings segments = SegmentStrings.instance;

    public final Lazy composedLabel;/* :kotlin.Lazy<java.lang.String> */

    public final Lazy cacheKey;/* :kotlin.Lazy<java.lang.String> */

    public final Lazy authHeader;/* :kotlin.Lazy<java.lang.String> */

    public final Lazy signature;/* :kotlin.Lazy<java.lang.String> */

    public final Lazy checksum;/* :kotlin.Lazy<java.lang.String> */

    public final Lazy localeToken;/* :kotlin.Lazy<java.lang.String> */

    public final Lazy sessionToken;/* :kotlin.Lazy<java.lang.String> */

    public final Lazy pairLabel;/* :kotlin.Lazy<java.lang.String> */

    /**
     * LocationClient uses this and the other *Name fields as method names for reflective lookup.
     * Changing what their builders return changes which client method runs, or makes the lookup
     * fail.
     */
    public final Lazy lastLocationName;/* :kotlin.Lazy<java.lang.String> */

    public final Lazy removeUpdatesName;/* :kotlin.Lazy<java.lang.String> */

    public final Lazy requestUpdatesName;/* :kotlin.Lazy<java.lang.String> */

    public final Lazy flushLocationsName;/* :kotlin.Lazy<java.lang.String> */

    public final Lazy versionString;/* :kotlin.Lazy<java.lang.String> */

    public final Lazy currentLocationName;/* :kotlin.Lazy<java.lang.String> */

    /**
     * Every builder receives this while the constructor is still running. They only run later, on
     * the first getValue.
     */
    public LocalizedStrings() {
        ComposedLabel composedLabel = new ComposedLabel(this);
        this.composedLabel = new SynchronizedLazyImpl<>(composedLabel);
        CacheKeyBuilder cacheKeyBuilder = new CacheKeyBuilder(this);
        this.cacheKey = new SynchronizedLazyImpl<>(cacheKeyBuilder);
        AuthHeaderBuilder authHeaderBuilder = new AuthHeaderBuilder(this);
        this.authHeader = new SynchronizedLazyImpl<>(authHeaderBuilder);
        SignatureBuilder signatureBuilder = new SignatureBuilder(this);
        this.signature = new SynchronizedLazyImpl<>(signatureBuilder);
        ChecksumBuilder checksumBuilder = new ChecksumBuilder(this);
        this.checksum = new SynchronizedLazyImpl<>(checksumBuilder);
        LocaleTokenBuilder localeTokenBuilder = new LocaleTokenBuilder(this);
        this.localeToken = new SynchronizedLazyImpl<>(localeTokenBuilder);
        SessionTokenBuilder sessionTokenBuilder = new SessionTokenBuilder(this);
        this.sessionToken = new SynchronizedLazyImpl<>(sessionTokenBuilder);
        PairLabel pairLabel = new PairLabel(this);
        this.pairLabel = new SynchronizedLazyImpl<>(pairLabel);
        UpperCodeLabel upperCodeLabel = new UpperCodeLabel(this);
        this.lastLocationName = new SynchronizedLazyImpl<>(upperCodeLabel);
        UserAgentBuilder userAgentBuilder = new UserAgentBuilder(this);
        this.removeUpdatesName = new SynchronizedLazyImpl<>(userAgentBuilder);
        DeviceIdBuilder deviceIdBuilder = new DeviceIdBuilder(this);
        this.requestUpdatesName = new SynchronizedLazyImpl<>(deviceIdBuilder);
        ConfigKeyBuilder configKeyBuilder = new ConfigKeyBuilder(this);
        this.flushLocationsName = new SynchronizedLazyImpl<>(configKeyBuilder);
        VersionStringBuilder versionStringBuilder = new VersionStringBuilder(this);
        this.versionString = new SynchronizedLazyImpl<>(versionStringBuilder);
        FormattedKeyBuilder formattedKeyBuilder = new FormattedKeyBuilder(this);
        this.currentLocationName = new SynchronizedLazyImpl<>(formattedKeyBuilder);
    }

    /**
     * The static accessors below force their lazy value on the instance passed in.
     */
    public static final String sessionTokenOf(LocalizedStrings e) {
        return (String) e.sessionToken.getValue();
    }

    public static final String authHeaderOf(LocalizedStrings e) {
        return (String) e.authHeader.getValue();
    }

    public static final String composedLabelOf(LocalizedStrings e) {
        return (String) e.composedLabel.getValue();
    }

    public static final String signatureOf(LocalizedStrings e) {
        return (String) e.signature.getValue();
    }

    public static final String checksumOf(LocalizedStrings e) {
        return (String) e.checksum.getValue();
    }

    /**
     * Upper-cases only the first character: "abc" becomes "Abc", and an empty path is returned
     * unchanged. The parameter is not read.
     */
    public static final String capitalizedTertiaryPath(LocalizedStrings e) {
        String path = SegmentStrings.buildTertiaryPath();
        return path.length() > 0 ? Character.toUpperCase(path.charAt(0)) + path.substring(1) : path;
    }

    public static final String cacheKeyOf(LocalizedStrings e) {
        return (String) e.cacheKey.getValue();
    }

    /**
     * The segment getters read SegmentStrings statics directly, not through the segments field.
     */
    public final String getSegment09() {
        return SegmentStrings.segment09;
    }

    public final String getSegment10() {
        return SegmentStrings.segment10;
    }

    public final String getSegment04() {
        return SegmentStrings.segment04;
    }

    public final String getSegment18() {
        return SegmentStrings.segment18;
    }

    public final String getSegment07() {
        return SegmentStrings.segment07;
    }

    public final String getSegment11() {
        return SegmentStrings.segment11;
    }

    public final String getSegment19() {
        return SegmentStrings.segment19;
    }

    public final String getSegment13() {
        return SegmentStrings.segment13;
    }

    public final String getSegment12() {
        return SegmentStrings.segment12;
    }

    public final String getSegment14() {
        return SegmentStrings.segment14;
    }

    public final String getSegment15() {
        return SegmentStrings.segment15;
    }

    public final String getSegment16() {
        return SegmentStrings.segment16;
    }

    public final String getSegment17() {
        return SegmentStrings.segment17;
    }

    public final String getSegment20() {
        return SegmentStrings.segment20;
    }

    public final String getSegment21() {
        return SegmentStrings.segment21;
    }

    public final String getSegment05() {
        return SegmentStrings.segment05;
    }

    public final String getSegment08() {
        return SegmentStrings.segment08;
    }

    public final String getSegment06() {
        return SegmentStrings.segment06;
    }

    public final String getSegment02() {
        return SegmentStrings.segment02;
    }

    public final String getLocaleToken() {
        return (String) this.localeToken.getValue();
    }

    public final String getTertiaryPath() {
        return SegmentStrings.buildTertiaryPath();
    }
}
