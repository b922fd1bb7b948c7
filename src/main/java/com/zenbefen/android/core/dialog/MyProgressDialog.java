/*
 * A dialog whose only content is a ProgressBar built in the constructor with the given theme;
 * whether a touch outside cancels it is fixed there too.
 */
package com.zenbefen.android.core.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * A dialog that shows only a spinning progress bar.
 */
public class MyProgressDialog extends Dialog {

    public MyProgressDialog(Context context, int theme, boolean cancelOnTouchOutside) {
        super(context, theme);
        setContentView(new ProgressBar(context));
        setCanceledOnTouchOutside(cancelOnTouchOutside);
    }
}
