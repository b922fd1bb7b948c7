/*
 * Turns the shake module's JSON replies into beans, reading every text field through
 * JsonUtil.parseJsonBykey, so absent or null keys become "". getActivityInfo, getShakeWin and
 * getWinningList always return a bean or list, even after a JSONException, keeping whatever fields
 * or items were set before it. getShakeADList instead returns null on any parse failure.
 * analyzeJsonToArray and parseIndexpic are shared helpers for the feedback texts and image urls.
 */
package com.zenbefen.android.factory.util;

import com.zenbefen.android.factory.bean.ShakeADBean;
import com.zenbefen.android.factory.bean.ShakeActivityBean;
import com.zenbefen.android.factory.bean.ShakeRadiovisorBean;
import com.zenbefen.android.factory.util.json.JsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the shake module's server replies.
 */
public class ShakeRadiovisorJsonUtil {

    /**
     * The activity of an "activity" reply; its id is both the id and the activity id.
     */
    public static ShakeActivityBean getActivityInfo(String data) {
        ShakeActivityBean bean = new ShakeActivityBean();
        try {
            // A body that is not a JSON object throws here, so an empty bean comes back.
            JSONObject obj = new JSONObject(data);
            bean.setId(JsonUtil.parseJsonBykey(obj, "id"));
            bean.setActivityId(bean.getId());
            bean.setTitle(JsonUtil.parseJsonBykey(obj, "title"));
            bean.setCoAttendPsw(JsonUtil.parseJsonBykey(obj, "co_attend_password"));
            bean.setCoProbality(JsonUtil.parseJsonBykey(obj, "co_request_probality"));
            bean.setBrief(JsonUtil.parseJsonBykey(obj, "brief"));
            bean.setDetailLink(JsonUtil.parseJsonBykey(obj, "detail_link"));
            bean.setActivityRule(JsonUtil.parseJsonBykey(obj, "activity_rule"));
            // A missing "unaward_feedback" gives an empty list, never null.
            bean.setUnawardFeedbacks(analyzeJsonToArray(obj));
            JSONObject actObj = obj.optJSONObject("act_detail");
            // lottery_bg sits inside the act_detail object. The opt checks come first, so
            // getJSONObject cannot throw, and when either object is missing the background stays
            // unset.
            if (actObj != null && actObj.optJSONObject("lottery_bg") != null) {
                bean.setLotteryBg(parseIndexpic(actObj.getJSONObject("lottery_bg")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * The result of an "is_win" reply: the prize when won, and the new request probability.
     */
    public static ShakeRadiovisorBean getShakeWin(String data) {
        ShakeRadiovisorBean bean = new ShakeRadiovisorBean();
        try {
            JSONObject obj = new JSONObject(data);
            // is_win and the probability are kept as raw text, for callers to convert.
            bean.setIs_win(JsonUtil.parseJsonBykey(obj, "is_win"));
            bean.setId(JsonUtil.parseJsonBykey(obj, "id"));
            bean.setWin_temp_id(JsonUtil.parseJsonBykey(obj, "win_temp_id"));
            bean.setTitle(JsonUtil.parseJsonBykey(obj, "title"));
            bean.setCo_request_probality(JsonUtil.parseJsonBykey(obj, "co_request_probality"));
            // Without an indexpic object, the prize image stays unset and parsing continues.
            if (obj.optJSONObject("indexpic") != null) {
                bean.setIndexpic(parseIndexpic(obj.getJSONObject("indexpic")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * The first ad of an "ad" reply; null when there is none.
     */
    public static ShakeADBean getShakeADList(String data) {
        try {
            // A non-array body, an empty array (getJSONObject(0) throws), or a first ad without a
            // "material" object all end in the catch and return null.
            JSONObject obj = new JSONArray(data).getJSONObject(0);
            ShakeADBean bean = new ShakeADBean();
            bean.setLink(JsonUtil.parseJsonBykey(obj, "link"));
            bean.setMaterial(parseIndexpic(obj.getJSONObject("material")));
            return bean;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The winners of a "win_record_now" reply.
     */
    public static ArrayList<ShakeRadiovisorBean> getWinningList(String data) {
        ArrayList<ShakeRadiovisorBean> list = new ArrayList<ShakeRadiovisorBean>();
        try {
            JSONArray array = new JSONArray(data);
            // One element that is not an object throws and ends the loop; the list keeps the
            // winners parsed before it.
            for (int i = 0; i < array.length(); i++) {
                ShakeRadiovisorBean bean = new ShakeRadiovisorBean();
                bean.setUser_name(JsonUtil.parseJsonBykey(array.getJSONObject(i), "user_name"));
                bean.setTitle(JsonUtil.parseJsonBykey(array.getJSONObject(i), "title"));
                list.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The "unaward_feedback" texts of an activity.
     */
    public static ArrayList<String> analyzeJsonToArray(JSONObject obj) {
        ArrayList<String> list = new ArrayList<String>();
        JSONArray array = obj.optJSONArray("unaward_feedback");
        // The null test in the loop condition makes a missing key skip the loop; optString turns
        // each element into text.
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    /**
     * The url of an image object.
     */
    public static String parseIndexpic(JSONObject obj) {
        // {"url":"bg.png"} gives "bg.png"; a missing or null url gives "".
        return JsonUtil.parseJsonBykey(obj, "url");
    }
}
