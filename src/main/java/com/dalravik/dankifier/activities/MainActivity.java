/*
 * Starts the app's two entry screens. Each button gets an OpenListener that holds the activity
 * class to open, and a click starts that screen from here with no extras.
 */
package com.dalravik.dankifier.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dalravik.dankifier.R;

/**
 * The launcher: pick an audio file or record one.
 */
public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.button_pick_file).setOnClickListener(new OpenListener(FileExplorerActivity.class));
        findViewById(R.id.button_record).setOnClickListener(new OpenListener(RecordAudioActivity.class));
    }

    /**
     * One listener class serves both buttons; only the stored class differs, and that screen is
     * started fresh on every click.
     */
    class OpenListener implements View.OnClickListener {
        final Class<?> screen;

        OpenListener(Class<?> screen) {
            this.screen = screen;
        }

        public void onClick(View v) {
            startActivity(new Intent(MainActivity.this, screen));
        }
    }
}
