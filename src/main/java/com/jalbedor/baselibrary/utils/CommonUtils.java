/*
 * Reads the device's Android ID through the app context held by Utils, so Utils.init must run
 * first; a null ID becomes an empty string.
 */
package com.jalbedor.baselibrary.utils;

import android.provider.Settings;

import com.blankj.utilcode.util.Utils;

public class CommonUtils {
    public static String getAndroidID() {
        String id = Settings.Secure.getString(Utils.getApp().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
