package com.dalravik.dankifier.utils;

import java.util.Locale;

public class Utils {
    /**
     * Minutes and seconds of a time in milliseconds, e.g. 65000 gives "1:05".
     */
    public static String getTime(int ms) {
        return String.format(Locale.US, "%d:%02d", ms / 60000, ms / 1000 % 60);
    }
}
