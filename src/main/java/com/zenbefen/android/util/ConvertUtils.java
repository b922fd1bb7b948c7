/*
 * Converts text to ints and booleans, returning the caller's default when the text doesn't fit.
 */
package com.zenbefen.android.util;

public class ConvertUtils {

    public static int toInt(String value, int defValue) {
        try {
            // trim lets " 42 " parse, while null, "", "4.2" or values beyond int range fall to
            // defValue.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return defValue;
        }
    }

    public static boolean toBoolean(String value) {
        return toBoolean(value, false);
    }

    /**
     * "1" and "true" (any case) are true, "0" and "false" are false, anything else gives defValue.
     */
    public static boolean toBoolean(String value, boolean defValue) {
        // "1" must match exactly, so " 1" or "01" give defValue.
        if ("1".equals(value) || "true".equalsIgnoreCase(value)) {
            return true;
        }
        if ("0".equals(value) || "false".equalsIgnoreCase(value)) {
            return false;
        }
        return defValue;
    }
}
