/*
 * Builds screen links of the form "Name?sign=..&key=value" and turns them into intents. A
 * non-empty url always wins and becomes a view intent. Otherwise the link's path picks an activity
 * class in the factory package, and its query values travel as string extras. goShareActivity is
 * join followed by goTo, with no url or title.
 */
package com.zenbefen.android.factory.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Map;

/**
 * Navigation between module screens. A link names a screen: "Name?sign=..&key=value".
 */
public class Go2Util {

    /**
     * Keys and values are appended as given, in the map's iteration order; e.g. join("s1",
     * "Share", {a=1}) gives "Share?sign=s1&a=1".
     */
    public static String join(String sign, String name, Map<String, String> extras) {
        String link = name + "?sign=" + sign;
        if (extras != null) {
            for (Map.Entry<String, String> e : extras.entrySet()) {
                link += "&" + e.getKey() + "=" + e.getValue();
            }
        }
        return link;
    }

    /**
     * A url opens as a web page. Otherwise the link's screen
     * (com.zenbefen.android.factory.NameActivity) starts with the bundle, the link's values and
     * the title as extras.
     */
    public static void goTo(Context context, String link, String url, String title, Bundle bundle) {
        Intent intent;
        if (!TextUtils.isEmpty(url)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } else {
            Uri uri = Uri.parse(link);
            intent = new Intent();
            // The path of "Share?sign=s1&a=1" is "Share", so the class becomes
            // com.zenbefen.android.factory.ShareActivity.
            intent.setClassName(context, "com.zenbefen.android.factory." + uri.getPath() + "Activity");
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            // Query values go in after the bundle, so a link key replaces a bundle extra of the
            // same name, always as a string.
            for (String key : uri.getQueryParameterNames()) {
                intent.putExtra(key, uri.getQueryParameter(key));
            }
            if (!TextUtils.isEmpty(title)) {
                intent.putExtra("title", title);
            }
        }
        // A context that is not an activity has no task of its own, and startActivity needs
        // FLAG_ACTIVITY_NEW_TASK from it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void goShareActivity(Context context, String sign, Bundle bundle, Map<String, String> extras) {
        goTo(context, join(sign, "Share", extras), "", "", bundle);
    }
}
