/*
 * Shows a toast from text or a string resource, choosing its length by type.
 */
package com.zenbefen.android.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts of the app. Type 0 is a prompt (short), 100 a failure (shown longer).
 */
public class CustomToast {

    public static void showToast(Context context, int resId, int type) {
        showToast(context, context.getString(resId), type);
    }

    public static void showToast(Context context, String text, int type) {
        // Every type other than 100 gives a short toast.
        Toast.makeText(context, text, type == 100 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
