/*
 * Drives the shake activity under Robolectric against the local ApiServer. Each test builds the
 * activity from an intent and extras, fakes a shake as two accelerometer readings, and advances
 * the main looper's clock. It then checks views, the latest popup window, toasts, played sounds
 * and started intents. setUp starts the server and resets the static Variable fields before any
 * activity exists, and tearDown stops the server so the next test can bind the same host again.
 * Results that come over HTTP arrive on other threads, so those checks go through
 * TestSupport.waitFor, while timed steps on the main thread only need idle.
 */
package com.zenbefen.android.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenbefen.android.factory.shakebase.R;
import com.zenbefen.android.factory.variable.Variable;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;

import stub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ShakeRadiovisorInteractionActivityTest {

    private ApiServer server;
    private Sensor sensor;
    /**
     * Kept so a test can pause and resume the activity built by the latest open.
     */
    private ActivityController<ShakeRadiovisorInteractionActivity> controller;
    private ShakeRadiovisorInteractionActivity activity;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        // Variable's fields are static and outlive a single test, so each test begins with no
        // login token and a fixed coordinate pair. With LAT set, startup needs no location lookup,
        // which missingCoordinatesTakeDeviceFixOrToastOffline relies on by clearing it.
        Variable.SETTING_USER_TOKEN = "";
        Variable.LAT = "30.5";
        Variable.LNG = "114.3";
        // Robolectric's sensor manager lists no sensors until one is added, so without this the
        // activity would find no accelerometer and shake() would reach no listener.
        sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager()).addSensor(sensor);
    }

    @After
    public void tearDown() {
        // A later setUp binds the same host and port again, so the server has to be stopped after
        // every test.
        server.stop();
    }

    private static SensorManager sensorManager() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    private void open(String sign, Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShakeRadiovisorInteractionActivity.class).putExtra("sign", sign).putExtras(extras);
        // setup() takes the activity through create, start and resume. The 600 ms idle then runs
        // delayed work on the main looper, which shakeBeforePopupIsSetUpIsIgnored shows is needed
        // before a shake counts.
        controller = Robolectric.buildActivity(ShakeRadiovisorInteractionActivity.class, intent).setup();
        activity = controller.get();
        idle(600);
    }

    private void openTry() {
        Bundle extras = new Bundle();
        // Without an activity id the tests treat the screen as a try-out; the single feedback line
        // 加油 is what a try-out shake shows as pop_content.
        extras.putStringArrayList("shake_unaward_feedback", new ArrayList<String>(Arrays.asList("加油")));
        extras.putString("shake_lottery_bg", "http://localhost:18765/img/bg.png");
        open("shake1", extras);
    }

    private void openReal(String sign, String id, String password) throws Exception {
        Bundle extras = new Bundle();
        extras.putString("shake_activity_id", id);
        extras.putString("co_attend_password", password);
        open(sign, extras);
        // The brief comes back over HTTP on another thread, so the tip text is polled; waitFor
        // returns without failing if the text never fills.
        TestSupport.waitFor(() -> !text(R.id.shake_tip1).isEmpty());
    }

    private static void idle(long ms) {
        // Advances only the main looper's clock and runs what falls due in that span; replies from
        // other threads are not waited for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void shake() {
        // One reading with 25 on x and one at rest, both with gravity on z, which the tests count
        // as one shake; each reading gets the current nanoTime as its timestamp.
        for (float x : new float[]{25f, 0f}) {
            shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                    .setValues(new float[]{x, 0f, 9.8f}).setTimestamp(System.nanoTime()).build());
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static PopupWindow popup() {
        // Robolectric records popups per application, so after a second open() in the same test
        // this can still return the earlier activity's popup until a new one is shown. It is null
        // when no popup has been shown in the test.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String popText(int id) {
        return ((TextView) popup().getContentView().findViewById(id)).getText().toString();
    }

    private ShadowSoundPool sound() {
        // Reads the activity's private field soundPool by name, so renaming that field breaks
        // these tests; the shadow remembers every resource played.
        return shadowOf((SoundPool) ReflectionHelpers.getField(activity, "soundPool"));
    }

    private Intent nextStarted() {
        // Starts made through the application context are recorded on the application rather than
        // the activity, so both are tried; each call consumes the intent it returns.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent != null ? intent : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void tryOutShowsTipAndBackground() throws Exception {
        openTry();
        assertEquals(activity.getString(R.string.shake_tip10), text(R.id.shake_tip1));
        // The background image loads from the server on another thread, hence the poll before the
        // assertion.
        TestSupport.waitFor(() -> ((ImageView) activity.findViewById(R.id.shake_bg)).getDrawable() != null);
        assertNotNull(((ImageView) activity.findViewById(R.id.shake_bg)).getDrawable());
    }

    @Test
    public void realActivityLoadsBriefAndBackground() throws Exception {
        // Activity 101 with pass code 8888; here the tip comes from the activity's brief rather
        // than from a string resource as in the try-out.
        openReal("shake1", "101", "8888");
        assertEquals("摇一摇赢大奖", text(R.id.shake_tip1));
        TestSupport.waitFor(() -> ((ImageView) activity.findViewById(R.id.shake_bg)).getDrawable() != null);
        assertNotNull(((ImageView) activity.findViewById(R.id.shake_bg)).getDrawable());
    }

    @Test
    public void tryOutShakeShowsLocalResultAndAllowsNextShakeAfterClose() {
        openTry();
        shake();
        // The icon animation starts as soon as the shake is seen, before any result exists.
        assertNotNull(activity.findViewById(R.id.shake_icon).getAnimation());
        // 3100 ms of looper time is what these tests allow between a shake and its result popup.
        idle(3100);
        assertTrue(popup().isShowing());
        assertEquals("加油", popText(R.id.pop_content));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.shake_main).getVisibility());
        // While a result popup is open, a further shake must not replace it: the same window is
        // still the latest one afterwards.
        PopupWindow first = popup();
        shake();
        idle(3100);
        assertTrue(first == popup() && first.isShowing());
        // Closing the popup shows shake_main again and lets the next shake produce a result.
        popup().getContentView().findViewById(R.id.pop_close).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.shake_main).getVisibility());
        shake();
        idle(3100);
        assertTrue(popup().isShowing());
    }

    @Test
    public void shakeBeforePopupIsSetUpIsIgnored() {
        // Built without open(), so the 600 ms idle never runs and the shake arrives before the
        // activity is ready; a missing animation shows the shake was dropped.
        activity = Robolectric.buildActivity(ShakeRadiovisorInteractionActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ShakeRadiovisorInteractionActivity.class).putExtra("sign", "shake1")).setup().get();
        shake();
        assertNull(activity.findViewById(R.id.shake_icon).getAnimation());
    }

    @Test
    public void realShakeWithoutTokenAsksForLogin() throws Exception {
        openReal("shake1", "101", "8888");
        shake();
        // Without a token the shake ends in a login toast, and LoginActivity follows within 2000
        // ms of looper time, carrying the same sign.
        assertEquals("请登录后再进行摇一摇操作", ShadowToast.getTextOfLatestToast());
        idle(2000);
        Intent login = nextStarted();
        assertEquals("com.zenbefen.android.factory.LoginActivity", login.getComponent().getClassName());
        assertEquals("shake1", login.getStringExtra("sign"));
        // A shake that asked for login never shows a result popup.
        idle(3000);
        assertNull(popup());
    }

    @Test
    public void realShakeWithTokenShowsServerResult() throws Exception {
        Variable.SETTING_USER_TOKEN = "token-zhang";
        openReal("shake1", "101", "8888");
        shake();
        // The draw for activity 101 is expected to win: pop_title uses shake_win and pop_content
        // holds the prize text.
        TestSupport.waitFor(() -> popup() != null);
        assertEquals(activity.getString(R.string.shake_win), popText(R.id.pop_title));
        assertEquals("一等奖 电饭煲", popText(R.id.pop_content));

        // Reopening with activity 102 while popup() may still return the window from activity 101,
        // so the wait checks the content as well.
        openReal("shake1", "102", "6666");
        shake();
        TestSupport.waitFor(() -> popup() != null && popText(R.id.pop_content).equals("谢谢参与"));
        assertEquals(activity.getString(R.string.shake_no_win), popText(R.id.pop_title));
    }

    @Test
    public void serverFailureEndsRoundOfflineAndFallsBackOnline() throws Exception {
        Variable.SETTING_USER_TOKEN = "token-zhang";
        openReal("shake1", "101", "8888");
        // With the server gone the draw request fails, and the round ends offline with the local
        // 明天再来 result.
        server.stop();
        shake();
        TestSupport.waitFor(() -> popup() != null);
        assertTrue(popup().isShowing());
        assertEquals("明天再来", popText(R.id.pop_content));

        // The server is still down, so openReal's wait for the tip text runs out without failing
        // and the test goes on.
        openReal("shake1", "101", "8888");
        // With no active network the activity toasts error_connection and starts no animation, yet
        // a further shake still plays the shake sound.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shake();
        TestSupport.waitFor(() -> activity.getString(R.string.error_connection).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(activity.findViewById(R.id.shake_icon).getAnimation());
        sound().clearPlayed();
        shake();
        assertTrue(sound().wasResourcePlayed(R.raw.classical_shake));
        // A new server is started so that tearDown has a running one to stop.
        server = ApiServer.start();
    }

    @Test
    public void noticeBarFollowsNoticeType() throws Exception {
        // The same bundle is reused, so every later open also carries the keys put before it, such
        // as the notice content.
        Bundle extras = new Bundle();
        // Notice type 1 hides the notice bar.
        extras.putInt("shake_notice_type", 1);
        open("shake1", extras);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.shake_state).getVisibility());
        // Type 4 shows shake_notice_content as the scrolling text.
        extras.putInt("shake_notice_type", 4);
        extras.putString("shake_notice_content", "今晚八点开奖");
        open("shake1", extras);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.shake_state).getVisibility());
        assertEquals("今晚八点开奖", text(R.id.scroll_text));

        // Type 2 fills the bar from the given activity's winners, each shown as name and prize
        // title followed by three spaces, as the expected text shows.
        extras.putInt("shake_notice_type", 2);
        extras.putString("shake_activity_id", "102");
        extras.putString("co_attend_password", "6666");
        open("shake1", extras);
        TestSupport.waitFor(() -> !text(R.id.scroll_text).isEmpty());
        assertEquals("王五 二等奖 雨伞   ", text(R.id.scroll_text));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.shake_state).getVisibility());
        // The test expects no winners for activity 101, so the bar is hidden again and its text
        // left empty.
        extras.putString("shake_activity_id", "101");
        extras.putString("co_attend_password", "8888");
        open("shake1", extras);
        TestSupport.waitFor(() -> activity.findViewById(R.id.shake_state).getVisibility() == View.INVISIBLE);
        assertEquals("", text(R.id.scroll_text));
    }

    @Test
    public void adBannerShowsOpensAndCloses() throws Exception {
        openTry();
        View banner = activity.findViewById(R.id.shake_ad_rl);
        // The ad list comes from the server, so the banner's visibility is polled.
        TestSupport.waitFor(() -> banner.getVisibility() == View.VISIBLE);
        View image = activity.findViewById(R.id.shake_ad_iv);
        // The image spans the screen width at a 36:9 ratio; for example, a width of 1080 gives a
        // height of 270 in integer arithmetic.
        assertEquals(Variable.WIDTH, image.getLayoutParams().width);
        assertEquals(Variable.WIDTH * 9 / 36, image.getLayoutParams().height);
        // Clicking the image starts a view of the ad's link, and the close button then hides the
        // whole banner.
        image.performClick();
        assertEquals("http://localhost:18765/ad.html", nextStarted().getDataString());
        activity.findViewById(R.id.shake_ad_close).performClick();
        assertEquals(View.INVISIBLE, banner.getVisibility());
    }

    @Test
    public void rulesMenuOpensLinkOrRulePageAndDropsPendingResult() throws Exception {
        openReal("shake1", "101", "8888");
        // Item 3 is the entry these tests use for the rules; activity 101 has a rule link, which
        // opens as a plain data URI.
        activity.onMenuClick(3, null);
        assertEquals("http://localhost:18765/rule.html", nextStarted().getDataString());
        openReal("shake1", "102", "6666");
        // Activity 102 has no rule link, so AboutActivity opens with a rule page URL on the
        // server.
        activity.onMenuClick(3, null);
        Intent about = nextStarted();
        assertEquals("com.zenbefen.android.factory.AboutActivity", about.getComponent().getClassName());
        assertEquals("http://localhost:18765/shake/rule_cj?&id=55", about.getStringExtra("url"));
        // In the try-out the rule page is shake/rule; opening it right after a shake drops the
        // result that was due, so no popup appears.
        openTry();
        shake();
        activity.onMenuClick(3, null);
        assertEquals("http://localhost:18765/shake/rule?", nextStarted().getStringExtra("url"));
        idle(3100);
        assertNull(popup());
    }

    @Test
    public void haiYanOrderShowsCountRuleAndSecondPopup() throws Exception {
        Variable.SETTING_USER_TOKEN = "token-zhang";
        openReal("shake2", "101", "8888");
        // The shake2 layout shows the user's remaining draws, fetched after the brief; for this
        // token the count starts at 10.
        TestSupport.waitFor(() -> text(R.id.shake_count).length() > 0);
        assertEquals("您还有10次摇奖机会", text(R.id.shake_count));
        // The rule button passes the activity's rule text to AboutActivity as about_content.
        activity.findViewById(R.id.shake_activity_rule).performClick();
        Intent about = nextStarted();
        assertEquals("com.zenbefen.android.factory.AboutActivity", about.getComponent().getClassName());
        assertEquals("每人每天十次机会", about.getStringExtra("about_content"));
        shake();
        // One draw on the server lowers the shown count from 10 to 9.
        TestSupport.waitFor(() -> text(R.id.shake_count).equals("您还有9次摇奖机会"));
        assertEquals("您还有9次摇奖机会", text(R.id.shake_count));
        // The shake2 popup nests pop_info below its root view, which tells it apart from a layout
        // where pop_info is a direct child.
        assertTrue(popup().getContentView().findViewById(R.id.pop_info).getParent() != popup().getContentView());
    }

    @Test
    public void soundToggleSwapsIconAndSilencesShakes() {
        openTry();
        ImageView voice = activity.findViewById(R.id.shake_voice);
        shake();
        assertTrue(sound().wasResourcePlayed(R.raw.classical_shake));
        // Clicking the voice icon switches to the silent drawable and mutes the shake sound;
        // clicking again restores the voice drawable.
        voice.performClick();
        assertEquals(R.drawable.shakeradiovisor_silent, shadowOf(voice.getDrawable()).getCreatedFromResId());
        idle(3100);
        // The result popup has to be dismissed first, since a shake during an open popup is
        // ignored.
        popup().dismiss();
        sound().clearPlayed();
        shake();
        assertFalse(sound().wasResourcePlayed(R.raw.classical_shake));
        voice.performClick();
        assertEquals(R.drawable.shakeradiovisor_voice, shadowOf(voice.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void popupButtonsOpenDetailsPrizesAndShare() throws Exception {
        Variable.SETTING_USER_TOKEN = "token-zhang";
        openReal("shake1", "101", "8888");
        shake();
        TestSupport.waitFor(() -> popup() != null);
        // pop_info opens the winning details with the prize id and the server's temporary win id.
        // The id is w1 because the server counts wins from zero for each start and this is its
        // first win.
        popup().getContentView().findViewById(R.id.pop_info).performClick();
        Intent info = nextStarted();
        assertEquals("com.zenbefen.android.factory.ShakeRadiovisorWinningInformationActivity", info.getComponent().getClassName());
        assertEquals("p1", info.getStringExtra("id"));
        assertEquals("w1", info.getStringExtra("win_temp_id"));
        // The prize record opens after a short delay, hence the 300 ms idle.
        popup().getContentView().findViewById(R.id.pop_present).performClick();
        idle(300);
        assertEquals("com.zenbefen.android.factory.ShakeRadiovisorWinRecordActivity", nextStarted().getComponent().getClassName());
        popup().getContentView().findViewById(R.id.pop_share).performClick();
        assertEquals("http://localhost:18765/share.html", nextStarted().getDataString());

        // Without a token or an activity id, the shake is a try-out. There is no share link, and
        // the prize record first toasts 请先登录, then opens LoginActivity within 2000 ms.
        Variable.SETTING_USER_TOKEN = "";
        open("shake2", new Bundle());
        shake();
        idle(3100);
        popup().getContentView().findViewById(R.id.pop_share).performClick();
        assertEquals("暂无分享链接", ShadowToast.getTextOfLatestToast());
        popup().getContentView().findViewById(R.id.pop_present).performClick();
        idle(300);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        idle(2000);
        assertEquals("com.zenbefen.android.factory.LoginActivity", nextStarted().getComponent().getClassName());
    }

    @Test
    public void missingCoordinatesTakeDeviceFixOrToastOffline() {
        // An empty LAT makes the activity take the device location; the simulated GPS fix is
        // written back as strings, for example 31.25 becomes "31.25".
        Variable.LAT = "";
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.25);
        fix.setLongitude(121.5);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        openTry();
        assertEquals("31.25", Variable.LAT);
        assertEquals("121.5", Variable.LNG);

        Variable.LAT = "";
        // With LAT empty again and no active network, opening toasts no_connection; LNG still
        // holds the value from the first half.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        openTry();
        assertEquals(activity.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pauseDropsPendingResultAndResumeAllowsShaking() {
        openTry();
        shake();
        // Pausing before the result is due drops it, so no popup appears; after resume a shake
        // works again.
        controller.pause();
        idle(3100);
        assertNull(popup());
        controller.resume();
        shake();
        idle(3100);
        assertTrue(popup().isShowing());
    }

    @Test
    public void serverProbabilityGatesLaterShakesAndEmptyBodiesGoLocal() throws Exception {
        Variable.SETTING_USER_TOKEN = "token-zhang";
        openReal("shake2", "101", "8888");
        TestSupport.waitFor(() -> text(R.id.shake_count).length() > 0);
        // Bodies that are empty, an empty array, an empty JSON string or NULL all count as no
        // result and show 明天再来 within 2100 ms.
        for (String empty : new String[]{"", "[]", "\"\"", "NULL"}) {
            activity.showShakeResult(empty);
            idle(2100);
            assertEquals("明天再来", popText(R.id.pop_content));
            popup().dismiss();
        }
        // A reply with probability 0 makes later shakes skip the server, so after the next shake
        // the count stays at 10.
        activity.showShakeResult("{\"is_win\":\"0\",\"co_request_probality\":\"0\"}");
        popup().dismiss();
        shake();
        idle(3100);
        // A condition that never holds makes waitFor run all 300 rounds, which is 15 s of looper
        // clock and at least 3 s of real time, so any request the shake might send has time to
        // come back.
        TestSupport.waitFor(() -> false);
        assertEquals("您还有10次摇奖机会", text(R.id.shake_count));
    }
}
