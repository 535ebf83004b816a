/*
 * Reads optional members from Gson objects by key, decoding the key first. The static block loads
 * `Defaults.instance` when the class initializes.
 */
package com.garlano.mytunerlib.json.model;

import com.garlano.mytunerlib.codec.StringCodec;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public abstract class JsonUtils {

    public static final int defaultFlag;

    static {
        defaultFlag = 0;
        Defaults defaults = Defaults.instance;
    }

    public static final JsonElement getJsonElement(JsonObject object, String key) {
        String resolvedKey = StringCodec.decode(key);
        // Returns null for an absent key, while a member that is present but JSON null comes back
        // as `JsonNull`.
        return object.has(resolvedKey) ? object.get(resolvedKey) : null;
    }
}
