package com.dalravik.dankifier.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dalravik.dankifier.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class AsyncTaskAudioDanker extends AsyncTask<File, Void, Boolean> {
    private Context context;

    public AsyncTaskAudioDanker(Context context) {
        this.context = context;
    }

    @Override
    public Boolean doInBackground(File... files) {
        File source = files[0];
        File dest = files[1];
        String folderLocation = dest.getParent();
        try {
            FileInputStream in = new FileInputStream(source);
            try {
                FileOutputStream out = new FileOutputStream(dest);
                byte[] buf = new byte[1024];
                while (true) {
                    int len = in.read(buf);
                    if (len > 0) {
                        out.write(buf, 0, len);
                    } else {
                        out.close();
                        in.close();
                        return Boolean.valueOf(true);
                    }
                }
            } catch (Throwable e) {
                in.close();
                throw e;
            }
        } catch (IOException e) {
            return Boolean.valueOf(false);
        }
    }

    @Override
    public void onPostExecute(Boolean wasSuccessful) {
        String message;
        super.onPostExecute(wasSuccessful);
        if (wasSuccessful.booleanValue()) {
            message = this.context.getResources().getString(R.string.file_saved);
        } else {
            message = this.context.getResources().getString(R.string.file_not_saved);
        }
        Toast.makeText(this.context, message, 1).show();
    }
}
