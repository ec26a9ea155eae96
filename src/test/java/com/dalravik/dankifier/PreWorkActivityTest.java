/*
 * Tests the editor on an eight-second tone. button_delta cycles the step size, and the increment
 * and decrement buttons move the selection's start and stop by that step within the audio. Play
 * loops the selected part, and continue hands the path and selection to WorkActivity. All
 * positions are in milliseconds, and the arc shows the player position.
 */
package com.dalravik.dankifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalravik.dankifier.activities.PreWorkActivity;
import com.dalravik.dankifier.activities.WorkActivity;
import com.dalravik.dankifier.utils.SeekArc;
import com.dalravik.dankifier.utils.mediaplayer.ControlMediaPlayer;
import com.dalravik.dankifier.utils.mediaplayer.MediaPlayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PreWorkActivityTest {
    private ActivityController<PreWorkActivity> controller;
    private PreWorkActivity editor;

    @Before
    public void openOnAnEightSecondTone() throws Exception {
        File tone = Screens.tone(new File(Environment.getExternalStorageDirectory(), "tone.wav"), 8);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreWorkActivity.class).putExtra("inputAudioPath", tone.getPath());
        controller = Robolectric.buildActivity(PreWorkActivity.class, intent).setup();
        editor = controller.get();
    }

    private void click(int id, int times) {
        for (int i = 0; i < times; i++) {
            editor.findViewById(id).performClick();
        }
    }

    private String text(int id) {
        return ((TextView) editor.findViewById(id)).getText().toString();
    }

    private MediaPlayerView player() {
        return editor.findViewById(R.id.media_player_view);
    }

    private int arc() {
        return ((SeekArc) editor.findViewById(R.id.audioSeekbar)).getProgress();
    }

    @Test
    public void playsAndLoopsTheChosenPartAndHandsItOn() {
        assertEquals("0:08", text(R.id.audio_length_text_view));
        // One click of the delta button gives a one-second step, so two increments move the start
        // to 2000, shown as 0:02.
        click(R.id.button_delta, 1);
        click(R.id.button_increment_min, 2);
        assertEquals("0:02", text(R.id.current_position_text_view));

        click(R.id.playButton, 1);
        assertEquals(R.drawable.ic_pause, shadowOf(((ImageButton) editor.findViewById(R.id.playButton)).getDrawable()).getCreatedFromResId());
        // Seven seconds exceed the 6000 ms part from 2000 to 8000, so playback must have looped:
        // it still plays and the arc is back on 2000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertTrue(player().player.isPlaying());
        assertEquals(2000, arc());

        // Recreating the activity checks that the selection survives the new instance, since
        // continue still hands on 2000 and 8000.
        controller.recreate();
        editor = controller.get();
        click(R.id.button_continue, 1);
        Intent work = shadowOf(editor).getNextStartedActivity();
        assertEquals(WorkActivity.class.getName(), work.getComponent().getClassName());
        assertEquals(editor.getIntent().getStringExtra("inputAudioPath"), work.getStringExtra("inputAudioPath"));
        assertEquals(2000, work.getIntExtra("userSelectedStartPosition", -1));
        assertEquals(8000, work.getIntExtra("userSelectedStopPosition", -1));
    }

    @Test
    public void stepsCycleAndTheSelectionStaysWithinTheAudio() {
        // Three clicks reach the one-minute step, and a fourth wraps round to 0.1 s; the two sizes
        // between are 1 s and 5 s, as the other tests use.
        click(R.id.button_delta, 3);
        assertEquals("1m", text(R.id.button_delta));
        click(R.id.button_increment_min, 1);
        // Start plus a minute would pass the end, so it stops at 8000; the stop, lowered by a
        // minute, also stays at 8000, not below the start.
        assertEquals(8000, player().getSelectedStartPosition());
        click(R.id.button_decrement_max, 1);
        assertEquals(8000, player().getSelectedStopPosition());
        click(R.id.button_decrement_min, 1);
        click(R.id.button_increment_max, 1);
        // Lowering the start and raising the stop by a minute clamps them to 0 and 8000.
        assertEquals(0, player().getSelectedStartPosition());
        assertEquals(8000, player().getSelectedStopPosition());

        click(R.id.button_delta, 1);
        assertEquals("0.1s", text(R.id.button_delta));
        click(R.id.button_decrement_max, 1);
        assertEquals(7900, player().getSelectedStopPosition());
        // The stop, now 7900, shows as 0:07 because the seconds are truncated, not rounded.
        assertEquals("0:07", text(R.id.audio_length_text_view));
    }

    @Test
    public void reachingTheEndOfTheSelectionLoopsBackToItsStart() {
        click(R.id.button_delta, 2);
        click(R.id.button_increment_min, 1);
        click(R.id.playButton, 1);
        ControlMediaPlayer mediaPlayer = (ControlMediaPlayer) player().player;
        mediaPlayer.stopTimer(false); // the test reports the positions itself
        // With the timer off, positions are fed by hand; 7999 is still inside the part from 5000
        // to 8000.
        mediaPlayer.playback.onPositionChanged(7999);
        assertEquals(7999, arc());
        mediaPlayer.playback.onPositionChanged(8000);
        // Reaching the stop position exactly sends playback back to the start, 5000, without
        // pausing.
        assertEquals(5000, arc());
        assertTrue(mediaPlayer.isPlaying());
    }
}
