/*
 * Checks the record button's round trip. The first click starts recording and shows the stop icon.
 * The second stops it, shows the microphone again and starts PreWorkActivity with audio.wav in the
 * app's working folder as the input path.
 */
package com.dalravik.dankifier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageButton;

import com.dalravik.dankifier.activities.PreWorkActivity;
import com.dalravik.dankifier.activities.RecordAudioActivity;
import com.dalravik.dankifier.utils.GetFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecordAudioActivityTest {
    @Test
    public void recordsIntoTheWorkingFolderAndThenOpensTheEditor() {
        RecordAudioActivity recorder = Screens.open(RecordAudioActivity.class, new Intent(RuntimeEnvironment.getApplication(), RecordAudioActivity.class));
        ImageButton record = recorder.findViewById(R.id.recordButton);
        record.performClick();
        assertEquals(R.drawable.ic_stop_mic, shadowOf(record.getDrawable()).getCreatedFromResId());
        record.performClick();
        assertEquals(R.drawable.mic, shadowOf(record.getDrawable()).getCreatedFromResId());
        // Stopping alone opens the editor; no other click is made.
        Intent editor = shadowOf(recorder).getNextStartedActivity();
        assertEquals(PreWorkActivity.class.getName(), editor.getComponent().getClassName());
        // The expected path is built from getOutputDirectory, so it follows the working folder
        // wherever that is.
        assertEquals(GetFile.getOutputDirectory(recorder) + "/audio.wav", editor.getStringExtra("inputAudioPath"));
    }
}
