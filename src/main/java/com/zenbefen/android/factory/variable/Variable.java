/*
 * Holds app-wide mutable static values that other code reads and writes directly: the coordinates
 * from LocationUtil, the user token, screen metrics and the main colour.
 */
package com.zenbefen.android.factory.variable;

/**
 * App-wide values.
 */
public class Variable {

    /** Last known coordinates, as text; empty until a fix is taken. */
    public static String LAT = "";
    /**
     * Written together with LAT by LocationUtil.getLocation.
     */
    public static String LNG = "";
    /** The signed-in user's token, set by the sign-in service; empty when nobody is signed in. */
    public static String SETTING_USER_TOKEN = "";
    /** Screen width in px and density, set at start. */
    public static int WIDTH;
    /**
     * Util.dip2px multiplies by this value, so conversions give 0 until it is set.
     */
    public static float DENSITY;
    /**
     * The fallback colour for ShakeRadiovisorUtils.getButtonBg.
     */
    public static int MAIN_COLOR;
}
