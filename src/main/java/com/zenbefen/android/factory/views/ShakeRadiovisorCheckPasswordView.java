/*
 * Shows a password-entry panel that checks an activity password with the server and, on success,
 * opens an activity screen filled with the parsed details. The submit handler checks the input,
 * the login token and connectivity, then calls the static checkKeys, which other callers can also
 * use without the panel. checkKeys builds a request URL from the module's configured API. Its
 * success callback picks one outcome: a failure toast, a server error, a re-login, an external
 * link, or one of two screens chosen by isShakeTurnPrize. Each outcome is reported through the
 * optional OnCheckListener, whose stopLoading, goFinish and afterFinish calls mark progress.
 */
package com.zenbefen.android.factory.views;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.login.ILoginListener;
import com.zenbefen.android.factory.login.LoginUtil;
import com.zenbefen.android.factory.shakebase.R;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.ShakeRadiovisorJsonUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.VibratorUtil;
import com.zenbefen.android.factory.util.ViewBackGroundUtil;
import com.zenbefen.android.factory.util.json.JsonUtil;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.util.CustomToast;
import com.zenbefen.android.util.HGLNet;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShakeRadiovisorCheckPasswordView extends LinearLayout {

    private Context mContext;
    private String title;
    /**
     * Optional; when non-empty it is sent as activity_id and passed on to the next screen as
     * shake_id.
     */
    private String contentId;
    /**
     * Used to look up the module's API configuration, to route login and to build the target
     * screen names.
     */
    private String sign;
    /**
     * Chooses which of the two screens opens after a successful check.
     */
    private boolean isShakeTurnPrize;

    private View rootView;
    private LinearLayout bind_ll;
    private TextView bind_tip;
    private EditText bind_code;
    private TextView bind_cancel, bind_submit;

    private boolean checking = false;

    private OnCheckListener onCheckListener;

    /**
     * This constructor skips initView, so no child views exist, no click handlers are set, and
     * setFilters does nothing.
     */
    public ShakeRadiovisorCheckPasswordView(Context context) {
        super(context);
    }

    /**
     * The fields must be assigned before initView runs, because initView reads title for the tip
     * text and the click handlers read sign, contentId and isShakeTurnPrize.
     */
    public ShakeRadiovisorCheckPasswordView(Context context, String sign, String title, String contentId, boolean isShakeTurnPrize) {
        super(context);
        this.mContext = context;
        this.title = title;
        this.contentId = contentId;
        this.sign = sign;
        this.isShakeTurnPrize = isShakeTurnPrize;
        initView(context);
    }

    private void initView(Context context) {

        // Inflated with a null parent, so the layout's own root params are dropped and the params
        // built below apply when the view is added.
        rootView = LayoutInflater.from(context).inflate(R.layout.bind_tel_layout2, null);

        bind_ll = rootView.findViewById(R.id.bind_ll);

        bind_tip = rootView.findViewById(R.id.bind_tip);

        // An empty title keeps the tip text that the layout defines.
        if (!TextUtils.isEmpty(title)) {
            bind_tip.setText(title);
        }

        bind_code = rootView.findViewById(R.id.bind_code);
        bind_code.setBackgroundDrawable(ViewBackGroundUtil.myCustomShape(4, 0xffffffff, 2, 0xffb4b4b4));
        bind_ll.setBackgroundDrawable(ViewBackGroundUtil.myCustomShape(15, 0xffffffff, 0, 0xffffffff));

        bind_cancel = rootView.findViewById(R.id.bind_cancel);
        bind_submit = rootView.findViewById(R.id.bind_submit);
        // The panel is three quarters of Variable.WIDTH, and its height fits the content; a width
        // of 1080 gives 810 pixels.
        LayoutParams params = new LayoutParams((int) (Variable.WIDTH * 0.750), ViewGroup.LayoutParams.WRAP_CONTENT);
        setListener();
        addView(rootView, params);
    }

    private void setListener() {
        // Checks run in a fixed order and stop at the first failure: empty password, missing login
        // token, then no network. Only after all three pass is the server asked.
        bind_submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding spaces are trimmed, so input made only of spaces counts as empty.
                String keys = bind_code.getText().toString().trim();
                if (TextUtils.isEmpty(keys)) {
                    CustomToast.showToast(mContext, "请输入通关密码", 0);
                    return;
                }
                // With no token the user sees a prompt, and the login screen opens one second
                // later through a Handler on the current thread's looper. The password is not
                // sent.
                if(TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)){
                    CustomToast.showToast(mContext, "请先登录", 0);
                    new Handler(){
                        public void handleMessage(android.os.Message msg) {
                            LoginUtil.getInstance(mContext).goLogin(sign, null);
                        };
                    }.sendEmptyMessageDelayed(0, 1000);

                    return ;
                }

                if (!Util.isConnected()) {
                    CustomToast.showToast(mContext, R.string.error_connection, 100);
                    return;
                }
                // The listener is read at click time, so setOnCheckListener may be called after
                // construction. If it was never set, checkKeys still runs but reports nothing.
                checkKeys(mContext, sign, keys, contentId, isShakeTurnPrize, onCheckListener);
            }
        });

        bind_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only notifies the listener; the panel does not remove itself.
                if (onCheckListener != null) {
                    onCheckListener.goFinish();
                }
            }
        });
    }

    /**
     * mContext must be an Activity, because every path that vibrates casts it. The network check
     * is repeated here because callers may reach this method without the panel's own checks.
     */
    public static void checkKeys(final Context mContext, final String sign, final String keys, final String content_id, final boolean isShakeTurnPrize, final OnCheckListener onCheckingListener) {

        if (!Util.isConnected()) {
            CustomToast.showToast(mContext, R.string.error_connection, 100);
            return;
        }
        Map<String, String> copyModuleData = ConfigureUtils.getModuleData(sign);
        // The module's "api" entry is turned into a map. A module with no data gives a null map,
        // which is passed on to getUrl.
        copyModuleData = copyModuleData != null ? ConfigureUtils.toMap(copyModuleData.get("api")) : null;
        // The password is percent-encoded, but content_id is appended as it is. For keys "ab c"
        // and content_id "42", the URL ends in "&password=ab%20c&activity_id=42".
        String url = ConfigureUtils.getUrl(copyModuleData, "activity") + "&password=" + Uri.encode(keys);
        if (!TextUtils.isEmpty(content_id)) {
            url += "&activity_id=" + content_id;
        }
        DataRequestUtil.getInstance(mContext).request(url, 10000,new HGLNet.SuccessResponseListener() {
            @Override
            public void successResponse(String data) {

                // An empty body, an empty JSON array, an empty JSON string or the text null are
                // all treated as a network failure, and the listener is told to stop loading.
                if (TextUtils.isEmpty(data) || data.equals("[]") || data.equals("\"\"") || data.equalsIgnoreCase("null")) {
                    VibratorUtil.Vibrate((Activity) mContext, 500);
                    CustomToast.showToast(mContext, "网络异常，请重试", 100);
                    if (onCheckingListener != null) {
                        onCheckingListener.stopLoading(true);
                    }
                    return;
                }

                String id = "", title = "", co_request_probality = "";
                String outlink = "", detail_link = "", lottery_bg = "", brief = "";
                int noticeType = -1;
                String noticeContent = "";
                ArrayList<String> unaward_feedbacks = new ArrayList<String>();
                // A plain substring test sends the body here, and ErrorText wins over ErrorCode
                // when both hold values. If the body does not parse as JSON, the exception is
                // printed and control falls through to the normal parse below.
                if ((data.contains("ErrorText") || data.contains("ErrorCode"))) {
                    String error = "";
                    try {
                        JSONObject obj = new JSONObject(data);
                        if (obj != null) {
                            String eText = obj.optString("ErrorText");
                            String eCode = obj.optString("ErrorCode");
                            if (!Util.isEmpty(eText)) {
                                error = eText;
                            } else if (!Util.isEmpty(eCode)) {
                                error = eCode;
                            }
                        }
                        VibratorUtil.Vibrate((Activity) mContext, 500);
                        // The token error, compared ignoring case, is the only case that calls
                        // stopLoading(false). Login opens 1.5 seconds later with an empty success
                        // callback, so the check is not retried afterwards.
                        if(error.equalsIgnoreCase("NO_ACCESS_TOKEN")){
                            error="请重新登录";
                            CustomToast.showToast(mContext, error, 100);
                            new Handler(){
                                public void handleMessage(android.os.Message msg) {
                                    LoginUtil.getInstance(mContext).goLogin(sign, new ILoginListener() {
                                        @Override
                                        public void onLoginSuccess(Context mContext) {
                                        }
                                    });
                                };
                            }.sendEmptyMessageDelayed(0, 1500);
                            if (onCheckingListener != null) {
                                onCheckingListener.stopLoading(false);
                            }
                            return ;

                        }
                        // Any other error text or code is shown as the toast text, and the
                        // listener is told to stop loading.
                        CustomToast.showToast(mContext, error, 100);
                        if (onCheckingListener != null) {
                            onCheckingListener.stopLoading(true);
                        }

                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // A parse failure here is only printed. Fields not yet read keep the defaults
                // declared above, and the outcome below is decided from whatever was read.
                try {
                    JSONObject obj = new JSONObject(data);
                    if (obj != null) {
                        id = JsonUtil.parseJsonBykey(obj, "id");
                        outlink = JsonUtil.parseJsonBykey(obj, "outlink");
                        detail_link = JsonUtil.parseJsonBykey(obj, "detail_link");
                        co_request_probality = JsonUtil.parseJsonBykey(obj, "co_request_probality");
                        title = JsonUtil.parseJsonBykey(obj, "title");
                        brief = JsonUtil.parseJsonBykey(obj, "brief");
                        noticeType = JsonUtil.parseIntJsonBykey(obj, "notice_type");
                        noticeContent = JsonUtil.parseJsonBykey(obj, "notice_content");
                        if (obj.has("unaward_feedback")) {
                            unaward_feedbacks = ShakeRadiovisorJsonUtil.analyzeJsonToArray(obj);
                        }

                        // lottery_bg is read only when both act_detail and its lottery_bg entry
                        // hold values, each tested through parseJsonBykey before getJSONObject is
                        // called.
                        if (!Util.isEmpty(JsonUtil.parseJsonBykey(obj, "act_detail"))) {
                            JSONObject actObj = obj.getJSONObject("act_detail");
                            if (actObj != null) {
                                if (!Util.isEmpty(JsonUtil.parseJsonBykey(actObj, "lottery_bg"))) {
                                    lottery_bg = ShakeRadiovisorJsonUtil.parseIndexpic(actObj.getJSONObject("lottery_bg"));
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // An external link takes priority: if outlink is set, it opens even when id and
                // title are also present, and goFinish is not called.
                if (!TextUtils.isEmpty(outlink)) {
                    if (onCheckingListener != null) {
                        onCheckingListener.stopLoading(true);
                    }
                    Go2Util.goTo(mContext, "", outlink, "", null);
                    return;
                } else if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(title)) {
                    Bundle bundle = new Bundle();

                    bundle.putString("shake_activity_id", id);
                    bundle.putString("co_attend_password", keys);
                    bundle.putString("shake_activity_title", title);
                    bundle.putString("shake_activity_brief", brief);

                    // Optional values are put only when non-empty, so the next screen finds the
                    // key missing rather than empty.
                    if (!Util.isEmpty(detail_link)) {
                        bundle.putString("shake_detail_link", detail_link);
                    }

                    if (!TextUtils.isEmpty(co_request_probality)) {
                        bundle.putString("co_request_probality", co_request_probality);
                    }

                    if (!Util.isEmpty(lottery_bg)) {
                        bundle.putString("shake_lottery_bg", lottery_bg);
                    }

                    // The listener is told to finish before the next screen is requested, and
                    // afterFinish is called only after that request.
                    if (onCheckingListener != null) {
                        onCheckingListener.stopLoading(true);
                        onCheckingListener.goFinish();
                    }
                    if (unaward_feedbacks != null && unaward_feedbacks.size() > 0) {
                        bundle.putStringArrayList("shake_unaward_feedback", unaward_feedbacks);
                    }
                    // The notice is forwarded only when noticeType differs from its -1 default,
                    // and its content is sent with it even if empty.
                    if (noticeType != -1) {
                        bundle.putInt("shake_notice_type", noticeType);
                        bundle.putString("shake_notice_content", noticeContent);
                    }

                    if (!TextUtils.isEmpty(content_id)) {
                        bundle.putString("shake_id", content_id);
                    }
                    // The target is named by joining sign with a screen name: ShakeTurnPrize when
                    // isShakeTurnPrize is true, otherwise ShakeRadiovisorInteraction.
                    if (isShakeTurnPrize) {
                        Go2Util.goTo(mContext, Go2Util.join(sign, "ShakeTurnPrize", null), "", "", bundle);
                    } else {
                        Go2Util.goTo(mContext, Go2Util.join(sign, "ShakeRadiovisorInteraction", null), "", "", bundle);
                    }

                    if (onCheckingListener != null) {
                        onCheckingListener.afterFinish();
                    }
                } else {
                    // A reply with neither an outlink nor both id and title is reported like an
                    // empty reply.
                    VibratorUtil.Vibrate((Activity) mContext, 500);
                    CustomToast.showToast(mContext, "网络异常，请重试", 100);
                    if (onCheckingListener != null) {
                        onCheckingListener.stopLoading(true);
                    }
                }
            }
        }, new HGLNet.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                // Connectivity is checked again at failure time to choose between the
                // no-connection message and the generic retry message. Only the generic case
                // vibrates.
                if (!Util.isConnected()) {
                    CustomToast.showToast(mContext, R.string.error_connection, 100);
                } else {
                    VibratorUtil.Vibrate((Activity) mContext, 500);
                    CustomToast.showToast(mContext, "网络异常，请重试", 100);
                }
                if (onCheckingListener != null) {
                    onCheckingListener.stopLoading(true);
                }
            }
        });
    }

    /**
     * Focuses the password field and asks the input method to show the keyboard; it sets no input
     * filters.
     */
    public void setFilters() {
        if (bind_code != null) {
            bind_code.setFocusableInTouchMode(true);
            bind_code.requestFocus();
            InputMethodManager inputManager =
                    (InputMethodManager) bind_code.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(bind_code, 0);
        }
    }

    /**
     * Receives progress from checkKeys; only afterFinish has a default body, and that body is
     * empty.
     */
    abstract public static class OnCheckListener {
        /**
         * isFinish is false only on the re-login path; every other outcome passes true.
         */
        public abstract void stopLoading(boolean isFinish);

        public abstract void goFinish();

        public void afterFinish() {

        }
    }

    public void setOnCheckListener(OnCheckListener onCheckListener) {
        this.onCheckListener = onCheckListener;
    }

}
