/*
 * Shared base for module screens. onCreate takes the "sign" extra, loads that module's settings
 * and api map, gets the request helper and builds the coloured ActionBar. Subclasses call
 * setContentView(int) after super.onCreate, and their layout is inflated into a vertical root
 * beneath the bar. Menus added to the bar route taps back to onMenuClick, which subclasses
 * override.
 */
package com.zenbefen.android.factory.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.factory.variable.Variable;
import com.zenbefen.android.util.CustomToast;

import java.util.Map;

/**
 * Base of the module screens: reads the sign and the module's settings from the intent, draws
 * its own bar and puts the content below it.
 */
public class BaseSimpleActivity extends Activity {

    protected Context mContext;
    protected String sign;
    protected Bundle bundle;
    protected Map<String, String> module_data;
    protected Map<String, String> api_data;
    protected DataRequestUtil mDataRequestUtil;
    protected ActionBar actionBar;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        bundle = getIntent().getExtras();
        // With no extras the sign stays null, and getModuleData then leaves module_data and
        // api_data null.
        sign = bundle != null ? bundle.getString("sign") : null;
        getModuleData();
        mDataRequestUtil = DataRequestUtil.getInstance(this);
        // The bar must exist before initActionBar colours it and before any setContentView call
        // places it on top.
        actionBar = new ActionBar(this);
        initActionBar();
        left2Right();
    }

    protected void getModuleData() {
        module_data = ConfigureUtils.getModuleData(sign);
        // api_data is the module's "api" member parsed into a name-to-path map, the form
        // ConfigureUtils.getUrl takes.
        api_data = module_data != null ? ConfigureUtils.toMap(module_data.get("api")) : null;
    }

    /**
     * Opens the screen sliding in from the left.
     */
    protected void left2Right() {
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    protected void initActionBar() {
        // Variable.MAIN_COLOR is set by BaseApplication from the "app" main_color.
        actionBar.setBackgroundColor(Variable.MAIN_COLOR);
    }

    /**
     * An empty hook: ActionBar.addMenu calls it with the menu's id and view on each tap.
     */
    public void onMenuClick(int mid, View v) {
    }

    @Override
    public void setContentView(int layoutResID) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // The bar fills the width and is Util.dip2px(48) high.
        root.addView(actionBar, LinearLayout.LayoutParams.MATCH_PARENT, Util.dip2px(48));
        // Passing root as the parent attaches the inflated layout below the bar in one step.
        getLayoutInflater().inflate(layoutResID, root);
        super.setContentView(root);
    }

    public Handler getHandler() {
        return handler;
    }

    public void showToast(String text) {
        showToast(text, 0);
    }

    public void showToast(String text, int type) {
        CustomToast.showToast(this, text, type);
    }

    public void showToast(int resId, int type) {
        CustomToast.showToast(this, resId, type);
    }

    /**
     * The screen's bar: the title, then the menus on the right; a tap on a menu calls
     * onMenuClick with its id.
     */
    public class ActionBar extends LinearLayout {

        private TextView title;

        public ActionBar(Context context) {
            super(context);
            setGravity(Gravity.CENTER_VERTICAL);
            title = new TextView(context);
            title.setTextColor(Color.WHITE);
            title.setTextSize(18);
            title.setGravity(Gravity.CENTER);
            // Width 0 with weight 1 lets the title take all the space the menus leave over.
            addView(title, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }

        public void setTitle(String text) {
            title.setText(text);
        }

        public void addMenu(final int id, final View menu, boolean left) {
            menu.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMenuClick(id, menu);
                }
            });
            // A left menu is inserted at index 0, so later left menus end up further left. Others
            // are appended after the title, in order.
            addView(menu, left ? 0 : getChildCount());
        }
    }
}
