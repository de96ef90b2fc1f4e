/*
 * Stores one boolean sign-in flag in a private preferences file. The flag reads false until it is
 * set, and apply updates memory at once and writes to disk in the background.
 */
package com.jalbedor.login.ui.utils;

import android.content.Context;

// Sign-in state of this user
public class SharedPUtils {
    private static final String FILE = "login_user", KEY = "user_success";

    public static boolean getUserSuccess(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getBoolean(KEY, false);
    }

    public static void setUserSuccess(Context context, boolean success) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putBoolean(KEY, success).apply();
    }
}
