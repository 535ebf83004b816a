/*
 * Produces four fixed key names by concatenating one-character strings from SegmentStrings in set
 * orders. Each result depends only on the order of the getter calls, so swapping or reordering a
 * getter changes the name. Every call builds a new String.
 */
package com.garlano.mytunerlib.service.core.urls;

import com.garlano.mytunerlib.service.core.urls.segments.SegmentStrings;

import org.jetbrains.annotations.NotNull;

/**
 * Assembles key names from single-character pieces at runtime.
 */
public abstract class UrlBuilders {
    /**
     * Fifteen pieces; starts with segment11 like buildSecondarySegment, and its last twelve pieces
     * are the same sequence as the last twelve of that method.
     */
    @NotNull
    public static final String buildPrimarySegment() {
        return SegmentStrings.getSegment11() + SegmentStrings.getSegment02()
                + SegmentStrings.getSegment19() + SegmentStrings.getSegment10() + SegmentStrings.getSegment19() +
                SegmentStrings.getSegment20() + SegmentStrings.getSegment05() + SegmentStrings.getSegment06()
                + SegmentStrings.getSegment01() + SegmentStrings.getSegment04() + SegmentStrings.getSegment14() +
                SegmentStrings.getSegment02() + SegmentStrings.getSegment17() + SegmentStrings.getSegment18()
                + SegmentStrings.getSegment06();
    }

    /**
     * Sixteen pieces; it differs from buildPrimarySegment only in the first four pieces instead of
     * three, from segment10 onward the sequences match.
     */
    @NotNull
    public static final String buildSecondarySegment() {
        return SegmentStrings.getSegment11()
                + SegmentStrings.getSegment14() + SegmentStrings.getSegment13() + SegmentStrings.getSegment08() +
                SegmentStrings.getSegment10() + SegmentStrings.getSegment19() +
                SegmentStrings.getSegment20() + SegmentStrings.getSegment05() +
                SegmentStrings.getSegment06() + SegmentStrings.getSegment01() +
                SegmentStrings.getSegment04() + SegmentStrings.getSegment14() +
                SegmentStrings.getSegment02() + SegmentStrings.getSegment17() +
                SegmentStrings.getSegment18() + SegmentStrings.getSegment06();
    }

    /**
     * Ten pieces; its last seven pieces, from segment01 onward, are the same sequence that ends
     * buildQuaternarySegment.
     */
    @NotNull
    public static final String buildTertiarySegment() {
        return SegmentStrings.getSegment21() + SegmentStrings.getSegment15()
                + SegmentStrings.getSegment13() + SegmentStrings.getSegment01() +
                SegmentStrings.getSegment18() + SegmentStrings.getSegment19() +
                SegmentStrings.getSegment02() + SegmentStrings.getSegment19() +
                SegmentStrings.getSegment20() + SegmentStrings.getSegment18();
    }

    /**
     * Seventeen pieces, including segment13 twice in a row; the tail from segment01 onward matches
     * buildTertiarySegment.
     */
    @NotNull
    public static final String buildQuaternarySegment() {
        return SegmentStrings.getSegment04() + SegmentStrings.getSegment14() + SegmentStrings.getSegment13()
                + SegmentStrings.getSegment13() + SegmentStrings.getSegment06() +
                SegmentStrings.getSegment04() + SegmentStrings.getSegment19() +
                SegmentStrings.getSegment10() + SegmentStrings.getSegment14() +
                SegmentStrings.getSegment13() + SegmentStrings.getSegment01() +
                SegmentStrings.getSegment18() + SegmentStrings.getSegment19() +
                SegmentStrings.getSegment02() + SegmentStrings.getSegment19() +
                SegmentStrings.getSegment20() + SegmentStrings.getSegment18();
    }
}
