/*
 * Reads single values from a JSONObject with fixed defaults, so callers never handle
 * JSONException.
 */
package com.zenbefen.android.factory.util.json;

import org.json.JSONObject;

public class JsonUtil {

    /**
     * The value as text; "" when the key is absent or null.
     */
    public static String parseJsonBykey(JSONObject obj, String key) {
        // isNull is true both for a missing key and for JSON null, so {"a":null} gives "" rather
        // than "null".
        return obj.isNull(key) ? "" : obj.optString(key);
    }

    /**
     * The value as a number; -1 when the key is absent or not a number.
     */
    public static int parseIntJsonBykey(JSONObject obj, String key) {
        // A numeric string such as "7" is converted to 7.
        return obj.optInt(key, -1);
    }
}
