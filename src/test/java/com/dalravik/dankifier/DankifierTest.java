/*
 * Runs one effect end to end on a three-second tone and checks what the handler hears. Progress
 * messages (what 0, percent in arg1) must start in the lower half, never go back, pass 50 and end
 * at 100, and a different message ends the run. The test also checks the output file's path,
 * length and title, then returns the last logged command under a given tag, in which each test
 * looks for a fragment its level should produce.
 */
package com.dalravik.dankifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.MediaInformation;
import com.dalravik.dankifier.utils.Dankifier;
import com.dalravik.dankifier.utils.GetFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Each effect runs its two ffmpeg steps in order, reporting progress across both, at the intensity
 * that the level gives: the level itself up to 35, then a steeper curve.
 */
@RunWith(RobolectricTestRunner.class)
public class DankifierTest {
    private final List<Integer> progress = new ArrayList<>();
    private boolean finished;

    private String dankify(String effect, int level, String commandTag) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Dankifier.init(context);
        // The file name has a space, so the paths must survive the commands being split on spaces.
        String input = Screens.tone(new File(context.getCacheDir(), "a tone.wav"), 3).getPath();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                // Any message other than what 0 marks the end of the run.
                if (message.what == 0) progress.add(message.arg1);
                else finished = true;
            }
        };
        Dankifier.setIntensityLevel(level);
        if (effect.equals("bass boost")) Dankifier.getBassBoost(input, 1, 2, handler);
        else if (effect.equals("common fry")) Dankifier.commonfry(input, 1, 2, handler);
        else Dankifier.earRage(input, 1, 2, handler);
        // The finishing message comes through the same handler after the progress reports, so the
        // list is complete once this returns.
        Screens.waitFor(() -> finished);

        // The first report may be at most 50, because the first of the two steps covers only the
        // first half.
        assertTrue(progress.get(0) <= 50);
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.toString(), progress.get(i - 1) <= progress.get(i));
        }
        assertTrue(progress.toString(), progress.stream().anyMatch(p -> p > 50));
        assertEquals(100, (int) progress.get(progress.size() - 1));
        File output = new File(GetFile.getOutputDirectory(context), "2.mp3");
        assertEquals(output.getPath(), Dankifier.getOutputPath());
        MediaInformation result = FFmpeg.getMediaInformation(output.getPath());
        // The output must keep the input's three seconds, within 100 ms.
        assertEquals(3000, result.getDuration(), 100);
        assertTrue(result.getMetadataEntries().toString(), result.getMetadataEntries().toString().contains("title=Tone Dankified"));
        List<ShadowLog.LogItem> commands = ShadowLog.getLogsForTag(commandTag);
        // The last entry under the tag is the command from the latest run.
        return commands.get(commands.size() - 1).msg;
    }

    @Test
    public void commonFryAtLevel35() throws Exception {
        assertTrue(dankify("common fry", 35, "FFmpeg command 2").contains("volume=105,bass=g=20,"));
    }

    @Test
    public void bassBoostAtLevel36() throws Exception {
        assertTrue(dankify("bass boost", 36, "FFmpeg command 1 ").contains("width=250:g=38["));
    }

    @Test
    public void earRageAtLevel100() throws Exception {
        assertTrue(dankify("ear rage", 100, "FFmpeg command 3").contains("width=725:g=361["));
    }
}
