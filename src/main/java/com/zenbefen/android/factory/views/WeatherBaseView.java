/*
 * Shows a weather panel with the current reading, today's and tomorrow's forecasts, the publish
 * time, dates and an ad image, all filled from a WeatherStye1Bean by setData. Construction
 * inflates the layout and binds every child view. setData must run before sharing, because it
 * stores the fragment and sign that the share task reads, and it is the only place the share
 * button gets a click handler. Sharing takes a screenshot of the fragment's activity on a
 * background thread, saves it as a PNG, and opens the share screen with the file path.
 */
package com.zenbefen.android.factory.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.core.dialog.MyProgressDialog;
import com.zenbefen.android.factory.ModWeatherStyle1PagerFragment;
import com.zenbefen.android.factory.bean.WeatherDayBean;
import com.zenbefen.android.factory.bean.WeatherStye1Bean;
import com.zenbefen.android.factory.modweatherstyle1.R;
import com.zenbefen.android.factory.util.DateLunarUtil;
import com.zenbefen.android.factory.util.Go2Util;
import com.zenbefen.android.factory.util.ScreenShotUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.util.ui.ImageLoaderUtil;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.util.StorageUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WeatherBaseView extends RelativeLayout {
    private Context mContext;
    /**
     * Loaded from an asset font in initView and applied only to the large current temperature.
     */
    private Typeface typeface;

    private ImageView weatherAd1;
    private RelativeLayout weatherBottomLayout;
    private TextView weatherTodayTemp;
    private TextView weatherTodayStatus;
    private ImageView weatherTodayImg;
    private TextView weatherTomorrowTemp;
    private TextView weatherTomorrowStatus;
    private ImageView weatherTomorrowImg;
    private TextView weatherWind;
    private TextView weatherRain;
    private TextView weatherQuality;
    private TextView weatherPublishTime;
    private LinearLayout weatherTempLayout;
    private TextView weatherTemp;
    private TextView weatherStatus;
    private ImageView weatherVoiceImg;
    private ImageView weatherShareImg;
    private LinearLayout weatherVoiceLayout;
    private TextView weatherVoiceHost;
    private TextView weatherVoiceMessage;
    private TextView weatherVoiceChange;
    private TextView weatherDate;
    private TextView weatherWeek;
    private TextView weatherDate2;

    private ModWeatherStyle1PagerFragment fragment;
    private String sign;

    public WeatherBaseView(Context context) {
        super(context);
        initView(context);
    }

    public WeatherBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Both constructors call this, so the layout is inflated and the views are bound whether the
     * view is built in code or from XML. createFromAsset throws if the font asset is missing.
     */
    public void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_weather_base, null);
        mContext = context;
        addView(view);
        typeface = Typeface.createFromAsset(context.getAssets(), "Helvetica_Neue_UltraLight.ttf");
        assignViews(view);
    }

    private void assignViews(View view) {
        weatherAd1 = view.findViewById(R.id.weather_ad_1);
        weatherBottomLayout = view.findViewById(R.id.weather_bottom_layout);
        weatherTodayTemp = view.findViewById(R.id.weather_today_temp);
        weatherTodayStatus = view.findViewById(R.id.weather_today_status);
        weatherTodayImg = view.findViewById(R.id.weather_today_img);
        weatherTomorrowTemp = view.findViewById(R.id.weather_tomorrow_temp);
        weatherTomorrowStatus = view.findViewById(R.id.weather_tomorrow_status);
        weatherTomorrowImg = view.findViewById(R.id.weather_tomorrow_img);
        weatherWind = view.findViewById(R.id.weather_wind);
        weatherRain = view.findViewById(R.id.weather_rain);
        weatherQuality = view.findViewById(R.id.weather_quality);
        weatherPublishTime = view.findViewById(R.id.weather_publish_time);
        weatherTempLayout = view.findViewById(R.id.weather_temp_layout);
        weatherTemp = view.findViewById(R.id.weather_temp);
        weatherStatus = view.findViewById(R.id.weather_status);
        weatherVoiceImg = view.findViewById(R.id.weather_voice_img);
        weatherShareImg = view.findViewById(R.id.weather_share_img);
        weatherVoiceLayout = view.findViewById(R.id.weather_voice_layout);
        weatherVoiceHost = view.findViewById(R.id.weather_voice_host);
        weatherVoiceMessage = view.findViewById(R.id.weather_voice_message);
        weatherVoiceChange = view.findViewById(R.id.weather_voice_change);
        weatherDate = view.findViewById(R.id.weather_date);
        weatherWeek = view.findViewById(R.id.weather_week);
        weatherDate2 = view.findViewById(R.id.weather_date2);

        weatherTemp.setTypeface(typeface);
        // The ad keeps a fixed ratio to screen width: a width of 1080 gives 1080 × 0.374 = 403.92,
        // cast down to 403 pixels high.
        RelativeLayout.LayoutParams lp = new LayoutParams(Variable.WIDTH, (int) (Variable.WIDTH * 0.374f));
        weatherAd1.setLayoutParams(lp);

    }

    /**
     * A null bean leaves the view untouched. Otherwise update_timestamp must be a numeric string
     * of seconds, and the daily list must hold at least two entries, today first and tomorrow
     * second, or this throws.
     */
    public void setData(final WeatherStye1Bean bean, ModWeatherStyle1PagerFragment f, String s, String show_play_audio) {
        if (bean == null) {
            return;
        }
        fragment = f;
        sign = s;
        Util.setText(weatherTemp, bean.getNow_tmp());
        Util.setText(weatherWind, bean.getNow_sc() + Util.getString(R.string.weather_wind_unit));

        // The quality is hidden when a later bean has none.
        if (!TextUtils.isEmpty(bean.getQlty())) {
            Util.setVisibility(weatherQuality, View.VISIBLE);
            weatherQuality.setText(bean.getQlty());
        } else {
            Util.setVisibility(weatherQuality, View.GONE);
        }

        // The seconds are turned into milliseconds below. All three formats use the default locale
        // and time zone, so the clock and weekday name follow the system settings.
        long t = Long.parseLong(bean.getUpdate_timestamp());

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd");
        SimpleDateFormat sdf2 = new SimpleDateFormat("EEEE");

        Date date = new Date(t * 1000);
        Util.setText(weatherPublishTime, mContext.getString(R.string.weather_publish_time, sdf.format(date)));
        Util.setText(weatherDate, sdf1.format(date));
        Util.setText(weatherRain, bean.getHum() + "%");
        // The lunar date is computed by DateLunarUtil without the bean's timestamp.
        Util.setText(weatherDate2, DateLunarUtil.getNongLi());
        Util.setText(weatherWeek, sdf2.format(date));

        WeatherDayBean today = bean.getDailyBean().get(0);
        WeatherDayBean tomrrow = bean.getDailyBean().get(1);

        Util.setText(weatherStatus, bean.getTxt());
        // Shown as min/max with a Celsius sign; a min of 18 and a max of 26 give "18/26℃".
        Util.setText(weatherTodayTemp, today.getTmpMin() + "/" + today.getTmpMax() + "℃");
        Util.setText(weatherTodayStatus, today.getTxt_d());
        Util.setText(weatherTomorrowTemp, tomrrow.getTmpMin() + "/" + tomrrow.getTmpMax() + "℃");
        Util.setText(weatherTomorrowStatus, tomrrow.getTxt_d());

        // Both icons load into 30 dp sizes with the default icon as placeholder, and the icon's
        // own width and height are passed along.
        ImageLoaderUtil.loadingImg(mContext, weatherTodayImg, ImageLoaderUtil.setImageLoadMap(today.getIcon_d().getUrl(), R.drawable.weather_default_icon, false, true,
                Util.toDip(30), Util.toDip(30), today.getIcon_d().getWidth(), today.getIcon_d().getHeight()), null);
        ImageLoaderUtil.loadingImg(mContext, weatherTomorrowImg, ImageLoaderUtil.setImageLoadMap(tomrrow.getIcon_d().getUrl(), R.drawable.weather_default_icon, false, true,
                Util.toDip(30), Util.toDip(30), tomrrow.getIcon_d().getWidth(), tomrrow.getIcon_d().getHeight()), null);

        // Each setData call replaces this handler, so a share uses the fragment and sign from the
        // latest call.
        weatherShareImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                goShare(bean);
            }
        });

        // Only the value "1" shows the voice views. Any other value leaves their visibility as it
        // was, so once shown they stay shown across later calls.
        if (TextUtils.equals("1", show_play_audio)) {
            Util.setVisibility(weatherVoiceImg, View.VISIBLE);
            Util.setVisibility(weatherVoiceLayout, View.VISIBLE);
        }
    }

    /**
     * Each call starts a new task, so repeated taps can produce several screenshots.
     */
    private void goShare(WeatherStye1Bean bean) {
        new ScreenShot2ShareTask().execute();

    }

    private class ScreenShot2ShareTask extends AsyncTask<String, Void, String> {

        private String screenShotPath;
        private Dialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cancelling the dialog cancels the task, so the share screen does not open.
            dialog = new MyProgressDialog(mContext, R.style.CommunityDialogStyle, false);
            dialog.setCancelable(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    cancel(true);
                }
            });
            dialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is dismissed before the share screen opens.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // The path field set in doInBackground is used instead of result; the two hold the
            // same value.
            if (!TextUtils.isEmpty(screenShotPath)) {
                Bundle bundle = new Bundle();
                bundle.putString("pic_path", screenShotPath);
                bundle.putString("wx_share_is_bitmap", "1");
                Go2Util.goShareActivity(mContext, sign, bundle, null);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // The storage directory is created if it is missing, before the file is written.
            File file = new File(StorageUtils.getPath(mContext));
            if (!file.exists()) {
                file.mkdirs();
            }
            // The file is named by the current time in milliseconds, so successive shares write
            // separate files.
            screenShotPath = StorageUtils.getPath(mContext) + System.currentTimeMillis() + ".png";
            // fragment comes from setData and must still be attached to an activity when this
            // runs.
            Bitmap bitmap = ScreenShotUtil.takeScreenShot(fragment.getActivity());
            ScreenShotUtil.savePic(bitmap, screenShotPath);
            return screenShotPath;
        }

    }
}
