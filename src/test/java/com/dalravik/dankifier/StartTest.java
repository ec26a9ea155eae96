/*
 * Finds the launcher through the package manager instead of naming a class, then checks where each
 * start button leads.
 */
package com.dalravik.dankifier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import org.robolectric.RuntimeEnvironment;

import com.dalravik.dankifier.activities.FileExplorerActivity;
import com.dalravik.dankifier.activities.RecordAudioActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the manifest's launcher opens, and its two buttons open the file browser and the recorder.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    @SuppressWarnings("unchecked")
    public void launcherOpensTheFileBrowserAndTheRecorder() throws Exception {
        // The launch intent comes from the manifest's launcher entry.
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Loaded by name from the launch component; the cast is unchecked, hence the suppression.
        Activity launcher = Robolectric.buildActivity((Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();

        Button pickFile = launcher.findViewById(R.id.button_pick_file);
        Button record = launcher.findViewById(R.id.button_record);
        // Prints the two labels for the test log; they are not asserted.
        System.out.println("Launcher: [" + pickFile.getText() + "] [" + record.getText() + "]");
        pickFile.performClick();
        // getNextStartedActivity removes each intent it returns, so the next check sees only the
        // recorder's intent.
        assertEquals(FileExplorerActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        record.performClick();
        assertEquals(RecordAudioActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }
}
