/*
 * Screens response bodies before parsing. isValidData rejects bodies that look empty and bodies
 * that parse as error objects, and can toast the error text as a long failure toast.
 * isHogeValidData also requires the body to be a JSON object or array. The two-argument overload
 * always shows errors.
 */
package com.zenbefen.android.factory.util;

import android.content.Context;
import android.text.TextUtils;

import com.zenbefen.android.util.CustomToast;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Checks a server response before it is parsed.
 */
public class ValidateHelper {

    public static boolean isValidData(Context context, String data) {
        return isValidData(context, data, true);
    }

    /**
     * False for an empty body ("", "[]", "\"\"", null) and for an error body ({"ErrorText"} or
     * {"ErrorCode"}), whose message is toasted when showError is set.
     */
    public static boolean isValidData(Context context, String data, boolean showError) {
        if (TextUtils.isEmpty(data) || data.equals("[]") || data.equals("\"\"") || data.equalsIgnoreCase("null")) {
            return false;
        }
        // A body that contains these words but is not a JSON object fails to parse, falls through,
        // and counts as valid.
        if (data.contains("ErrorText") || data.contains("ErrorCode")) {
            try {
                JSONObject obj = new JSONObject(data);
                // ErrorText wins; ErrorCode is used only when ErrorText is missing.
                String error = obj.optString("ErrorText", obj.optString("ErrorCode"));
                if (showError && !TextUtils.isEmpty(error)) {
                    CustomToast.showToast(context, error, 100);
                }
                return false;
            } catch (Exception e) {
            }
        }
        return true;
    }

    /**
     * As isValidData, for the platform's JSON replies: the body must also be a JSON object or array.
     */
    public static boolean isHogeValidData(Context context, String data, boolean showError) {
        try {
            // nextValue reads only the first value: "{}" gives a JSONObject, while "12" gives a
            // number and is rejected.
            Object value = new JSONTokener(data).nextValue();
            return (value instanceof JSONObject || value instanceof JSONArray) && isValidData(context, data, showError);
        } catch (Exception e) {
            return false;
        }
    }
}
