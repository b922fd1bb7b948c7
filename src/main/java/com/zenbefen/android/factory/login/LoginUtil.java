/*
 * Keeps one instance per application context and a list of registered objects without duplicates,
 * and opens the sign-in screen through Go2Util.
 */
package com.zenbefen.android.factory.login;

import android.content.Context;

import com.zenbefen.android.factory.util.Go2Util;

import java.util.ArrayList;
import java.util.List;

/**
 * The way to the sign-in service, which is another module of the app family: goLogin opens its
 * screen, and that module sets Variable.SETTING_USER_TOKEN and tells its listener.
 */
public class LoginUtil {

    private static LoginUtil instance;
    private Context context;
    private final List<Object> registered = new ArrayList<Object>();

    private LoginUtil(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized LoginUtil getInstance(Context context) {
        // One per application.
        if (instance == null || instance.context != context.getApplicationContext()) {
            // A different application context replaces the instance, and with it the registered
            // list.
            instance = new LoginUtil(context);
        }
        return instance;
    }

    /**
     * Screens that wait for the sign-in, until they unregister.
     */
    public void register(Object object) {
        // contains uses equals, so an object equal to one already registered is not added twice.
        if (!registered.contains(object)) {
            registered.add(object);
        }
    }

    public void unregister(Object object) {
        registered.remove(object);
    }

    public void goLogin(String sign, ILoginListener listener) {
        // The target is Go2Util.join of the sign and "Login", opened from the application context.
        Go2Util.goTo(context, Go2Util.join(sign, "Login", null), "", "", null);
    }
}
