/*
 * Starts the local server, builds the launcher and waits until the weather module shows a
 * temperature. It then walks the window's view tree and captures it, and stops the server only
 * after the screenshot is saved.
 */
package com.zenbefen.android.factory;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbefen.android.factory.util.ScreenShotUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stub.ApiServer;

/**
 * Starts the app in its host (README): the stand-in server, then the launcher; prints the texts
 * that the screen shows and saves it as target/launcher.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.start();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The temperature arrives over HTTP, so a non-empty text marks the weather as loaded.
        TestSupport.waitFor(() -> ((TextView) launcher.findViewById(com.zenbefen.android.factory.modweatherstyle1.R.id.weather_temp)).length() > 0);
        print(launcher.getWindow().getDecorView());
        // The class's native graphics mode makes Robolectric draw real pixels, so the saved image
        // is not blank.
        ScreenShotUtil.savePic(ScreenShotUtil.takeScreenShot(launcher), "target/launcher.png");
        server.stop();
    }

    private static void print(View view) {
        // Only TextViews visible on screen are printed, empty ones as their hint in brackets;
        // every ViewGroup's children are visited in order.
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            System.out.println(text.length() > 0 ? text.getText() : "[" + text.getHint() + "]");
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
