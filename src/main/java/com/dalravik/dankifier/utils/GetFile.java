package com.dalravik.dankifier.utils;

import android.content.Context;

public class GetFile {
    /**
     * The app's working folder, which holds the recording and the processed files. It exists when
     * this returns.
     */
    public static String getOutputDirectory(Context context) {
        return context.getFilesDir().getPath();
    }
}
