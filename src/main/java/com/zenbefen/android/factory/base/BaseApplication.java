/*
 * Keeps the running Application in a static field and, at start-up, fills the shared Variable
 * values from the display metrics and the "app" settings.
 */
package com.zenbefen.android.factory.base;

import android.app.Application;
import android.graphics.Color;
import android.util.DisplayMetrics;

import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.variable.Variable;

public class BaseApplication extends Application {

    private static BaseApplication instance;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This must be set before the ConfigureUtils call below, which opens configure.json
        // through getInstance().
        instance = this;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        Variable.WIDTH = metrics.widthPixels;
        Variable.DENSITY = metrics.density;
        Variable.MAIN_COLOR = Color.parseColor(ConfigureUtils.getModuleData("app").get("main_color"));
    }
}
