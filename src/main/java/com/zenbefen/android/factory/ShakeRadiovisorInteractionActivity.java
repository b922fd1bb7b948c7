/*
 * Runs a shake-to-win screen: a shake reported by ShakeListener starts a looping sound and an icon
 * animation, then after a delay either draws a local result or asks the server whether the shake
 * won, and shows the outcome in a ShakeResultPopManager popup. Activity data comes from the launch
 * bundle and, when a password is present, from an "activity" request. The flags running, isActive
 * and needReShake are shared by the delayed callbacks so that results arriving during a pause,
 * during a round or after the rules page was opened are dropped. Side requests fill an ad banner,
 * a scrolling notice and, in the special layout, a count label.
 */
package com.zenbefen.android.factory;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.zenbefen.android.factory.base.BaseApplication;
import com.zenbefen.android.factory.base.BaseSimpleActivity;
import com.zenbefen.android.factory.bean.ShakeADBean;
import com.zenbefen.android.factory.bean.ShakeActivityBean;
import com.zenbefen.android.factory.bean.ShakeRadiovisorBean;
import com.zenbefen.android.factory.dialog.ShakeResultPopManager;
import com.zenbefen.android.factory.listeners.ShakeListener;
import com.zenbefen.android.factory.login.ILoginListener;
import com.zenbefen.android.factory.login.LoginUtil;
import com.zenbefen.android.factory.shakebase.R;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.ShakeRadiovisorJsonUtil;
import com.zenbefen.android.factory.util.ShakeRadiovisorUtils;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ValidateHelper;
import com.zenbefen.android.factory.util.ViewBackGroundUtil;
import com.zenbefen.android.factory.util.json.JsonUtil;
import com.zenbefen.android.factory.util.ui.ImageLoaderUtil;
import com.zenbefen.android.factory.util.ui.ThemeUtil;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.AutoScrollTextView;
import com.zenbefen.android.factory.views.CircleRotateImageView;
import com.zenbefen.android.factory.views.CircleWaveView;
import com.zenbefen.android.library.baidumap.bean.CurrentLocationListener;
import com.zenbefen.android.library.baidumap.util.LocationUtil;
import com.zenbefen.android.util.ConvertUtils;
import com.zenbefen.android.util.HGLNet;
import com.zenbefen.android.util.ResourceUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ShakeRadiovisorInteractionActivity extends BaseSimpleActivity {

    private AutoScrollTextView scroll_text;
    private RelativeLayout shake_main;
    private CircleWaveView circleWaveView;
    private ImageView shake_icon;
    private TextView shake_tip1;
    private CircleRotateImageView shake_voice;
    private ShakeActivityBean currentActivity;
    private ShakeResultPopManager resultPopManager;
    private ShakeListener mShakeListener = null;
    private SoundPool soundPool;
    private Animation shakeAnim;
    private int shakeSoundId;
    /**
     * True while no round is in progress. A shake sets it false, and it returns to true when the
     * popup is dismissed, on resume, or after a request fails while offline.
     */
    private boolean running = true;
    /**
     * False between onPause and onResume; delayed result callbacks check it so no popup is shown
     * and no sound is stopped for a paused screen.
     */
    private boolean isActive = true;
    /**
     * Stream id returned by soundPool.play for the looping shake sound, used later to stop it; it
     * starts as the load id until the first play.
     */
    private int playing_sounds_id;
    private boolean showSound = true;
    /**
     * Percentage gate for asking the server: a round calls loadShakeResult only when this is at
     * least 1 and ShakeRadiovisorUtils.getRandom(101) is not above it. With 0 every round falls
     * back to local result code 9.
     */
    private int request_probality = 100;
    /**
     * Both coordinates are copied from the Variable globals and sent with the is_win request; an
     * empty string means no fix is known yet.
     */
    private String latitude = "";// 纬度
    private String longitude = "";// 经度
    private int bt_color;
    /**
     * Set when the rules menu is opened and cleared at the start of each shake; pending result
     * callbacks skip showing anything while it is true.
     */
    private boolean needReShake = false;
    /**
     * Messages for rounds that do not win, handed to the popup with every local or server result.
     */
    private ArrayList<String> unaward_feedbacks;
    private String coAttendPsw;
    /**
     * Module name of the win detail page; getWinningList also compares it to decide whether to
     * send activity_id.
     */
    private String shakeRadiovisorWinInfoDetail = "ShakeRadiovisorWinningInformation";

    private View shake_state;
    private ImageView shake_bg;
    /**
     * Banner size set in initViews: full screen width and a quarter of that as height, e.g. a
     * width of 1080 gives 270.
     */
    private int adImgWidth;
    private int adImgHeight;
    private ImageView shake_ad_iv;
    private RelativeLayout shake_ad_rl;
    private ShakeADBean shakeADBean;
    private ImageView shake_ad_close;
    private TextView tvShakeCount;
    private CircleRotateImageView ivShakeRule;
    /**
     * Read from the attrs/isShowHaiYanOrder setting; when true the count label and rule icon are
     * shown, the popup uses shake_result_pop_2 and the count is reloaded after results and on
     * resume.
     */
    private boolean isSpecial = false;
    /**
     * True when the activity has no activity id: shakes are then allowed without login, results
     * are always drawn locally, and the info button of the popup does nothing.
     */
    private boolean isJustTry;// 是否试一试

    /**
     * -1 is the default when the bundle has no type, and initNotice then leaves the notice strip
     * unchanged.
     */
    private int noticeType = -1;// （notice_type 1：无公告 2：本期中奖公告 3：历史中奖公告 4：自定义公告）
    private String noticeContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shake_radiovisor);
        // Falls back to the same default name when the module configuration has no value.
        shakeRadiovisorWinInfoDetail = ConfigureUtils.getMultiValue(module_data, "attrs/ShakeRadiovisorWinInfoDetail", "ShakeRadiovisorWinningInformation");// 中奖详情页模块
        // Registers this screen with the shared login helper; onDestroy unregisters it.
        LoginUtil.getInstance(mContext).register(this);
        mShakeListener = new ShakeListener(this);
        shakeAnim = AnimationUtils.loadAnimation(mContext, R.anim.shake_anim);
        // Views must be found first, since the following setup steps color, bind and fill them.
        initViews();
        setParameter();
        setBaseListener();
        initDatas();
        initSound();
        shake_voice.resetRoatate();
        longitude = Variable.LNG;
        latitude = Variable.LAT;
        // When the global coordinates are still empty, a new location fix is requested so the
        // is_win request can carry them.
        if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
            onGetLocation();
        }
        // Ad, notice and popup are set up 500 ms later; until initPop runs, resultPopManager is
        // null and every shake is ignored.
        getHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                loadAndShowAD();
                initNotice();
                initPop();
            }
        }, 500);
    }

    /**
     * Builds a fresh ShakeActivityBean from the launch bundle; with no bundle, currentActivity
     * stays null and nothing here runs.
     */
    private void initDatas() {

        if (bundle != null) {
            unaward_feedbacks = bundle.getStringArrayList("shake_unaward_feedback");
            currentActivity = new ShakeActivityBean();
            currentActivity.setId(bundle.getString("shake_id"));
            String activityId = bundle.getString("shake_activity_id");
            currentActivity.setActivityId(activityId);
            currentActivity.setTitle(bundle.getString("shake_activity_title"));
            currentActivity.setDetailLink(bundle.getString("shake_detail_link", null));
            coAttendPsw = bundle.getString("co_attend_password");
            currentActivity.setCoAttendPsw(coAttendPsw);
            String co_request_probality = bundle.getString("co_request_probality");
            currentActivity.setCoProbality(co_request_probality);
            currentActivity.setLotteryBg(bundle.getString("shake_lottery_bg", null));
            currentActivity.setBrief(bundle.getString("shake_activity_brief", ""));
            noticeType = bundle.getInt("shake_notice_type", -1);
            noticeContent = bundle.getString("shake_notice_content");
            if (!TextUtils.isEmpty(co_request_probality)) {
                // An unparsable value falls back to 100.
                request_probality = ConvertUtils.toInt(co_request_probality, 100);
            }
            // Without an activity id the screen runs in try mode from local data; otherwise the
            // full activity is fetched, which needs the co_attend_password.
            if (TextUtils.isEmpty(activityId)) {
                showActivityInfo();
            } else {
                loadDetailInfo();
            }
        }
    }

    @Override
    protected void getModuleData() {
        super.getModuleData();
        // Button color from module data, used by setParameter for the notice strip, tip and wave,
        // and by initPop for the popup.
        bt_color = ShakeRadiovisorUtils.getButtonBg(module_data);
    }

    @Override
    protected void left2Right() {

    }

    /**
     * Type 1 passes null, which hides the notice strip; types 2 and 3 fetch winners; type 4 shows
     * the custom text; any other value leaves the strip as it is.
     */
    private void initNotice() {
        if (noticeType != -1) {
            switch (noticeType) {
                case 1:
                    setScrollNotice(null);
                    break;
                case 2:// 本期中奖公告
                case 3:// 历史中奖公告，两个公告类型请求同样接口
                    getWinningList();
                    break;
                case 4:
                    setScrollNotice(noticeContent);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Re-reads password and try mode from currentActivity, because loadDetailInfo replaces the
     * whole bean before calling this.
     */
    private void showActivityInfo() {
        coAttendPsw = currentActivity.getCoAttendPsw();
        isJustTry = TextUtils.isEmpty(currentActivity.getActivityId());
        if (isJustTry) {
            Util.setText(shake_tip1, ResourceUtils.getString(R.string.shake_tip10));
        } else {
            Util.setText(shake_tip1, currentActivity.getBrief());
        }
        // A probability sent with the activity overrides the current one, with 100 as the fallback
        // for unparsable text.
        if (!TextUtils.isEmpty(currentActivity.getCoProbality())) {
            request_probality = ConvertUtils.toInt(currentActivity.getCoProbality(), 100);
        }
        if (!Util.isEmpty(currentActivity.getLotteryBg())) {
            ImageLoaderUtil.loadingImg(mContext, currentActivity.getLotteryBg(), shake_bg, -1);
        }
    }

    private void initViews() {
        shake_bg = findViewById(R.id.shake_bg);
        shake_state = findViewById(R.id.shake_state);
        scroll_text = findViewById(R.id.scroll_text);
        shake_main = findViewById(R.id.shake_main);
        circleWaveView = findViewById(R.id.circleWaveView);
        shake_icon = findViewById(R.id.shake_icon);
        shake_tip1 = findViewById(R.id.shake_tip1);
        shake_voice = findViewById(R.id.shake_voice);
        shake_ad_rl = findViewById(R.id.shake_ad_rl);
        shake_ad_iv = findViewById(R.id.shake_ad_iv);
        shake_ad_close = findViewById(R.id.shake_ad_close);

        adImgWidth = Variable.WIDTH;
        adImgHeight = Variable.WIDTH * 9 / 36;
        ViewGroup.LayoutParams layoutParams = shake_ad_iv.getLayoutParams();
        layoutParams.width = adImgWidth;
        layoutParams.height = adImgHeight;
        shake_ad_iv.setLayoutParams(layoutParams);

        // The banner stays hidden until loadAndShowAD gets a valid ad.
        Util.setVisibility(shake_ad_rl, View.INVISIBLE);

        tvShakeCount = findViewById(R.id.shake_count);
        ivShakeRule = findViewById(R.id.shake_activity_rule);
        // The setting defaults to "0" when it is not configured.
        isSpecial = ConvertUtils.toBoolean(ConfigureUtils.getMultiValue(module_data, "attrs/isShowHaiYanOrder", "0"));
        if (isSpecial) {
            tvShakeCount.setTextColor(Variable.MAIN_COLOR);
            tvShakeCount.setVisibility(View.VISIBLE);
            ivShakeRule.setVisibility(View.VISIBLE);
        } else {
            tvShakeCount.setVisibility(View.GONE);
            ivShakeRule.setVisibility(View.GONE);
        }

        LoginUtil.getInstance(mContext).register(this);
    }

    /**
     * Fetches the activity with the encoded password and, when known, the activity id. A valid
     * response replaces currentActivity and the no-win messages before the tip and background are
     * redrawn; any exception while building or sending the request is ignored.
     */
    private void loadDetailInfo() {
        try {
            if (TextUtils.isEmpty(coAttendPsw))
                return;
            String url = ConfigureUtils.getUrl(api_data, "activity") + "&password=" + Uri.encode(coAttendPsw);
            if (!TextUtils.isEmpty(currentActivity.getActivityId())) {
                url += "&activity_id=" + currentActivity.getActivityId();
            }
            mDataRequestUtil.request(url, new HGLNet.SuccessResponseListener() {

                @Override
                public void successResponse(String response) {
                    if (ValidateHelper.isValidData(mContext, response)) {
                        currentActivity = ShakeRadiovisorJsonUtil.getActivityInfo(response);
                        unaward_feedbacks = currentActivity.getUnawardFeedbacks();
                        showActivityInfo();
                    }
                }
            }, null);
        } catch (Exception e) {

        }
    }

    /**
     * Adds a 45 dp container with the rule icon to the action bar as menu id 3, which onMenuClick
     * handles.
     */
    @Override
    protected void initActionBar() {
        super.initActionBar();
        actionBar.setTitle(ResourceUtils.getString(R.string.shake_title));
        /************************************************* 游戏规则 *********************************************************/
        ImageView imageView = new ImageView(mContext);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        imageView.setLayoutParams(lp1);

        LinearLayout game_rule_ll = new LinearLayout(mContext);

        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(Util.dip2px(45), Util.dip2px(45));
        lp1.setMargins(Util.toDip(10), Util.toDip(10), Util.toDip(10), Util.toDip(10));

        game_rule_ll.setLayoutParams(lp2);
        game_rule_ll.addView(imageView);

        ThemeUtil.setBackground(mContext, imageView, R.drawable.shakeradiovisor_instruction);

        actionBar.addMenu(3, game_rule_ll, false);

    }

    @Override
    public void onMenuClick(int mid, View v) {
        switch (mid) {
            case 3:// 游戏规则
                needReShake = true;
                try {
                    String detailLink = currentActivity.getDetailLink();
                    if (!Util.isEmpty(detailLink) && (detailLink.startsWith("http://") || detailLink.startsWith("https://"))) {
                        Go2Util.goTo(mContext, Go2Util.join(sign, "", null), detailLink, "", null);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("ABOUT_TYPE", "3");
                        String url;
                        if (Util.isEmpty(detailLink)) {// 默认的游戏规则
                            url = ConfigureUtils.getUrl(api_data, "lottery_game_rule");
                        } else {// 从服务器接口得到的id，此处的id和游戏规则直接拼成url,加载网页
                            // Any other non-empty link is treated as an id, e.g. "12" gives the
                            // lottery_game_rule_cj URL followed by "&id=12".
                            url = ConfigureUtils.getUrl(api_data, "lottery_game_rule_cj") + "&id=" + detailLink;
                        }
                        bundle.putString("url", url);
                        Go2Util.goTo(mContext, Go2Util.join(sign, "About", null), "", "", bundle);
                    }
                } catch (Exception e) {
                }
                break;
            default:
                super.onMenuClick(mid, v);
                break;
        }
    }

    private void setParameter() {
        shake_state.setBackgroundDrawable(ViewBackGroundUtil.myCustomShape(150, bt_color, 0, 0));
        shake_tip1.setTextColor(bt_color);
        circleWaveView.setWaveColor(bt_color);
    }

    /**
     * Requests the user detail for the activity; when is_show_lottery_num is true the label is
     * shown and, if lottery_num is non-empty, filled with the count, otherwise the label is
     * hidden. Errors are ignored.
     */
    private void loadCount() {
        if (currentActivity != null) {
            String url = ConfigureUtils.getUrl(api_data, "user_detai") + "&activity_id=" + currentActivity.getActivityId();
            mDataRequestUtil.request(url, new HGLNet.SuccessResponseListener() {
                @Override
                public void successResponse(String response) {
                    if (ValidateHelper.isValidData(mContext, response, false)) {
                        try {
                            JSONObject dataObj = new JSONObject(response);
                            boolean isShow = ConvertUtils.toBoolean(JsonUtil.parseJsonBykey(dataObj, "is_show_lottery_num"), false);
                            if (isShow) {
                                if (dataObj.has("lottery_num")) {
                                    String num = JsonUtil.parseJsonBykey(dataObj, "lottery_num");
                                    if (!TextUtils.isEmpty(num)) {
                                        tvShakeCount.setText(String.format(getResources().getString(R.string.shake_count), num));
                                    }
                                }
                                Util.setVisibility(tvShakeCount, View.VISIBLE);
                            } else {
                                Util.setVisibility(tvShakeCount, View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new HGLNet.ErrorResponseListener() {
                @Override
                public void errorResponse(String error) {
                }
            });
        }
    }

    /**
     * Loads the ad; only a non-null parsed bean makes the banner visible and loads its image at
     * the banner size. The bean is kept for the banner click.
     */
    private void loadAndShowAD() {
        String url = ConfigureUtils.getUrl(api_data, "ad");
        mDataRequestUtil.request(url, new HGLNet.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                if (ValidateHelper.isValidData(mContext, response, false)) {
                    shakeADBean = ShakeRadiovisorJsonUtil.getShakeADList(response);
                    if (shakeADBean != null) {
                        Util.setVisibility(shake_ad_rl, View.VISIBLE);
                        ImageLoaderUtil.loadingImg(mContext, shakeADBean.getMaterial(), shake_ad_iv, adImgWidth, adImgHeight);
                    }
                }
            }
        }, new HGLNet.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
            }
        });
    }

    /**
     * The winners request sends only the password, plus activity_id when the detail module is
     * ShakeRadiovisorWinningInformation2 or the notice type is 2.
     */
    private void getWinningList() {
        String url = null;
        if (TextUtils.equals("ShakeRadiovisorWinningInformation2", shakeRadiovisorWinInfoDetail) || noticeType == 2) {// 需要参数activity_id
            url = ConfigureUtils.getUrl(api_data, "win_record_now") + "&password=" + Uri.encode(coAttendPsw) + "&activity_id=" + currentActivity.getActivityId();
        } else {
            url = ConfigureUtils.getUrl(api_data, "win_record_now") + "&password=" + Uri.encode(coAttendPsw);
        }
        mDataRequestUtil.request(url, new HGLNet.SuccessResponseListener() {

            @Override
            public void successResponse(String data) {
                // An invalid, empty or failed response hides the notice strip instead of showing
                // old text.
                if (!ValidateHelper.isHogeValidData(mContext, data, false)) {
                    Util.setVisibility(shake_state, View.INVISIBLE);
                } else {
                    ArrayList<ShakeRadiovisorBean> dataBean = ShakeRadiovisorJsonUtil.getWinningList(data);
                    if (dataBean != null && dataBean.size() > 0) {
                        setWinningListData2View(dataBean);
                    } else {
                        Util.setVisibility(shake_state, View.INVISIBLE);
                    }
                }
            }
        }, new HGLNet.ErrorResponseListener() {

            @Override
            public void errorResponse(String error) {
                Util.setVisibility(shake_state, View.INVISIBLE);
            }
        });
    }

    /**
     * Joins every entry as user name, space and title followed by three spaces, e.g. two entries
     * give "A prize1   B prize2   ". The strip is then hidden if the first entry has neither name
     * nor title, overriding setScrollNotice.
     */
    protected void setWinningListData2View(ArrayList<ShakeRadiovisorBean> bean) {
        String content = "";
        int size = bean.size();
        for (int i = 0; i < size; i++) {
            content += bean.get(i).getUser_name() + " " + bean.get(i).getTitle() + "   ";
        }
        setScrollNotice(content);
        if (Util.isEmpty(bean.get(0).getUser_name()) && Util.isEmpty(bean.get(0).getTitle())) {
            Util.setVisibility(shake_state, View.INVISIBLE);
        } else {
            Util.setVisibility(shake_state, View.VISIBLE);
        }
    }

    /**
     * Null or empty content hides the strip; otherwise the text is set, the view is set up with
     * the window manager and scrolling starts.
     */
    private void setScrollNotice(String content) {
        if (TextUtils.isEmpty(content)) {
            Util.setVisibility(shake_state, View.INVISIBLE);
        } else {
            Util.setVisibility(shake_state, View.VISIBLE);
            scroll_text.setText(content);
            scroll_text.init(getWindowManager());
            scroll_text.startScroll();
        }
    }

    /**
     * Must run before any shake is accepted, since onShake ignores shakes while resultPopManager
     * is null.
     */
    private void initPop() {
        resultPopManager = new ShakeResultPopManager(mContext);
        if (isSpecial) {
            resultPopManager.initWindow(bt_color, actionBar, R.layout.shake_result_pop_2);
        } else {
            resultPopManager.initWindow(bt_color, actionBar);
        }
        setPopListener();
    }

    private void setPopListener() {
        if (resultPopManager != null) {
            resultPopManager.setOnResultPopClick(new ShakeResultPopManager.OnResultPopClick() {

                @Override
                public void onInfoClick(String praiseId, String winTempId) {
                    // In try mode no win record exists, so the detail page is not opened.
                    if (!isJustTry) {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", praiseId);
                        bundle.putString("win_temp_id", winTempId);
                        bundle.putBoolean("from_shake", true);
                        Go2Util.goTo(mContext, Go2Util.join(sign, shakeRadiovisorWinInfoDetail, null), "", "", bundle);
                    }
                }

                @Override
                public void onPresentClick() {
                    // After 300 ms, a user without a token sees a toast and is sent to login 2 s
                    // later, and the win record page opens only after a successful login; a
                    // logged-in user goes there directly.
                    Util.getHandler(mContext).postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
                                showToast("请先登录", 0);
                                new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        LoginUtil.getInstance(mContext).goLogin(sign, new ILoginListener() {

                                            @Override
                                            public void onLoginSuccess(Context mContext) {
                                                Go2Util.goTo(mContext, Go2Util.join(sign, "ShakeRadiovisorWinRecord", null), "", "", null);
                                            }
                                        });
                                    }
                                }.sendEmptyMessageDelayed(0, 2000);
                            } else {
                                Go2Util.goTo(mContext, Go2Util.join(sign, "ShakeRadiovisorWinRecord", null), "", "", null);
                            }
                        }
                    }, 300);
                }

                @Override
                public void onShareClick() {
                    // Opens the share URL from the module attribute ShakeRadiovisor_shareURL, or
                    // shows a toast when it is not set.
                    String shareUrl = ConfigureUtils.getMultiValue(module_data, "attrs/ShakeRadiovisor_shareURL", "");
                    if (!TextUtils.isEmpty(shareUrl)) {
                        Go2Util.goTo(mContext, "", shareUrl, "", null);
                    } else {
                        showToast("暂无分享链接");
                    }
                }

            });

            resultPopManager.setOnPopStateChange(new ShakeResultPopManager.OnPopStateChange() {

                @Override
                public void onShowing() {
                    // The shake area is hidden while the popup covers the screen.
                    shake_main.setVisibility(View.INVISIBLE);

                }

                @Override
                public void onDismiss() {
                    // Dismissing the popup is the normal way a round ends and new shakes are
                    // accepted again.
                    running = true;
                    shake_main.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private void setBaseListener() {
        mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {

            @Override
            public void onShakeOver() {
            }

            @SuppressLint("HandlerLeak")
            @Override
            public void onShake() {
                // Outside try mode a shake without a login token starts no round: a toast is shown
                // and login opens after 2 s.
                if (!isJustTry && TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
                    showToast("请登录后再进行摇一摇操作", 0);
                    new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            LoginUtil.getInstance(mContext).goLogin(sign, null);
                        }
                    }.sendEmptyMessageDelayed(0, 2000);
                } else {

                    // Shakes are ignored until the result popup is set up, while it is showing,
                    // while a round is still in progress (running is false), or while the activity
                    // is paused (isActive is false).
                    if (resultPopManager == null || resultPopManager.isShowing() || !running || !isActive) {
                        return;
                    }
                    mShakeListener.stop();
                    mShakeListener.start();
                    shake_icon.startAnimation(shakeAnim);
                    // Blocks further shakes until the popup is dismissed or the screen resumes,
                    // and clearing needReShake lets this round's result be shown.
                    running = false;
                    needReShake = false;
                    if (showSound) {
                        // A loop count of -1 repeats the sound until it is stopped, which happens
                        // when a result is shown, on mute, on pause or on an offline error.
                        playing_sounds_id = soundPool.play(shakeSoundId, 1.0f, 1.0f, 0, -1, 1.0f);
                    }

                    // After 1 s, try mode draws a local result from getRandom(1000); otherwise the
                    // probability gate picks a server request or local code 9. Local results
                    // appear 2 s later, so about 3 s after the shake.
                    Util.getHandler(mContext).postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (isJustTry) {
                                getShakeResultLocal(ShakeRadiovisorUtils.getRandom(1000));
                            } else {
                                if (request_probality >= 1 && ShakeRadiovisorUtils.getRandom(101) <= request_probality) {
                                    loadShakeResult();
                                } else {
                                    getShakeResultLocal(9);
                                }
                            }
                        }
                    }, 1000);
                }
            }
        });

        shake_voice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Muting during a round stops the loop at once; unmuting changes only the icon and
                // does not restart the current loop.
                showSound = !showSound;
                if (!showSound) {
                    if (!running) {
                        soundPool.stop(playing_sounds_id);
                    }
                    ThemeUtil.setImageResource(mContext, shake_voice, R.drawable.shakeradiovisor_silent);
                } else {
                    ThemeUtil.setImageResource(mContext, shake_voice, R.drawable.shakeradiovisor_voice);
                }
            }
        });

        ivShakeRule.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {// 游戏规则
                Bundle bundle = new Bundle();
                bundle.putString("ABOUT_TYPE", "3");
                // The rule icon passes the activity's rule text to the About page instead of a
                // URL.
                bundle.putString("about_content", currentActivity.getActivityRule());
                Go2Util.goTo(mContext, Go2Util.join(sign, "About", null), "", "", bundle);
            }
        });

        shake_ad_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only an ad with a non-empty link opens a page.
                if (!Util.isEmpty(shakeADBean.getLink())) {
                    Go2Util.goTo(mContext, Go2Util.join(sign, "", null), shakeADBean.getLink(), "", null);
                }
            }
        });

        shake_ad_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only hides the banner; shakeADBean is kept.
                Util.setVisibility(shake_ad_rl, View.INVISIBLE);
            }
        });
    }

    /**
     * Shows a local result with the given code after 2 s, but only if the screen is active and the
     * round was not abandoned, then stops the animation and, if sound is on, the loop.
     */
    protected void getShakeResultLocal(final int code) {
        Util.getHandler(mContext).postDelayed(new Runnable() {

            @Override
            public void run() {
                if (isActive && !needReShake) {
                    resultPopManager.showLocalResult(code, unaward_feedbacks);
                    shake_icon.clearAnimation();
                    if (showSound && isActive) {
                        soundPool.stop(playing_sounds_id);
                    }
                }
            }
        }, 2000);
    }

    /**
     * 获取是否中奖信息
     */
    protected void loadShakeResult() {
        // Sends the login token, encoded password, activity id and the current coordinates, which
        // are empty strings when no fix has arrived.
        String url = ConfigureUtils.getUrl(api_data, "is_win") + "&access_token=" + Variable.SETTING_USER_TOKEN + "&co_attend_password="
                + Uri.encode(coAttendPsw) + "&activity_id=" + currentActivity.getActivityId() + "&baidu_latitude=" + latitude + "&baidu_longitude=" + longitude;
        if (!TextUtils.isEmpty(currentActivity.getId())) {
            url += "&activity_id=" + currentActivity.getId();
        }
        mDataRequestUtil.request(url, 10000, new HGLNet.SuccessResponseListener() {

            @Override
            public void successResponse(final String data) {
                // A response is held back 2 s and then dropped if the rules page was opened
                // meanwhile.
                Util.getHandler(mContext).postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (!needReShake)
                            showShakeResult(data);
                    }
                }, 2000);
            }
        }, new HGLNet.ErrorResponseListener() {

            @Override
            public void errorResponse(String error) {
                // Offline, the round is ended without a popup: the sound and animation stop and
                // running is reset so the user can shake again. Online failures fall back to local
                // code 9.
                if (!Util.isConnected()) {
                    showToast(R.string.error_connection, 100);
                    if (showSound) {
                        soundPool.stop(playing_sounds_id);
                    }
                    running = true;
                    shake_icon.clearAnimation();
                } else {
                    if (!needReShake) {
                        getShakeResultLocal(9);
                    }
                }
            }
        });

    }

    /**
     * In the special layout the count is reloaded after each server result. Empty text, "[]",
     * "\"\"" or "null" means no result and shows local code 9, which also stops the sound.
     */
    protected void showShakeResult(String data) {
        if (isActive) {
            if (isSpecial && !isJustTry) {
                loadCount();
            }
            if (TextUtils.isEmpty(data) || data.equals("[]") || data.equals("\"\"") || data.equalsIgnoreCase("null")) {
                getShakeResultLocal(9);
            } else {
                if (showSound) {
                    soundPool.stop(playing_sounds_id);
                }
                ShakeRadiovisorBean bean = ShakeRadiovisorJsonUtil.getShakeWin(data);
                // The server may send a new probability for later rounds; -1 stands for a missing
                // or unparsable value and keeps the current one, while e.g. "40" makes later
                // rounds ask the server only when the random value is at most 40.
                int probility = ConvertUtils.toInt(bean.getCo_request_probality(), -1);
                if (probility > -1) {
                    request_probality = probility;
                }
                showShakeResultPop(bean);
            }
        }
    }

    /**
     * 展示获取的信息
     */
    protected void showShakeResultPop(ShakeRadiovisorBean bean) {
        // A result arriving while the screen is paused is not shown.
        if (isActive) {
            resultPopManager.showShakeResult(bean, unaward_feedbacks);
            shake_icon.clearAnimation();
        }
    }

    @SuppressWarnings("deprecation")
    private void initSound() {
        // Up to 10 streams on the music stream; the sound is loaded once and replayed for each
        // round.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
        shakeSoundId = soundPool.load(mContext, R.raw.classical_shake, 1);
        playing_sounds_id = shakeSoundId;
        soundPool.setLoop(shakeSoundId, -1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing stops a running loop, marks the screen inactive so pending results are dropped,
        // and stops shake detection.
        stopShake();
    }

    private void stopShake() {
        if (!running) {
            running = false;
            if (showSound) {
                soundPool.stop(playing_sounds_id);
            }
        }
        isActive = false;
        shake_icon.clearAnimation();
        if (mShakeListener != null) {
            mShakeListener.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the screen active again and resets running, so a new shake can start even if a
        // round was interrupted by the pause.
        isActive = true;
        resumeShake();
        if (isSpecial && !isJustTry) {
            loadCount();
        }
    }

    private void resumeShake() {
        running = true;
        mShakeListener.start();
    }

    // 没有经纬度时重新定位
    private void onGetLocation() {
        // Offline only a toast is shown. Otherwise a fix is requested, and on success the
        // coordinates are copied again from the Variable globals rather than from the received
        // location; a failed fix is ignored.
        if (!Util.isConnected()) {
            showToast(getResources().getString(R.string.no_connection), 0);
        } else {
            LocationUtil.getLocation(BaseApplication.getInstance(), new CurrentLocationListener() {

                @Override
                public void onReceiveLocationSuccess(BDLocation location) {
                    longitude = Variable.LNG;
                    latitude = Variable.LAT;
                }

                @Override
                public void onReceiveLocationFail() {

                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loop is stopped only if a round was still running with sound on, before the pool is
        // released and the login registration is removed.
        if (showSound && !running) {
            soundPool.stop(playing_sounds_id);
        }
        soundPool.release();
        LoginUtil.getInstance(mContext).unregister(this);
    }

}
