/*
 * Gives the pictures folder path under the app's external files directory, or under internal files
 * when external storage is unavailable.
 */
package com.zenbefen.android.util;

import android.content.Context;

import java.io.File;

public class StorageUtils {

    /**
     * The app's own folder for saved pictures, ending with a separator.
     */
    public static String getPath(Context context) {
        File dir = context.getExternalFilesDir(null);
        // Only a path is built here; the folder itself is not created.
        return (dir != null ? dir : context.getFilesDir()).getPath() + "/pictures/";
    }
}
