/*
 * Copies one file to another on a background thread in 1024-byte chunks and shows a toast with the
 * outcome. The caller passes the source and then the destination to execute(). After a full copy,
 * the destination is handed to the media scanner, and a failed copy removes the partial output.
 */
package com.dalravik.dankifier.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dalravik.dankifier.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class AsyncTaskAudioDanker extends AsyncTask<File, Void, Boolean> {
    private Context context;
    private File dest;

    public AsyncTaskAudioDanker(Context context) {
        this.context = context;
    }

    @Override
    public Boolean doInBackground(File... files) {
        // The first argument is the source and the second the destination; fewer than two files
        // throws ArrayIndexOutOfBoundsException here.
        File source = files[0];
        // Kept in a field so onPostExecute can build the scan broadcast's URI from it.
        dest = files[1];
        try {
            // If the source can't be opened, the IOException goes straight to the outer catch and
            // the result is false, with no destination created.
            FileInputStream in = new FileInputStream(source);
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(dest);
                byte[] buf = new byte[1024];
                while (true) {
                    int len = in.read(buf);
                    // read returns -1 at end of file, which closes both streams and reports
                    // success.
                    if (len > 0) {
                        out.write(buf, 0, len);
                    } else {
                        out.close();
                        in.close();
                        return true;
                    }
                }
            } catch (Throwable e) {
                // Both streams are closed and the partial destination is deleted, then the error
                // is rethrown; an IOException becomes false in the outer catch, while any other
                // Throwable leaves the task.
                in.close();
                if (out != null) {
                    out.close();
                    dest.delete();
                }
                throw e;
            }
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onPostExecute(Boolean wasSuccessful) {
        String message;
        super.onPostExecute(wasSuccessful);
        if (wasSuccessful) {
            message = this.context.getResources().getString(R.string.file_saved);
            // The media store is told of the file once the copy is whole.
            this.context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(this.dest)));
        } else {
            message = this.context.getResources().getString(R.string.file_not_saved);
        }
        Toast.makeText(this.context, message, Toast.LENGTH_LONG).show();
    }
}
