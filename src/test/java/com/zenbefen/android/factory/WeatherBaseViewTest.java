/*
 * Checks the launcher's weather module against what the local server returns. setUp starts the
 * server, builds LauncherActivity and polls until the temperature is filled, so every test sees
 * loaded weather. One test compares each weather view with expected texts; the other clicks share
 * and follows the screenshot through a progress dialog to the share screen.
 */
package com.zenbefen.android.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbefen.android.core.dialog.MyProgressDialog;
import com.zenbefen.android.factory.modweatherstyle1.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherBaseViewTest {

    private ApiServer server;
    private LauncherActivity launcher;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        TestSupport.waitFor(() -> text(R.id.weather_temp).length() > 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String text(int id) {
        return ((TextView) launcher.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheModuleWeather() {
        // The expected times and dates are formatted from this instant with the JVM's default zone
        // and locale, so they follow the machine the test runs on.
        Date published = new Date(1765850400L * 1000);
        assertEquals("18", text(R.id.weather_temp));
        // The temperature uses a custom typeface, so it must differ from the default one.
        assertNotSame(Typeface.DEFAULT, ((TextView) launcher.findViewById(R.id.weather_temp)).getTypeface());
        assertEquals("3级", text(R.id.weather_wind));
        assertEquals("65%", text(R.id.weather_rain));
        assertEquals("良", text(R.id.weather_quality));
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.weather_quality).getVisibility());
        assertEquals(new SimpleDateFormat("HH:mm").format(published) + " 发布", text(R.id.weather_publish_time));
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(published), text(R.id.weather_date));
        assertEquals(new SimpleDateFormat("EEEE").format(published), text(R.id.weather_week));
        // The second date line is a lunar date: an optional leap mark, a month name and a day from
        // 初一 to 三十.
        assertTrue(text(R.id.weather_date2).matches("闰?[正二三四五六七八九十冬腊]月(初[一二三四五六七八九十]|十[一二三四五六七八九]|二十|廿[一二三四五六七八九]|三十)"));
        assertEquals("多云", text(R.id.weather_status));
        assertEquals("12/20℃", text(R.id.weather_today_temp));
        assertEquals("多云", text(R.id.weather_today_status));
        assertEquals("10/17℃", text(R.id.weather_tomorrow_temp));
        assertEquals("小雨", text(R.id.weather_tomorrow_status));
        assertTrue(((ImageView) launcher.findViewById(R.id.weather_tomorrow_img)).getDrawable() != null);
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.weather_voice_img).getVisibility());
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.weather_voice_layout).getVisibility());
    }

    @Test
    public void shareSavesScreenshotAndOpensShareModule() throws Exception {
        // Sharing first shows a MyProgressDialog while the screenshot is written.
        launcher.findViewById(R.id.weather_share_img).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof MyProgressDialog);
        // peek leaves the intent in place, so the get call below still returns it.
        TestSupport.waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        Intent share = shadowOf(launcher).getNextStartedActivity();
        assertEquals("com.zenbefen.android.factory.ShareActivity", share.getComponent().getClassName());
        assertEquals("weather1", share.getStringExtra("sign"));
        assertEquals("1", share.getStringExtra("wx_share_is_bitmap"));
        // The screenshot travels as a path to a non-empty PNG file, marked as a bitmap share by
        // wx_share_is_bitmap 1.
        assertTrue(share.getStringExtra("pic_path").endsWith(".png"));
        assertTrue(new File(share.getStringExtra("pic_path")).length() > 0);
        // The dialog is closed once the share screen has started.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }
}
