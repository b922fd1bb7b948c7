/*
 * The entry screen stacks the shake module's pass-code view above a frame that hosts the weather
 * fragment, with both modules' signs read from the "app" settings. The prompt's goFinish callback
 * closes this activity. The fragment receives its sign through its arguments bundle.
 */
package com.zenbefen.android.factory;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.views.ShakeRadiovisorCheckPasswordView;

import java.util.Map;

/**
 * The start: the shake module's pass-code prompt above the weather module's page.
 */
public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Map<String, String> app = ConfigureUtils.getModuleData("app");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // The shake sign comes from the "app" entry of configure.json; a missing key passes null
        // here.
        ShakeRadiovisorCheckPasswordView prompt = new ShakeRadiovisorCheckPasswordView(this, app.get("shake_sign"), null, null, false);
        prompt.setOnCheckListener(new ShakeRadiovisorCheckPasswordView.OnCheckListener() {
            @Override
            public void stopLoading(boolean isFinish) {
            }

            @Override
            public void goFinish() {
                finish();
            }
        });
        prompt.setGravity(Gravity.CENTER_HORIZONTAL);
        root.addView(prompt);
        FrameLayout page = new FrameLayout(this);
        // The fragment transaction below finds its container by this generated id.
        page.setId(View.generateViewId());
        // Added after the prompt with MATCH_PARENT height, so the page fills the space left below
        // it.
        root.addView(page, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        setContentView(root);
        Bundle args = new Bundle();
        // ModWeatherStyle1PagerFragment reads this "sign" key in onCreateView to find its module.
        args.putString("sign", app.get("weather_sign"));
        ModWeatherStyle1PagerFragment fragment = new ModWeatherStyle1PagerFragment();
        fragment.setArguments(args);
        getFragmentManager().beginTransaction().add(page.getId(), fragment).commit();
    }
}
