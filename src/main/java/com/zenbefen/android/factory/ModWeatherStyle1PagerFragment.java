/*
 * onCreateView builds the weather page: it returns an empty WeatherBaseView at once and starts a
 * GET for the module's "weather" api. When the body arrives it is parsed into a WeatherStye1Bean
 * and handed to the view. The module is picked by the "sign" argument, which also goes to the view
 * along with the attrs/show_play_audio setting.
 */
package com.zenbefen.android.factory;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbefen.android.factory.bean.ImageBean;
import com.zenbefen.android.factory.bean.WeatherDayBean;
import com.zenbefen.android.factory.bean.WeatherStye1Bean;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.json.JsonUtil;
import com.zenbefen.android.factory.views.WeatherBaseView;
import com.zenbefen.android.util.HGLNet;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The weather module's page: loads the module's weather data and shows it in a WeatherBaseView.
 * The module's sign comes in the arguments.
 */
public class ModWeatherStyle1PagerFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final WeatherBaseView view = new WeatherBaseView(getActivity());
        final String sign = getArguments().getString("sign");
        // module_data is a fresh map of the module's configure.json entry; it is null for an
        // unknown sign.
        final Map<String, String> module_data = ConfigureUtils.getModuleData(sign);
        // getUrl joins api_host, the "weather" path, "?" and any access_token.
        String url = ConfigureUtils.getUrl(ConfigureUtils.toMap(module_data.get("api")), "weather");
        // No error listener is passed, so a failed request never reaches the view.
        DataRequestUtil.getInstance(getActivity()).request(url, new HGLNet.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                // Runs on the main thread. A null result from parse is passed to setData as is.
                // show_play_audio defaults to "0" when attrs or the key is absent.
                view.setData(parse(response), ModWeatherStyle1PagerFragment.this, sign,
                        ConfigureUtils.getMultiValue(module_data, "attrs/show_play_audio", "0"));
            }
        }, null);
        return view;
    }

    /**
     * Maps the top-level keys and the "daily" array onto the beans. Any JSONException makes the
     * whole result null rather than a partial bean, for example text that is not JSON, a missing
     * "daily" array or a day without an "icon_d" object.
     */
    private static WeatherStye1Bean parse(String data) {
        try {
            JSONObject obj = new JSONObject(data);
            WeatherStye1Bean bean = new WeatherStye1Bean();
            bean.setNow_tmp(JsonUtil.parseJsonBykey(obj, "now_tmp"));
            bean.setNow_sc(JsonUtil.parseJsonBykey(obj, "now_sc"));
            bean.setQlty(JsonUtil.parseJsonBykey(obj, "qlty"));
            bean.setUpdate_timestamp(JsonUtil.parseJsonBykey(obj, "update_timestamp"));
            bean.setHum(JsonUtil.parseJsonBykey(obj, "hum"));
            bean.setTxt(JsonUtil.parseJsonBykey(obj, "txt"));
            ArrayList<WeatherDayBean> days = new ArrayList<WeatherDayBean>();
            JSONArray daily = obj.getJSONArray("daily");
            for (int i = 0; i < daily.length(); i++) {
                JSONObject dayObj = daily.getJSONObject(i);
                WeatherDayBean day = new WeatherDayBean();
                day.setTmpMin(JsonUtil.parseJsonBykey(dayObj, "tmpMin"));
                day.setTmpMax(JsonUtil.parseJsonBykey(dayObj, "tmpMax"));
                day.setTxt_d(JsonUtil.parseJsonBykey(dayObj, "txt_d"));
                JSONObject iconObj = dayObj.getJSONObject("icon_d");
                ImageBean icon = new ImageBean();
                icon.setUrl(JsonUtil.parseJsonBykey(iconObj, "url"));
                // optInt gives 0 when width or height is absent or not a number.
                icon.setWidth(iconObj.optInt("width"));
                icon.setHeight(iconObj.optInt("height"));
                day.setIcon_d(icon);
                days.add(day);
            }
            bean.setDailyBean(days);
            return bean;
        } catch (JSONException e) {
            return null;
        }
    }
}
