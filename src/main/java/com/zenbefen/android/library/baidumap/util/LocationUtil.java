/*
 * Looks up a position from the last known fixes of enabled providers without asking for a new fix.
 * It copies the first fix into Variable.LAT/LNG and wraps it in a BDLocation for the listener.
 * Each call ends in exactly one listener callback.
 */
package com.zenbefen.android.library.baidumap.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.baidu.location.BDLocation;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.library.baidumap.bean.CurrentLocationListener;

public class LocationUtil {

    /**
     * Takes the device's last fix from any provider, stores it in Variable.LAT/LNG and hands it
     * to the listener. Without a fix (or without the permission) the listener is told so.
     */
    public static void getLocation(Context context, CurrentLocationListener listener) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // getProviders(true) lists only enabled providers, and the first one that has a fix
            // wins.
            for (String provider : manager.getProviders(true)) {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null) {
                    // Stored as decimal text for code that reads Variable.
                    Variable.LAT = String.valueOf(fix.getLatitude());
                    Variable.LNG = String.valueOf(fix.getLongitude());
                    BDLocation location = new BDLocation();
                    location.setLatitude(fix.getLatitude());
                    location.setLongitude(fix.getLongitude());
                    listener.onReceiveLocationSuccess(location);
                    return;
                }
            }
        } catch (SecurityException e) {
        }
        // Also reached when no provider is enabled or none has a fix.
        listener.onReceiveLocationFail();
    }
}
