/*
 * Stores and reads a first-run flag in the app's private shared preferences; it reads as true
 * until setFirstTime saves another value, and commit writes synchronously.
 */
package com.dalravik.dankifier.utils;

import android.content.Context;

public class PrefUtils {
    public static void setFirstTime(Context context, boolean firstTime) {
        context.getSharedPreferences("com.dalravik.dankifier", Context.MODE_PRIVATE).edit().putBoolean("FIRST_RUN", firstTime).commit();
    }

    public static boolean isFirstTime(Context context) {
        return context.getSharedPreferences("com.dalravik.dankifier", Context.MODE_PRIVATE).getBoolean("FIRST_RUN", true);
    }
}
