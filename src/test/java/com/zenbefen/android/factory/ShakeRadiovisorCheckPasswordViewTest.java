/*
 * Tests the shake password prompt that LauncherActivity shows, against the stub API server. Codes
 * go in either through the prompt's field and submit button, or through direct checkKeys calls
 * with a listener that records its callbacks. Each test starts the server, sets a signed-in token
 * and launches the activity. started() waits for the next launched intent, and toast() waits for
 * an expected toast text. Replies come back asynchronously, so every check polls before it
 * asserts.
 */
package com.zenbefen.android.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zenbefen.android.factory.shakebase.R;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.factory.views.ShakeRadiovisorCheckPasswordView;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ShakeRadiovisorCheckPasswordViewTest {

    private ApiServer server;
    private LauncherActivity launcher;
    private ShakeRadiovisorCheckPasswordView prompt;
    /**
     * Listener callbacks in arrival order, as "name" or "name argument".
     */
    private final List<String> calls = new ArrayList<String>();
    private final ShakeRadiovisorCheckPasswordView.OnCheckListener listener = new ShakeRadiovisorCheckPasswordView.OnCheckListener() {
        public void stopLoading(boolean isFinish) {
            calls.add("stopLoading " + isFinish);
        }

        public void goFinish() {
            calls.add("goFinish");
        }

        public void afterFinish() {
            calls.add("afterFinish");
        }
    };

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        // A non-empty token counts as signed in; the tests change or blank it to reach the login
        // paths.
        Variable.SETTING_USER_TOKEN = "token-zhang";
        launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The prompt is found in the launched window, as in LauncherActivityTest.
        prompt = LauncherActivityTest.findFirst(launcher.getWindow().getDecorView(), ShakeRadiovisorCheckPasswordView.class);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private void submit(String code) {
        ((EditText) prompt.findViewById(R.id.bind_code)).setText(code);
        prompt.findViewById(R.id.bind_submit).performClick();
    }

    private void check(String code, boolean turnPrize) {
        // Calls the static check directly, with "shake1" as the sign and null as the fourth
        // argument, so the listener sees the callbacks.
        ShakeRadiovisorCheckPasswordView.checkKeys(launcher, "shake1", code, null, turnPrize, listener);
    }

    private Intent started() throws Exception {
        // Polls until an intent is queued, because the launch follows an asynchronous reply.
        TestSupport.waitFor(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        // Falls back to the application's queue when the launcher's own queue is empty.
        return intent != null ? intent : shadowOf(launcher.getApplication()).getNextStartedActivity();
    }

    private static void toast(String text) throws Exception {
        TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Asserting after the wait makes a timeout report the toast actually shown.
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rightCodeOpensShakeScreenWithActivity() throws Exception {
        // "8888" is the code the stub accepts.
        submit("8888");
        Intent intent = started();
        assertEquals(ShakeRadiovisorInteractionActivity.class.getName(), intent.getComponent().getClassName());
        // The activity's id, title, lottery background and two feedback texts from the reply all
        // travel as extras, along with the code entered.
        assertEquals("101", intent.getStringExtra("shake_activity_id"));
        assertEquals("8888", intent.getStringExtra("co_attend_password"));
        assertEquals("新年摇一摇", intent.getStringExtra("shake_activity_title"));
        assertEquals("http://localhost:18765/img/bg.png", intent.getStringExtra("shake_lottery_bg"));
        assertEquals(4, intent.getIntExtra("shake_notice_type", -1));
        assertEquals(2, intent.getStringArrayListExtra("shake_unaward_feedback").size());
        // The launcher finishes once it hands over to the shake screen.
        assertTrue(launcher.isFinishing());
        // Builds the shake screen from that intent and waits for its tip text to load.
        ShakeRadiovisorInteractionActivity shake = Robolectric.buildActivity(ShakeRadiovisorInteractionActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> "摇一摇赢大奖".contentEquals(((TextView) shake.findViewById(R.id.shake_tip1)).getText()));
        assertEquals("摇一摇赢大奖", ((TextView) shake.findViewById(R.id.shake_tip1)).getText().toString());

        // With turnPrize true, a right code opens ShakeTurnPrizeActivity, and the listener sees
        // stopLoading(true), goFinish and afterFinish in that order.
        check("8888", true);
        assertEquals("com.zenbefen.android.factory.ShakeTurnPrizeActivity", started().getComponent().getClassName());
        assertEquals("[stopLoading true, goFinish, afterFinish]", calls.toString());
        // "1234" without turnPrize makes the stub's reply open a web page, so the intent carries a
        // data url instead of a class.
        check("1234", false);
        assertEquals("http://localhost:18765/out.html", started().getDataString());
    }

    @Test
    public void mistakesShowTheirToasts() throws Exception {
        // A code of only spaces counts as no code and gives the enter-code toast.
        submit("  ");
        toast("请输入通关密码");
        // A wrong code toasts an error and vibrates for 500 ms.
        submit("0000");
        toast("通关密码错误");
        assertEquals(500, shadowOf((Vibrator) launcher.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // The stub rejects this token: the prompt asks to sign in again, and the listener gets
        // only stopLoading(false).
        Variable.SETTING_USER_TOKEN = "token-gone";
        check("8888", false);
        toast("请重新登录");
        assertEquals("[stopLoading false]", calls.toString());
        // The login screen opens only after a delay, so the main looper is advanced 1500 ms to let
        // it run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("com.zenbefen.android.factory.LoginActivity", started().getComponent().getClassName());

        // With no token, the prompt asks to sign in first and opens the login screen after 1000
        // ms.
        Variable.SETTING_USER_TOKEN = "";
        submit("8888");
        toast("请先登录");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("com.zenbefen.android.factory.LoginActivity", started().getComponent().getClassName());
        Variable.SETTING_USER_TOKEN = "token-zhang";
        // Without an active network, the connection-error string resource is toasted.
        shadowOf((ConnectivityManager) launcher.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        submit("8888");
        toast(launcher.getString(R.string.error_connection));
    }

    @Test
    public void emptyOrIncompleteRepliesAskToRetry() throws Exception {
        // The stub is stopped so that each fake server can bind the api_host address from the app
        // configuration.
        server.stop();
        server = null;
        URI host = URI.create(ConfigureUtils.getModuleData("app").get("api_host"));
        // The four bodies that ValidateHelper treats as empty, plus an object holding only an id;
        // each must give the retry toast.
        for (String body : new String[]{"", "[]", "\"\"", "null", "{\"id\":\"101\"}"}) {
            HttpServer fake = HttpServer.create(new InetSocketAddress(host.getHost(), host.getPort()), 0);
            fake.createContext("/", exchange -> {
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                // A length of -1 tells HttpServer there is no body, for the empty string.
                exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            });
            fake.start();
            // Reset so the wait sees this round's toast and not the same text from the previous
            // round.
            ShadowToast.reset();
            submit("8888");
            toast("网络异常，请重试");
            // stop(0) frees the port at once for the next body.
            fake.stop(0);
        }
        // None of these replies may let the launcher finish.
        assertFalse(launcher.isFinishing());
    }

    @Test
    public void cancelFinishesAndSetFiltersFocusesField() {
        // setFilters must focus the code field and show the soft keyboard.
        prompt.setFilters();
        assertTrue(prompt.findViewById(R.id.bind_code).isFocused());
        assertTrue(shadowOf((InputMethodManager) launcher.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
        // Cancel finishes the launcher.
        prompt.findViewById(R.id.bind_cancel).performClick();
        assertTrue(launcher.isFinishing());
    }
}
