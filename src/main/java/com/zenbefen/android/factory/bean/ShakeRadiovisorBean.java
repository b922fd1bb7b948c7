/*
 * Holds one shake result as strings; ShakeResultPopManager reads it to decide between the won and
 * not-won views.
 */
package com.zenbefen.android.factory.bean;

public class ShakeRadiovisorBean {

    /**
     * ShakeResultPopManager.showShakeResult treats only the exact string "1" as a win; null or any
     * other value shows the not-won text.
     */
    private String is_win;
    private String id;
    /**
     * Together with id, this is passed to onInfoClick when the won popup's info button is tapped.
     */
    private String win_temp_id;
    private String title;
    /**
     * Loaded into the popup's image for a win, with title shown as its text.
     */
    private String indexpic;
    private String user_name;
    private String co_request_probality;

    public String getIs_win() {
        return is_win;
    }

    public void setIs_win(String is_win) {
        this.is_win = is_win;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getWin_temp_id() {
        return win_temp_id;
    }

    public void setWin_temp_id(String win_temp_id) {
        this.win_temp_id = win_temp_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIndexpic() {
        return indexpic;
    }

    public void setIndexpic(String indexpic) {
        this.indexpic = indexpic;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getCo_request_probality() {
        return co_request_probality;
    }

    public void setCo_request_probality(String co_request_probality) {
        this.co_request_probality = co_request_probality;
    }
}
