package com.garlano.mytunerlib.config;

import com.garlano.mytunerlib.config.remote.values.RemoteConfigValues;
import com.garlano.mytunerlib.service.core.urls.JsonValues;
import com.garlano.mytunerlib.service.core.urls.segments.SegmentStrings;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Builds the config key names at runtime from shared SegmentStrings pieces. Because the pieces are
 * shared, editing one segment renames every key that uses it. Reordering appends changes the key
 * without any error, and the lookup then finds nothing.
 */
public abstract class RemoteConfigParser {
    /**
     * Uses segment11, segment02 and segment05 more than once; the repetition is part of the key.
     */
    public static final String buildFirstKey() {
        StringBuilder append = new StringBuilder().append(SegmentStrings.segment11).append(SegmentStrings.segment02).append(SegmentStrings.segment18).append(SegmentStrings.segment19).append(SegmentStrings.segment01).append(SegmentStrings.segment05).append(SegmentStrings.segment14).append(SegmentStrings.segment22);
        return append.append(SegmentStrings.segment13).append(SegmentStrings.segment11).append(SegmentStrings.segment14).append(SegmentStrings.segment02).append(SegmentStrings.segment05).append(SegmentStrings.segment06).append(SegmentStrings.segment05).append(SegmentStrings.segment01).append(SegmentStrings.segment02).append(SegmentStrings.segment19).toString();
    }

    /**
     * Embeds buildTertiaryPath, which key7 also uses, so changing that path renames both keys.
     */
    public static final String buildSecondKey() {
        return new StringBuilder().append(SegmentStrings.segment11).append(SegmentStrings.segment02).append(SegmentStrings.segment18).append(SegmentStrings.segment19).append(SegmentStrings.segment01).append(SegmentStrings.buildTertiaryPath()).append(SegmentStrings.segment01).append(SegmentStrings.segment12).append(SegmentStrings.segment02).append(SegmentStrings.segment23).append(SegmentStrings.segment01).append(SegmentStrings.segment02).append(SegmentStrings.segment08).append(SegmentStrings.segment06).toString();
    }

    /**
     * Starts with segment11 + segment17, the same prefix that key2 and key3 use in parseConfig.
     */
    public static final String buildThirdKey() {
        StringBuilder append = new StringBuilder().append(SegmentStrings.segment11 + SegmentStrings.segment17).append(SegmentStrings.segment01).append(SegmentStrings.segment18).append(SegmentStrings.segment12).append(SegmentStrings.segment02).append(SegmentStrings.segment11).append(SegmentStrings.segment11).append(SegmentStrings.segment06).append(SegmentStrings.segment18).append(SegmentStrings.segment19).append(SegmentStrings.segment01).append(SegmentStrings.segment05).append(SegmentStrings.segment10).append(SegmentStrings.segment18).append(SegmentStrings.segment15).append(SegmentStrings.segment11).append(SegmentStrings.segment02).append(SegmentStrings.segment04).append(SegmentStrings.segment06).append(SegmentStrings.segment12).append(SegmentStrings.segment06);
        return append.append(SegmentStrings.segment13).append(SegmentStrings.segment19).toString();
    }

    /**
     * Ends with buildPrimaryPath, the same suffix that key2 and key6 use.
     */
    public static final String buildFourthKey() {
        String append = new StringBuilder().append(SegmentStrings.segment07).append(SegmentStrings.segment06).append(SegmentStrings.segment19).append(SegmentStrings.segment04).append(SegmentStrings.segment09).append(SegmentStrings.segment01).append(SegmentStrings.segment18).append(SegmentStrings.segment06 + SegmentStrings.segment19).append(SegmentStrings.segment19).append(SegmentStrings.segment10).append(SegmentStrings.segment13).toString();
        String str = append + SegmentStrings.segment08 + SegmentStrings.segment18 + SegmentStrings.segment01 + SegmentStrings.buildPrimaryPath();
        return str;
    }

    /**
     * rawValue must be a JSON object. Malformed text or a non-object root throws, and nothing is
     * caught here. For the bool, int and float fields, a missing key and an explicit JSON null
     * both give null.
     */
    public static final RemoteConfigValues parseConfig(String rawValue) {
        JsonObject o = JsonParser.parseString(rawValue).getAsJsonObject();
        String key1 = SegmentStrings.segment10 + SegmentStrings.segment18 + SegmentStrings.segment01 + SegmentStrings.segment06 + SegmentStrings.segment13 + SegmentStrings.segment02 + SegmentStrings.segment03 + SegmentStrings.segment11 + SegmentStrings.segment06 + SegmentStrings.segment05;
        JsonElement elm;
        if (o.has(key1)) {
            elm = o.get(key1);
        } else {
            elm = null;
        }
        JsonElement jsonElement = elm;
        if (jsonElement instanceof JsonNull) {
            jsonElement = null;
        }
        // Gson reads a non-boolean primitive by parsing its string form, so a value like "yes"
        // yields false, not null.
        Boolean boolForKey1 = jsonElement != null ? Boolean.valueOf(jsonElement.getAsBoolean()) : null;
        StringBuilder append = new StringBuilder().append(SegmentStrings.segment11);
        String key2 = append.append(SegmentStrings.segment17).toString() + SegmentStrings.segment01 + SegmentStrings.buildPrimaryPath();
        Long longForKey2 = JsonValues.getLong(o, key2);
        String key3 = new StringBuilder().append(SegmentStrings.segment11 + SegmentStrings.segment17).append(SegmentStrings.segment01).append(SegmentStrings.segment15).append(SegmentStrings.segment17).append(SegmentStrings.segment10).append(SegmentStrings.segment14).append(SegmentStrings.segment17).append(SegmentStrings.segment10).append(SegmentStrings.segment19).append(SegmentStrings.segment24).toString();
        JsonElement elm2 = null;
        if (o.has(key3)) {
            elm2 = o.get(key3);
        }
        JsonElement intElement = elm2;
        if (intElement instanceof JsonNull) {
            intElement = null;
        }
        // A numeric string is accepted. A non-numeric value, an object or an array throws and
        // aborts the whole parse.
        Integer intForKey3 = intElement != null ? Integer.valueOf(intElement.getAsInt()) : null;
        String key4 = buildThirdKey();
        JsonElement elm3 = null;
        if (o.has(key4)) {
            elm3 = o.get(key4);
        }
        JsonElement floatElement = elm3;
        if (floatElement instanceof JsonNull) {
            floatElement = null;
        }
        Float floatForKey4 = floatElement != null ? Float.valueOf(floatElement.getAsFloat()) : null;
        String key5 = buildSecondKey();
        Long longForKey5 = JsonValues.getLong(o, key5);
        StringBuilder append2 = new StringBuilder().append(new StringBuilder().append(new StringBuilder().append(SegmentStrings.segment19).append(SegmentStrings.segment10).append(SegmentStrings.segment12).append(SegmentStrings.segment06).toString()).append(SegmentStrings.segment01).toString()).append(SegmentStrings.segment06);
        StringBuilder append3 = append2.append(SegmentStrings.segment11).append(SegmentStrings.segment02).append(SegmentStrings.segment15);
        StringBuilder append4 = append3.append(SegmentStrings.segment18).append(SegmentStrings.segment06).append(SegmentStrings.segment05).append(SegmentStrings.segment01);
        String key6 = append4.append(SegmentStrings.buildPrimaryPath()).toString();
        Long longForKey6 = JsonValues.getLong(o, key6);
        String leftKey = new StringBuilder().append(SegmentStrings.segment18).append(SegmentStrings.segment06).append(SegmentStrings.segment13).append(SegmentStrings.segment05).toString();
        // key7, key8 and key9 all end in buildSecondaryPath and share the leading four segments,
        // so they differ only in the middle.
        String key7 = new StringBuilder().append(leftKey).append(SegmentStrings.segment01).append(SegmentStrings.buildTertiaryPath()).append(SegmentStrings.segment01).append(new StringBuilder().append(SegmentStrings.segment04).append(SegmentStrings.segment09).append(SegmentStrings.segment02).append(SegmentStrings.segment13).append(SegmentStrings.segment08).append(SegmentStrings.segment06).toString()).append(SegmentStrings.segment01).append(SegmentStrings.buildSecondaryPath()).toString();
        Long longForKey7 = JsonValues.getLong(o, key7);
        String leftKey2 = new StringBuilder().append(new StringBuilder().append(new StringBuilder().append(SegmentStrings.segment18).append(SegmentStrings.segment06).append(SegmentStrings.segment13).append(SegmentStrings.segment05).toString()).append(SegmentStrings.segment01).toString()).append(SegmentStrings.segment19).append(SegmentStrings.segment10).append(SegmentStrings.segment12).append(SegmentStrings.segment06).toString();
        StringBuilder append8 = new StringBuilder().append(leftKey2).append(SegmentStrings.segment01).append(SegmentStrings.segment06);
        StringBuilder append9 = append8.append(SegmentStrings.segment11).append(SegmentStrings.segment02).append(SegmentStrings.segment15);
        StringBuilder append10 = append9.append(SegmentStrings.segment18).append(SegmentStrings.segment06).append(SegmentStrings.segment05).append(SegmentStrings.segment01);
        String key8 = new StringBuilder().append(append10.append(SegmentStrings.buildSecondaryPath()).toString()).toString();
        Long longForKey8 = JsonValues.getLong(o, key8);
        String key9 = new StringBuilder().append(new StringBuilder().append(SegmentStrings.segment18).append(SegmentStrings.segment06).append(SegmentStrings.segment13).append(SegmentStrings.segment05).toString()).append(SegmentStrings.segment01).append(SegmentStrings.segment21).append(SegmentStrings.segment15).append(SegmentStrings.segment13).append(SegmentStrings.segment01).append(new StringBuilder().append(SegmentStrings.segment04).append(SegmentStrings.segment09).append(SegmentStrings.segment02).append(SegmentStrings.segment13).toString()).append(SegmentStrings.segment08).append(SegmentStrings.segment06).append(SegmentStrings.segment01).append(SegmentStrings.buildSecondaryPath()).toString();
        Long longForKey9 = JsonValues.getLong(o, key9);
        String key10 = buildFourthKey();
        Long longForKey10 = JsonValues.getLong(o, key10);
        String key11 = buildFirstKey();
        // Arguments are positional and do not follow the builder names. buildThirdKey feeds the
        // 4th argument, buildSecondKey the 5th, buildFourthKey the 10th and buildFirstKey the
        // 11th.
        return new RemoteConfigValues(boolForKey1, longForKey2, intForKey3, floatForKey4, longForKey5, longForKey6, longForKey7, longForKey8, longForKey9, longForKey10, JsonValues.getLong(o, key11));
    }
}
