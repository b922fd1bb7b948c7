/*
 * Robolectric tests that launch LauncherActivity against the stub API server, which is started
 * before each test and stopped after it. The test checks that a password prompt view is somewhere
 * in the window and that the weather temperature is filled in from the server's reply. findFirst
 * is a depth-first search of the view tree, and the password prompt tests use it too.
 */
package com.zenbefen.android.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import com.zenbefen.android.factory.views.ShakeRadiovisorCheckPasswordView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsPromptAndWeatherPage() throws Exception {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ShakeRadiovisorCheckPasswordView prompt = findFirst(activity.getWindow().getDecorView(), ShakeRadiovisorCheckPasswordView.class);
        assertNotNull(prompt);
        final TextView temp = activity.findViewById(com.zenbefen.android.factory.modweatherstyle1.R.id.weather_temp);
        // The weather arrives asynchronously, so the test polls until the field has text.
        TestSupport.waitFor(() -> temp.getText().length() > 0);
        assertEquals("18", temp.getText().toString());
    }

    /**
     * Pre-order search: the view itself first, then each child subtree in order; it returns null
     * when nothing matches.
     */
    static <T> T findFirst(android.view.View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = findFirst(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
