/*
 * Lets the user mark part of one audio file and passes that part on. The path arrives in the
 * "inputAudioPath" extra, and a MediaPlayerView in editor mode plays it and holds the selection.
 * The continue button forwards the same path, with the selection's start and stop, to
 * WorkActivity.
 */
package com.dalravik.dankifier.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dalravik.dankifier.R;
import com.dalravik.dankifier.utils.mediaplayer.MediaPlayerView;

/**
 * Plays the chosen audio in editor mode, where the user marks the part to treat, and passes that
 * part on to WorkActivity.
 */
public class PreWorkActivity extends AppCompatActivity {
    private MediaPlayerView mediaPlayerView;

    private String audioPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_work);
        setToolbar();

        audioPath = getIntent().getStringExtra("inputAudioPath");

        mediaPlayerView = findViewById(R.id.media_player_view);
        mediaPlayerView.setMediaPath(audioPath);
        mediaPlayerView.observeLifecycle(getLifecycle());
        mediaPlayerView.setEditorMode(true);

        findViewById(R.id.button_continue).setOnClickListener(new ContinueListener());
    }

    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The layout may lack a toolbar; then no action bar is set and there is no back arrow.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setTitleTextColor(getResources().getColor(R.color.white));
            toolbar.setNavigationIcon(R.drawable.ic_action_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The back arrow only closes this screen, so the previous one shows again.
                    finish();
                }
            });
        }
    }

    class ContinueListener implements View.OnClickListener {
        public void onClick(View v) {
            Intent intent = new Intent(PreWorkActivity.this, WorkActivity.class);
            intent.putExtra("inputAudioPath", audioPath);
            // Positions are read at the click, so the part forwarded is the last one selected; the
            // values are milliseconds, e.g. a selection from two seconds to the end of an
            // eight-second file gives 2000 and 8000.
            intent.putExtra("userSelectedStartPosition", mediaPlayerView.getSelectedStartPosition());
            intent.putExtra("userSelectedStopPosition", mediaPlayerView.getSelectedStopPosition());
            startActivity(intent);
        }
    }
}
