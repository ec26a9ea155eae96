/*
 * Robolectric tests of the result screen, each opened on a three-second tone before it runs, with
 * the `result` field shared by every helper and test. They check the following. The play button
 * swaps its icon and a background timer reports the position through the main thread. Saving
 * copies the tone into the public AudioDankifier folder under a name from a dialog, or under the
 * next free default name. Sharing wraps its intent in a chooser. The feedback dialogs lead either
 * to the store page or to a mail app.
 */
package com.dalravik.dankifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalravik.dankifier.activities.ResultActivity;
import com.dalravik.dankifier.utils.GetFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {
    /**
     * The Robolectric application, used for resources, broadcasts and the package manager.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The folder where each save is expected to land; tests create files here first to occupy
     * names.
     */
    private final File saveFolder = Environment.getExternalStoragePublicDirectory("AudioDankifier");
    /**
     * The tone the screen shows; saved copies must match its length in bytes.
     */
    private File output;
    private ResultActivity result;

    @Before
    public void openOnAResult() throws Exception {
        // Screens.tone also registers the real length with ShadowMediaPlayer, so playback lasts
        // three seconds. The name 2.mp3 is what the share Uri later ends in.
        output = Screens.tone(new File(GetFile.getOutputDirectory(context), "2.mp3"), 3);
        result = Screens.open(ResultActivity.class, new Intent(context, ResultActivity.class).putExtra("outputAudioPath", output.getPath()));
    }

    /**
     * Clicks save, types the name into the newest dialog's field and presses its save button, all
     * without idling.
     */
    private void save(String name) {
        result.findViewById(R.id.button_save).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etFileName)).setText(name);
        dialog.findViewById(R.id.btnSave).performClick();
    }

    /**
     * A save's toast may come after the click returns, so this polls for up to 30 seconds while
     * running the main looper.
     */
    private void waitForToast(String text) throws InterruptedException {
        Screens.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Idles after the click, so the next dialog or started activity exists before the caller
     * asserts.
     */
    private void clickDialogButton(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The resource the button's drawable was made from tells play from pause.
     */
    private int playIcon() {
        return shadowOf(((ImageButton) result.findViewById(R.id.playButton)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playsSavesAndSharesTheResult() throws Exception {
        result.findViewById(R.id.playButton).performClick();
        assertEquals(R.drawable.ic_pause, playIcon());
        // Four seconds passes the three-second end, so completion has restored the play icon.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(R.drawable.ic_play, playIcon());

        save("my dank");
        waitForToast(context.getString(R.string.file_saved));
        File saved = new File(saveFolder, "my dank.mp3");
        // Equal lengths show that the whole file was copied.
        assertEquals(output.length(), saved.length());
        // The first broadcast the app sent must carry the saved file's Uri.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Uri.fromFile(saved), scan.getData());

        result.findViewById(R.id.button_share_audio).performClick();
        // The share button starts a chooser, and the real share intent is inside it as
        // EXTRA_INTENT.
        Intent sharedAudio = shadowOf(result).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The audio is shared as a content Uri under the provider's work path, not as a file path.
        assertEquals(Uri.parse("content://com.dalravik.dankifier.provider/work/2.mp3"), sharedAudio.getParcelableExtra(Intent.EXTRA_STREAM));
        result.findViewById(R.id.button_share_app).performClick();
        Intent sharedApp = shadowOf(result).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(context.getString(R.string.share_app_message), sharedApp.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void playbackShowsItsPositionAndStopsPollingWhenTheScreenStops() throws Exception {
        // A second screen from the same intent that this test can pause and stop by itself.
        ActivityController<ResultActivity> screen = Robolectric.buildActivity(ResultActivity.class, result.getIntent()).setup();
        // Threads alive now are subtracted from those alive after the click, leaving the timers
        // that playback started.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        screen.get().findViewById(R.id.playButton).performClick();
        Set<Thread> timers = new HashSet<>(Thread.getAllStackTraces().keySet());
        timers.removeAll(before);
        TextView position = screen.get().findViewById(R.id.current_position_text_view);
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        // Real time, so the timer thread gets to run after the simulated clock moves.
        Thread.sleep(300);
        // The timer's reports reach the views through the main thread only.
        assertEquals("0:00", position.getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        // After 1500 ms the text reads 0:01, so part seconds are dropped rather than rounded up.
        assertEquals("0:01", position.getText().toString());

        screen.pause().stop();
        for (Thread timer : timers) {
            timer.join(2000);
            // Each timer must end within two seconds of the stop.
            assertFalse(timer.isAlive());
        }
    }

    @Test
    public void saveRefusesAnEmptyNameATakenNameAndASecondSave() throws Exception {
        // A name of only spaces counts as empty and leaves the dialog open.
        save("  ");
        assertEquals("Please enter file name", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        saveFolder.mkdirs();
        new File(saveFolder, "taken.mp3").createNewFile();
        // An existing zero-byte taken.mp3 must stay at zero bytes, so a name in use is refused
        // rather than overwritten.
        save("taken");
        assertEquals("\"taken\" filename already exists.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, new File(saveFolder, "taken.mp3").length());
        save("fresh");
        waitForToast(context.getString(R.string.file_saved));
        // Once the audio has been saved, the save button answers with a toast instead.
        result.findViewById(R.id.button_save).performClick();
        assertEquals(context.getString(R.string.file_already_saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCopyTakesTheNextFreeName() throws Exception {
        saveFolder.mkdirs();
        new File(saveFolder, "DankAudio0.mp3").createNewFile();
        // With DankAudio0.mp3 taken, the copy goes to DankAudio1.mp3, without any dialog.
        result.saveAudioCopy();
        waitForToast(context.getString(R.string.file_saved));
        assertEquals(output.length(), new File(saveFolder, "DankAudio1.mp3").length());
    }

    @Test
    public void feedbackLeadsToTheStoreOrToAMail() {
        result.findViewById(R.id.button_feedback).performClick();
        assertEquals(context.getString(R.string.feedback_intro_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Positive on the intro leads to the rating question, whose positive opens the store page.
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(context.getString(R.string.feedback_rating_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.dalravik.dankifier"), shadowOf(result).getNextStartedActivity().getData());

        // A mail app registered for this mailto intent lets the app's mail intent resolve; its Uri
        // is compared with the one that is sent.
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:feedback@mail.example"));
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail.app";
        mailApp.activityInfo.name = "Compose";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(mail, mailApp);
        result.findViewById(R.id.button_feedback).performClick();
        // Negative on the intro leads instead to the feedback question.
        clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(context.getString(R.string.feedback_feedback_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        Intent sent = shadowOf(result).getNextStartedActivity();
        assertEquals(mail.getData(), sent.getData());
        assertEquals(context.getString(R.string.feedback_email_subject), sent.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
