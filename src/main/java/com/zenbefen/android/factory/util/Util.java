/*
 * Assorted helpers: null-tolerant view setters, a blank check, dp-to-pixel conversion using
 * Variable.DENSITY, one shared main-thread Handler, and a connectivity check and string lookup
 * that both go through the application instance.
 */
package com.zenbefen.android.factory.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenbefen.android.factory.base.BaseApplication;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.util.ResourceUtils;

public class Util {

    private static Handler handler;

    public static void setText(TextView view, String text) {
        if (view != null) {
            view.setText(text == null ? "" : text);
        }
    }

    /**
     * Null, empty, or the text "null".
     */
    public static boolean isEmpty(String text) {
        // isEmpty("null") is true, but isEmpty(" ") is false, because whitespace is not trimmed.
        return TextUtils.isEmpty(text) || "null".equals(text);
    }

    public static int dip2px(float dp) {
        // Adding 0.5 before the int cast rounds to nearest: 3dp at density 1.5 gives 4.5 + 0.5 =
        // 5. The result is 0 while DENSITY is unset.
        return (int) (dp * Variable.DENSITY + 0.5f);
    }

    public static int toDip(float dp) {
        return dip2px(dp);
    }

    public static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public static Handler getHandler(Context context) {
        // The Handler is created on first use and reused afterwards; the context argument is not
        // read.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network, info is null and the answer is false.
        return info != null && info.isConnected();
    }

    public static String getString(int resId) {
        return ResourceUtils.getString(resId);
    }
}
