/*
 * Robolectric tests of the screen that processes a chosen part of an audio file. Most open it
 * directly on a generated tone, passing the path with start and stop positions of 1000 and 2000.
 * They follow a run from the editor to the result screen, stop a run halfway and make runs fail on
 * an empty file and on a name with %20. They also check that premium effects fall back for a user
 * who has not paid, and when the ad shows.
 */
package com.dalravik.dankifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import com.dalravik.dankifier.activities.PreWorkActivity;
import com.dalravik.dankifier.activities.RecordAudioActivity;
import com.dalravik.dankifier.activities.ResultActivity;
import com.dalravik.dankifier.activities.WorkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class WorkActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by openOn and by the first test, and read by text().
     */
    private WorkActivity work;

    /**
     * Writes a tone of the given length in seconds to the external storage root and opens the
     * screen on it.
     */
    private WorkActivity openOnTone(String name, int seconds) throws Exception {
        return openOn(Screens.tone(new File(Environment.getExternalStorageDirectory(), name), seconds));
    }

    private WorkActivity openOn(File audio) {
        Intent intent = new Intent(context, WorkActivity.class).putExtra("inputAudioPath", audio.getPath())
                .putExtra("userSelectedStartPosition", 1000).putExtra("userSelectedStopPosition", 2000);
        return work = Screens.open(WorkActivity.class, intent);
    }

    /**
     * Reads the current text of a TextView on the open screen.
     */
    private String text(int id) {
        return ((TextView) work.findViewById(id)).getText().toString();
    }

    @Test
    public void dankifiesTheChosenPartAndOpensTheResult() throws Exception {
        File tone = Screens.tone(new File(Environment.getExternalStorageDirectory(), "my tone.wav"), 3);
        PreWorkActivity editor = Screens.open(PreWorkActivity.class, new Intent(context, PreWorkActivity.class).putExtra("inputAudioPath", tone.getPath()));
        editor.findViewById(R.id.button_continue).performClick();
        // openNext first asserts that the editor's continue intent targets this screen.
        work = Screens.openNext(editor, WorkActivity.class);

        View arc = work.findViewById(R.id.danknessLevelSeekBar);
        long now = SystemClock.uptimeMillis();
        // A press and release at the arc's horizontal middle, one pixel from the top, sets the
        // level to 50%.
        arc.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, arc.getWidth() / 2f, 1, 0));
        arc.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, arc.getWidth() / 2f, 1, 0));
        assertEquals("50%", text(R.id.tvDanknessLevel));

        work.findViewById(R.id.audioButton).performClick();
        assertEquals(View.VISIBLE, work.findViewById(R.id.progressLayout).getVisibility());
        assertEquals("Stop", text(R.id.audioButton));
        // During a run the arc is disabled, so the level cannot change.
        assertFalse(arc.isEnabled());
        // peek leaves the intent in place, so openNext can still take it below.
        Screens.waitFor(() -> shadowOf(work).peekNextStartedActivity() != null);
        assertEquals("Dankifying (100%)", text(R.id.indicadorPorcentaje));
        assertEquals("Dankify", text(R.id.audioButton));

        Intent result = shadowOf(work).peekNextStartedActivity();
        File output = new File(result.getStringExtra("outputAudioPath"));
        assertEquals("2.mp3", output.getName());
        // Registers the output's real length, so the result screen can show 0:03.
        Screens.playable(output);
        ResultActivity resultScreen = Screens.openNext(work, ResultActivity.class);
        assertEquals("Your audio, DANKIFIED:", ((TextView) resultScreen.findViewById(R.id.text_view_player)).getText().toString());
        assertEquals("0:03", ((TextView) resultScreen.findViewById(R.id.audio_length_text_view)).getText().toString());
    }

    @Test
    public void stopEndsTheRunUnderWay() throws Exception {
        // A 300-second tone keeps the run going long enough to stop it partway.
        openOnTone("tone.wav", 300);
        work.findViewById(R.id.audioButton).performClick();
        // Strips non-digits from the progress text, so "Dankifying (57%)" gives 57.
        Screens.waitFor(() -> Integer.parseInt(text(R.id.indicadorPorcentaje).replaceAll("\\D", "")) > 50);
        work.findViewById(R.id.audioButton).performClick();
        assertEquals(View.INVISIBLE, work.findViewById(R.id.progressLayout).getVisibility());
        assertEquals("Dankify", text(R.id.audioButton));
        // Waits out any late finish; nothing must start after the stop.
        Thread.sleep(3000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(work).getNextStartedActivity());
    }

    @Test
    public void aFailedRunGivesTheScreenBack() throws Exception {
        File empty = new File(Environment.getExternalStorageDirectory(), "empty.mp3");
        // A zero-byte file that ffmpeg cannot read.
        empty.createNewFile();
        // The command turns the %20 of a downloaded file's name into a space, so ffmpeg finds no input.
        File renamed = Screens.tone(new File(Environment.getExternalStorageDirectory(), "tone%20copy.wav"), 3);
        for (File audio : new File[]{empty, renamed}) {
            // Cleared on each pass so the toast checked is the one this pass caused.
            ShadowToast.reset();
            openOn(audio).findViewById(R.id.audioButton).performClick();
            // The button reads Dankify again once the failed run has returned control to the
            // screen.
            Screens.waitFor(() -> "Dankify".equals(text(R.id.audioButton)));
            assertEquals(View.INVISIBLE, work.findViewById(R.id.progressLayout).getVisibility());
            assertTrue(work.findViewById(R.id.danknessLevelSeekBar).isEnabled());
            assertEquals(context.getString(R.string.error_try_again), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(work).getNextStartedActivity());
        }
    }

    @Test
    public void premiumEffectsFallBackToCommonFryForAnUnpaidUser() throws Exception {
        openOnTone("tone.wav", 3);
        RadioGroup effects = work.findViewById(R.id.effectsRadioGroup);
        // For a user who owns nothing, each premium choice falls back to common fry and shows a
        // dialog, which negative closes.
        for (int premiumEffect : new int[]{R.id.bassBoostRadioButton, R.id.earRageRadioButton}) {
            work.findViewById(premiumEffect).performClick();
            assertEquals(R.id.commonFryRadioButton, effects.getCheckedRadioButtonId());
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        }
    }

    @Test
    public void adsShowToUnpaidUsersOnlineAndTheirCloseStartsTheRun() throws Exception {
        openOnTone("tone.wav", 3);
        assertEquals(View.VISIBLE, work.findViewById(R.id.adView).getVisibility());
        work.findViewById(R.id.bassBoostRadioButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.waitFor(() -> shadowOf(work).peekNextStartedActivity() != null);

        // With AD_PURCHASE's isAdPurchase set to true, the ad is gone.
        context.getSharedPreferences("AD_PURCHASE", 0).edit().putString("isAdPurchase", "true").commit();
        RecordAudioActivity premiumUser = Screens.open(RecordAudioActivity.class, new Intent(context, RecordAudioActivity.class));
        assertEquals(View.GONE, premiumUser.findViewById(R.id.adView).getVisibility());
        // Cleared so the last check is again an unpaid user, this time with no active network.
        context.getSharedPreferences("AD_PURCHASE", 0).edit().clear().commit();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(View.GONE, openOnTone("tone.wav", 3).findViewById(R.id.adView).getVisibility());
    }
}
