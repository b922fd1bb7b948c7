// Stand-in for the location SDK's fix, which can't be had here: only what LocationUtil sets.
package com.baidu.location;

public class BDLocation {

    /**
     * No getters, unlike the SDK class, whose latitude and longitude can be read back.
     */
    private double latitude;
    private double longitude;

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
