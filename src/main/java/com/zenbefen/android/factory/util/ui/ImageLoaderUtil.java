/*
 * Loads network images into ImageViews on the AsyncTask thread pool. Every public loadingImg ends
 * in load, which shows an optional placeholder, fetches bytes with DataRequestUtil.get, decodes
 * them, and sets the bitmap on the main thread. The map form, built by setImageLoadMap, carries
 * the url, placeholder, fit flag, box size and the image's own size, and resizes the view's layout
 * params before loading. OnLoadListener hears only successful loads.
 */
package com.zenbefen.android.factory.util.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenbefen.android.factory.util.DataRequestUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads images from the network into ImageViews.
 */
public class ImageLoaderUtil {

    /**
     * Called on the main thread after the bitmap is set; it is never called when the fetch or the
     * decode fails.
     */
    public interface OnLoadListener {
        void onLoaded(ImageView view);
    }

    /**
     * Shows defaultRes (none when -1) until the image arrives.
     */
    public static void loadingImg(Context context, String url, ImageView view, int defaultRes) {
        // The context is not used; load does all the work.
        load(url, view, defaultRes, null);
    }

    public static void loadingImg(Context context, String url, ImageView view, int width, int height) {
        // With fit off, the view takes exactly width x height, and with defaultRes -1 no
        // placeholder is shown.
        loadingImg(context, view, setImageLoadMap(url, -1, false, false, width, height, 0, 0), null);
    }

    /**
     * Loads what setImageLoadMap describes: sized to width x height (within it, keeping the
     * image's own ratio, when fit). No caller asks for round, so it is not drawn.
     */
    public static void loadingImg(Context context, ImageView view, Map<String, Object> map, OnLoadListener listener) {
        // Every key must be present, as setImageLoadMap guarantees; a missing one unboxes null and
        // throws NullPointerException.
        int width = (Integer) map.get("width"), height = (Integer) map.get("height");
        int imgWidth = (Integer) map.get("imgWidth"), imgHeight = (Integer) map.get("imgHeight");
        if ((Boolean) map.get("fit") && imgWidth > 0 && imgHeight > 0) {
            // For a 300x300 box and a 600x400 image, scale = min(0.5, 0.75) = 0.5, so the view
            // becomes 300x200.
            float scale = Math.min((float) width / imgWidth, (float) height / imgHeight);
            width = (int) (imgWidth * scale);
            height = (int) (imgHeight * scale);
        }
        // The view must already have layout params, for example from being inflated into a parent,
        // or lp is null here.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = width;
        lp.height = height;
        view.setLayoutParams(lp);
        load((String) map.get("url"), view, (Integer) map.get("defaultRes"), listener);
    }

    public static Map<String, Object> setImageLoadMap(String url, int defaultRes, boolean round, boolean fit, int width, int height, int imgWidth, int imgHeight) {
        // round is accepted but not stored in the map.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("url", url);
        map.put("defaultRes", defaultRes);
        map.put("fit", fit);
        map.put("width", width);
        map.put("height", height);
        map.put("imgWidth", imgWidth);
        map.put("imgHeight", imgHeight);
        return map;
    }

    private static void load(final String url, final ImageView view, int defaultRes, final OnLoadListener listener) {
        // Only positive ids are set, so -1 or 0 keeps whatever image the view already shows.
        if (defaultRes > 0) {
            view.setImageResource(defaultRes);
        }
        // executeOnExecutor runs the loads in parallel rather than one after another on
        // AsyncTask's default serial executor.
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                try {
                    byte[] data = DataRequestUtil.get(url, 15000);
                    // Any failure ends as a null bitmap: a network error, null data, or bytes that
                    // decodeByteArray cannot decode.
                    return BitmapFactory.decodeByteArray(data, 0, data.length);
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // On failure the placeholder, if any, stays in place.
                if (bitmap != null) {
                    view.setImageBitmap(bitmap);
                    if (listener != null) {
                        listener.onLoaded(view);
                    }
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
