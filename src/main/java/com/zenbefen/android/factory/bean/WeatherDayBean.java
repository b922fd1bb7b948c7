/*
 * One forecast day from the "daily" array: the tmpMin, tmpMax and txt_d strings and the icon_d
 * ImageBean, all filled by ModWeatherStyle1PagerFragment.parse.
 */
package com.zenbefen.android.factory.bean;

public class WeatherDayBean {

    private String tmpMin;
    private String tmpMax;
    private String txt_d;
    /**
     * Built from the day's "icon_d" object; parse never leaves it null for a day it returns.
     */
    private ImageBean icon_d;

    public String getTmpMin() {
        return tmpMin;
    }

    public void setTmpMin(String tmpMin) {
        this.tmpMin = tmpMin;
    }

    public String getTmpMax() {
        return tmpMax;
    }

    public void setTmpMax(String tmpMax) {
        this.tmpMax = tmpMax;
    }

    public String getTxt_d() {
        return txt_d;
    }

    public void setTxt_d(String txt_d) {
        this.txt_d = txt_d;
    }

    public ImageBean getIcon_d() {
        return icon_d;
    }

    public void setIcon_d(ImageBean icon_d) {
        this.icon_d = icon_d;
    }
}
