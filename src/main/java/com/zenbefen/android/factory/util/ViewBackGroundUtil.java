/*
 * Builds rounded-rectangle drawables in code, so fill, border and corners can come from colours
 * and sizes known only at runtime.
 */
package com.zenbefen.android.factory.util;

import android.graphics.drawable.GradientDrawable;

public class ViewBackGroundUtil {

    /**
     * A rounded rectangle filled with fillColor, with a stroke of strokeWidth px.
     */
    public static GradientDrawable myCustomShape(int radius, int fillColor, int strokeWidth, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        // The radius is in pixels and applies to all four corners.
        drawable.setCornerRadius(radius);
        drawable.setColor(fillColor);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }
}
