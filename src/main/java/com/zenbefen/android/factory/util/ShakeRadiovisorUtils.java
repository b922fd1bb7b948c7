/*
 * Small helpers for the shake screens: a module's button colour, falling back to the app's main
 * colour, and random numbers from one shared Random.
 */
package com.zenbefen.android.factory.util;

import android.graphics.Color;

import com.zenbefen.android.factory.variable.Variable;

import java.util.Map;
import java.util.Random;

public class ShakeRadiovisorUtils {

    private static final Random random = new Random();

    /**
     * The module's button colour (attrs/button_color), or the app's main colour.
     */
    public static int getButtonBg(Map<String, String> module_data) {
        String color = ConfigureUtils.getMultiValue(module_data, "attrs/button_color", "");
        // Util.isEmpty also counts the text "null" as empty. Any other value must parse with
        // Color.parseColor, such as "#FF0000", or it throws.
        return Util.isEmpty(color) ? Variable.MAIN_COLOR : Color.parseColor(color);
    }

    /**
     * A random number from 0 to n - 1.
     */
    public static int getRandom(int n) {
        // n must be positive, because Random.nextInt throws for 0 or less.
        return random.nextInt(n);
    }
}
