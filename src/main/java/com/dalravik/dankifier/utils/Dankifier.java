/*
 * Runs an audio effect as a chain of FFmpeg commands, using static state shared by all callers.
 * Each effect method resets the state, reads the input's duration, turns on progress statistics,
 * and queues two commands in splitter: one writes the effect to 1.wav, and the other converts that
 * file to 2.mp3. It then starts the first command. Commands run one at a time on a background
 * task, and CompletionCallback reports a failure, reports completion or starts the next command.
 * init must run first, since it creates splitter and sets baseDir. The handler receives what 0
 * with a percentage in arg1, what 1 when done, and what 2 on failure.
 */
package com.dalravik.dankifier.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.MediaInformation;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.arthenica.mobileffmpeg.util.ExecuteCallback;

import java.io.File;

public class Dankifier {
    private static String baseDir = null;
    private static int intensity = 1;
    /**
     * Holds the last path buildOutputPath produced; effect methods read it through getOutputPath
     * to chain the first command's output into the second.
     */
    private static String outputPath = null;
    /**
     * Set just before a command starts and cleared when it ends or is cancelled, so
     * CompletionCallback can tell a cancelled run from a failure.
     */
    public static boolean processing = false;
    public static SplitDankifier splitter;
    /**
     * Input duration as read from the media information, the per-step unit of the progress
     * calculation.
     */
    private static int totalLength;

    public static class AsyncExecuteTask extends AsyncTask<String, Integer, Integer> {
        private final ExecuteCallback executeCallback;

        public AsyncExecuteTask(ExecuteCallback executeCallback) {
            this.executeCallback = executeCallback;
        }

        /**
         * FFmpeg.execute blocks until the command ends, so it runs here on a worker thread; the
         * return code goes to onPostExecute.
         */
        protected Integer doInBackground(String... arguments) {
            return FFmpeg.execute(arguments);
        }

        /**
         * Runs on the main thread, where the callback gets the return code and the last command's
         * output.
         */
        protected void onPostExecute(Integer returnCode) {
            if (this.executeCallback != null) {
                this.executeCallback.apply(returnCode, FFmpeg.getLastCommandOutput());
            }
        }
    }

    static class CompletionCallback implements ExecuteCallback {
        final Handler handler;

        CompletionCallback(Handler handler) {
            this.handler = handler;
        }

        public void apply(int resultCode, String output) {
            // A cancelled run is no longer processing, and its screen is already reset.
            boolean cancelled = !Dankifier.processing;
            Dankifier.processing = false;
            // A non-zero code sends what 2 only for a real failure; after a cancel, nothing more
            // is sent.
            if (resultCode != 0) {
                if (!cancelled) {
                    Dankifier.resetState();
                    Dankifier.reportFailure(this.handler);
                }
                return;
            }
            // Once no command remains, the state is reset and what 1 tells the screen the chain
            // has finished.
            if (Dankifier.splitter.isFinished()) {
                Dankifier.resetState();
                Message message = this.handler.obtainMessage();
                message.what = 1;
                message.sendToTarget();
                return;
            }
            Dankifier.runPendingCommands(this.handler);
        }
    }

    static class ProgressCallback implements StatisticsCallback {
        final Handler handler;

        ProgressCallback(Handler handler) {
            this.handler = handler;
        }

        public void apply(Statistics newStatistics) {
            Dankifier.reportProgress(this.handler, newStatistics.getTime());
        }
    }

    /**
     * Values up to 35 pass through; above 35 the curve (i-5)²/25 with integer division is used, so
     * 36 gives 961/25 = 38, 50 gives 81 and 100 gives 361.
     */
    private static int computeIntensity(int i) {
        return i <= 35 ? i : (((i - 5) * (i - 5)) / 25);
    }

    private static String buildOutputPath(String name, String ext) {
        // Updates the shared outputPath as a side effect, for example baseDir + "/1.wav".
        outputPath = baseDir + "/" + name + ext;
        return outputPath;
    }

    /**
     * mkdir creates only the last directory, so the parent of baseDir must already exist.
     */
    public static void init(Context context) {
        splitter = new SplitDankifier();
        processing = false;
        baseDir = GetFile.getOutputDirectory(context);
        outputPath = "";
        File f = new File(baseDir);
        if (!f.exists()) {
            f.mkdir();
        }
    }

    public static void executeAsync(ExecuteCallback executeCallback, String[] commands) {
        // THREAD_POOL_EXECUTOR lets the task run beside other AsyncTasks instead of waiting on the
        // default serial executor.
        new AsyncExecuteTask(executeCallback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, commands);
    }

    public static void getBassBoost(String input, final double startTime, final double stopTime, final Handler handler) {
        // Clears any queue and statistics left from an earlier run; splitter is null until init
        // has run.
        resetState();
        MediaInformation information = FFmpeg.getMediaInformation(input);
        // A null result means the input can't be read, so the screen gets what 2 and nothing is
        // queued.
        if (information == null) {
            reportFailure(handler);
            return;
        }
        totalLength = information.getDuration().intValue();
        enableStatistics(handler);
        splitter.addCommand(Dankified.buildBassBoostCommand(input, buildOutputPath("1", ".wav"), intensity, startTime, stopTime));
        // Arguments are evaluated left to right, so getOutputPath still returns the 1.wav path
        // before buildOutputPath switches it to 2.mp3.
        splitter.addCommand(Dankified.buildInputOutputCommand(getOutputPath(), buildOutputPath("2", ".mp3")));
        runPendingCommands(handler);
    }

    /**
     * Tells the screen, with what 2, that a command failed or that ffprobe can't read the input.
     */
    private static void reportFailure(Handler handler) {
        Message message = handler.obtainMessage();
        message.what = 2;
        message.sendToTarget();
    }

    public static void startProcessing(String[] command, Handler handler) {
        // Set before the task starts so the completion callback sees it as true unless
        // cancelProcessing ran meanwhile.
        processing = true;
        executeAsync(new CompletionCallback(handler), command);
    }

    public static void setIntensityLevel(int i) {
        intensity = computeIntensity(i);
    }

    private static void enableStatistics(Handler handler) {
        Config.enableStatisticsCallback(new ProgressCallback(handler));
    }

    public static void reportProgress(Handler handler, int rawProgress) {
        Log.e("i", "" + rawProgress);
        // The progress is scaled by 100 before the division so the result is a whole percent. With
        // current step 2, no remaining commands, totalLength 10000 and a raw time of 4000, the
        // numerator is 1400000 and the divisor is 20000, so arg1 is 70.
        int finalProgress = (((splitter.getCurrentStep() - 1) * totalLength) + rawProgress) * 100;
        Message message = handler.obtainMessage();
        message.what = 0;
        // The max with 1 keeps a zero duration from causing a division by zero.
        message.arg1 = finalProgress / StrictMath.max(1, (splitter.getRemainingCount() + splitter.getCurrentStep()) * totalLength);
        message.sendToTarget();
    }

    public static void commonfry(String input, final double startTime, final double stopTime, final Handler handler) {
        resetState();
        MediaInformation information = FFmpeg.getMediaInformation(input);
        if (information == null) {
            reportFailure(handler);
            return;
        }
        totalLength = information.getDuration().intValue();
        enableStatistics(handler);
        splitter.addCommand(Dankified.buildCommonfryCommand(input, buildOutputPath("1", ".wav"), intensity, startTime, stopTime));
        splitter.addCommand(Dankified.buildInputOutputCommand(getOutputPath(), buildOutputPath("2", ".mp3")));
        runPendingCommands(handler);
    }

    public static String getOutputPath() {
        return outputPath;
    }

    public static void runPendingCommands(Handler handler) {
        // The next queued command goes to FFmpeg as its argument array.
        startProcessing(splitter.nextCommand(), handler);
    }

    public static void earRage(String input, final double startTime, final double stopTime, final Handler handler) {
        resetState();
        MediaInformation information = FFmpeg.getMediaInformation(input);
        if (information == null) {
            reportFailure(handler);
            return;
        }
        totalLength = information.getDuration().intValue();
        enableStatistics(handler);
        splitter.addCommand(Dankified.buildEarRageCommand(input, buildOutputPath("1", ".wav"), intensity, startTime, stopTime));
        splitter.addCommand(Dankified.buildInputOutputCommand(getOutputPath(), buildOutputPath("2", ".mp3")));
        runPendingCommands(handler);
    }

    public static boolean isProcessing() {
        return processing;
    }

    public static void cancelProcessing() {
        // Clearing the flag after FFmpeg.cancel makes the completion callback treat the resulting
        // code as a cancel and send nothing.
        if (processing) {
            FFmpeg.cancel();
            processing = false;
        }
    }

    public static void resetState() {
        // Removing the statistics callback stops progress messages from reaching the handler of an
        // earlier run.
        Config.enableStatisticsCallback(null);
        Config.resetStatistics();
        splitter.clear();
    }
}
