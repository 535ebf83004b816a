/*
 * Holds twenty-four one-character strings, each built once in the static initializer from an int
 * char code. Sixteen of them have static getters, which UrlBuilders calls, and three path builders
 * here join fields directly in fixed orders. All fields are set during class initialization, so
 * any getter or builder sees assigned values on first use.
 */
package com.garlano.mytunerlib.service.core.urls.segments;

/**
 * Single-character string pieces used to assemble names at runtime.
 */
public final class SegmentStrings {
    /**
     * Static initializers run in source order, so this instance is created before the static block
     * assigns the segments; the default constructor reads no segment, so the still-unset fields
     * are not observed.
     */
    public static final SegmentStrings instance = new SegmentStrings();

    /**
     * Each getter returns the field directly, so a getter call and a field read give the same
     * String.
     */
    public static String getSegment04() { return segment04; }


    public static String getSegment06() { return segment06; }


    public static String getSegment11() { return segment11; }


    public static String getSegment10() { return segment10; }


    public static String getSegment05() { return segment05; }


    public static String getSegment02() { return segment02; }


    public static String getSegment08() { return segment08; }


    public static String getSegment01() { return segment01; }


    public static String getSegment14() { return segment14; }


    public static String getSegment18() { return segment18; }


    public static String getSegment21() { return segment21; }


    public static String getSegment15() { return segment15; }


    public static String getSegment20() { return segment20; }


    public static String getSegment17() { return segment17; }


    public static String getSegment13() { return segment13; }


    public static String getSegment19() { return segment19; }



    /**
     * These are static final, so each must be definitely assigned exactly once in the static block
     * below or the class does not compile.
     */
    public static final String segment01;
    public static final String segment02;
    public static final String segment03;
    public static final String segment04;
    public static final String segment05;
    public static final String segment06;
    public static final String segment07;
    public static final String segment08;
    public static final String segment09;
    public static final String segment10;
    public static final String segment11;
    public static final String segment12;
    public static final String segment13;
    public static final String segment14;
    public static final String segment15;
    public static final String segment16;
    public static final String segment17;
    public static final String segment18;
    public static final String segment19;
    public static final String segment20;
    public static final String segment21;
    public static final String segment22;
    public static final String segment23;
    public static final String segment24;

    /**
     * Eight pieces read straight from the fields rather than through the getters; the result is
     * the same either way.
     */
    public static String buildPrimaryPath() {
        return segment10 + segment13 + segment19 + segment06 + segment17 + segment21 + segment02 + segment11;
    }

    /**
     * Ten pieces; the last three, segment10, segment13 and segment19, are the same three that
     * begin buildPrimaryPath.
     */
    public static String buildSecondaryPath() {
        return segment04 + segment14 + segment13 + segment18 + segment19 + segment17 + segment02 +
                segment10 + segment13 + segment19;
    }

    /**
     * Eight pieces, each from a field that also appears in one of the other two path builders.
     */
    public static String buildTertiaryPath() {
        return segment11 + segment14 + segment04 + segment02 + segment19 + segment10 + segment14 + segment13;
    }

    static {

        // Each field is the one-character string for an int cast to char; the assignments are not
        // in field-number order, which is harmless because no assignment reads another field.
        segment01 =  String.valueOf((char) 95);
        segment02 = String.valueOf((char) 97);
        segment03 = String.valueOf((char) 98);
        segment04 = String.valueOf((char) 99);
        segment05 = String.valueOf((char) 100);
        segment06 = String.valueOf((char) 101);


        segment07 = String.valueOf((char) 102);

        segment24 =  String.valueOf((char) 121);
        segment23 = String.valueOf((char) 120);
        segment08 = String.valueOf((char) 103);
        segment22 = String.valueOf((char) 119);
        segment21 = String.valueOf((char) 118);
        segment20 = String.valueOf((char) 117);
        segment09 = String.valueOf((char) 104);
        segment19 = String.valueOf((char) 116);
        segment13 = String.valueOf((char) 110);
        segment10 = String.valueOf((char) 105);

        String.valueOf((char) 106);
        String.valueOf((char) 107);

        segment11 = String.valueOf((char) 108);
        segment12 = String.valueOf((char) 109);
        segment18 = String.valueOf((char) 115);
        segment14 = String.valueOf((char) 111);
        segment15 = String.valueOf((char) 112);

        segment16 = String.valueOf((char) 113);

        segment17 = String.valueOf((char) 114);

        String.valueOf((char) 122);

    }
}
