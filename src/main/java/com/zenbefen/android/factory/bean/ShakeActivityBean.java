/*
 * A plain holder for one shake activity's settings. Every value, coProbality included, is kept as
 * a String exactly as set, and unawardFeedbacks is kept as a list. No member checks, parses or
 * copies its input, so callers get back the same list object they passed in.
 */
package com.zenbefen.android.factory.bean;

import java.util.ArrayList;

public class ShakeActivityBean {

    private String id;
    private String activityId;
    private String coAttendPsw;
    private String coProbality;
    private String lotteryBg;
    private String brief;
    private String detailLink;
    private String title;
    /**
     * Its type matches the feedbacks list that ShakeResultPopManager takes for the not-won text,
     * where one entry is chosen by a code modulo the list size.
     */
    private ArrayList<String> unawardFeedbacks;
    private String activityRule;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getCoAttendPsw() {
        return coAttendPsw;
    }

    public void setCoAttendPsw(String coAttendPsw) {
        this.coAttendPsw = coAttendPsw;
    }

    public String getCoProbality() {
        return coProbality;
    }

    public void setCoProbality(String coProbality) {
        this.coProbality = coProbality;
    }

    public String getLotteryBg() {
        return lotteryBg;
    }

    public void setLotteryBg(String lotteryBg) {
        this.lotteryBg = lotteryBg;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getDetailLink() {
        return detailLink;
    }

    public void setDetailLink(String detailLink) {
        this.detailLink = detailLink;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<String> getUnawardFeedbacks() {
        return unawardFeedbacks;
    }

    public void setUnawardFeedbacks(ArrayList<String> unawardFeedbacks) {
        this.unawardFeedbacks = unawardFeedbacks;
    }

    public String getActivityRule() {
        return activityRule;
    }

    public void setActivityRule(String activityRule) {
        this.activityRule = activityRule;
    }
}
