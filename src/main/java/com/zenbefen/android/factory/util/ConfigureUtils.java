/*
 * Reads configure.json from assets once, on the first getModuleData call, and keeps its top-level
 * members as JSON text keyed by sign. Each lookup parses the member again with toMap, so callers
 * get a new map each time. getMultiValue walks nested members, and getUrl builds api urls from the
 * "app" entry.
 */
package com.zenbefen.android.factory.util;

import com.zenbefen.android.factory.base.BaseApplication;
import com.zenbefen.android.factory.variable.Variable;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * The app's settings (assets/configure.json): each module's data by its sign, and "app" with the
 * API host and the main colour.
 */
public class ConfigureUtils {

    private static Map<String, String> settings;

    public static Map<String, String> getModuleData(String sign) {
        if (settings == null) {
            // Needs BaseApplication.onCreate to have run. Any failure leaves an empty settings
            // map, after which every sign gives null and no reload is tried.
            try (InputStream in = BaseApplication.getInstance().getAssets().open("configure.json")) {
                // The \A delimiter makes next() return the whole stream as one token.
                settings = toMap(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            } catch (Exception e) {
                settings = new HashMap<String, String>();
            }
        }
        return sign == null || !settings.containsKey(sign) ? null : toMap(settings.get(sign));
    }

    /**
     * A JSON object's members as text (nested objects as their JSON); empty for text that is not
     * an object.
     */
    public static Map<String, String> toMap(String json) {
        Map<String, String> map = new HashMap<String, String>();
        try {
            JSONObject obj = new JSONObject(json);
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, obj.optString(key));
            }
        } catch (Exception e) {
        }
        return map;
    }

    /**
     * Reads a nested value by a path such as "attrs/KEY"; defValue when any step is missing.
     */
    public static String getMultiValue(Map<String, String> map, String path, String defValue) {
        String value = null;
        for (String key : path.split("/")) {
            // For "attrs/show_play_audio", the first step gets the attrs JSON text and parses it.
            // The second step gets the value, and the final toMap of plain text is simply empty.
            value = map != null ? map.get(key) : null;
            map = toMap(value);
        }
        return Util.isEmpty(value) ? defValue : value;
    }

    /**
     * The full url of an api: host + path + "?" and the signed-in user's access_token, ready for
     * "&key=value" to be appended.
     */
    public static String getUrl(Map<String, String> api_data, String name) {
        // A missing api map or name leaves the path empty, giving the bare host followed by "?".
        String path = api_data != null && api_data.get(name) != null ? api_data.get(name) : "";
        String url = getModuleData("app").get("api_host") + path + "?";
        if (!Util.isEmpty(Variable.SETTING_USER_TOKEN)) {
            url += "access_token=" + Variable.SETTING_USER_TOKEN;
        }
        return url;
    }
}
