/*
 * Sets a view's background or an ImageView's image from a resource id; the context arguments are
 * not read.
 */
package com.zenbefen.android.factory.util.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public class ThemeUtil {

    public static void setBackground(Context context, View view, int resId) {
        view.setBackgroundResource(resId);
    }

    public static void setImageResource(Context context, ImageView view, int resId) {
        view.setImageResource(resId);
    }
}
