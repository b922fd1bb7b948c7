/*
 * The parsed weather response that WeatherBaseView.setData receives: six top-level string values
 * and the list of days. ModWeatherStyle1PagerFragment.parse fills every field in one pass. A bean
 * it returns is therefore complete, while a failed parse yields null instead of a partial bean.
 */
package com.zenbefen.android.factory.bean;

import java.util.ArrayList;

public class WeatherStye1Bean {

    private String now_tmp;
    private String now_sc;
    private String qlty;
    private String update_timestamp;
    private String hum;
    private String txt;
    /**
     * One WeatherDayBean per element of the "daily" array, in array order; an empty array gives an
     * empty list.
     */
    private ArrayList<WeatherDayBean> dailyBean;

    public String getNow_tmp() {
        return now_tmp;
    }

    public void setNow_tmp(String now_tmp) {
        this.now_tmp = now_tmp;
    }

    public String getNow_sc() {
        return now_sc;
    }

    public void setNow_sc(String now_sc) {
        this.now_sc = now_sc;
    }

    public String getQlty() {
        return qlty;
    }

    public void setQlty(String qlty) {
        this.qlty = qlty;
    }

    public String getUpdate_timestamp() {
        return update_timestamp;
    }

    public void setUpdate_timestamp(String update_timestamp) {
        this.update_timestamp = update_timestamp;
    }

    public String getHum() {
        return hum;
    }

    public void setHum(String hum) {
        this.hum = hum;
    }

    public String getTxt() {
        return txt;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }

    public ArrayList<WeatherDayBean> getDailyBean() {
        return dailyBean;
    }

    public void setDailyBean(ArrayList<WeatherDayBean> dailyBean) {
        this.dailyBean = dailyBean;
    }
}
