package com.dalravik.dankifier.utils;

import android.content.Context;

public class PrefUtils {
    public static void setFirstTime(Context context, boolean firstTime) {
        context.getSharedPreferences("com.dalravik.dankifier", 0).edit().putBoolean("FIRST_RUN", firstTime).commit();
    }

    public static boolean setFirstTime(Context context) {
        return context.getSharedPreferences("com.dalravik.dankifier", 0).getBoolean("FIRST_RUN", true);
    }
}
