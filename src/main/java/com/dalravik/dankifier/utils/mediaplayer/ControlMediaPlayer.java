/*
 * Wraps an Android MediaPlayer and reports its duration, position and completion to a Playback
 * listener. prepare() creates the player only when none exists, loads the path and reports the
 * duration. start() begins playback and a 100 ms timer; each tick is posted to the main thread and
 * reports the position only while playing. The completion callback ends the timer, and the seek
 * callback reports the new position. stop() ends the timer and releases the player, so the next
 * prepare() builds a new one.
 */
package com.dalravik.dankifier.utils.mediaplayer;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class ControlMediaPlayer implements Player {

    /**
     * Bound to the main looper; every timer tick reaches the player through this handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Created by startTimer() and shut down and cleared by stopTimer(); null means no timer is
     * running.
     */
    private ScheduledExecutorService executor;
    private Runnable positionTask;
    private MediaPlayer mediaPlayer;
    public Playback playback;
    private String path;

    class CompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // The timer stops and position 0 is reported before the listener hears of completion.
            stopTimer(true);
            if (playback != null) playback.playbackComplete();
        }
    }

    class SeekComplete implements MediaPlayer.OnSeekCompleteListener {
        @Override
        public void onSeekComplete(MediaPlayer mediaPlayer) {
            // Reports where the seek landed, so the listener sees the new position even while
            // paused, when ticks report nothing.
            position();
        }
    }

    class PositionUpdater implements Runnable {
        @Override
        public void run() {
            // The tick runs on the executor's thread; the player and the views are read and
            // updated on the main thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    updatePositionIfPlaying();
                }
            });
        }
    }

    /**
     * When resetPosition is true, position 0 is also reported to the listener; with no timer
     * running the call returns at once.
     */
    public void stopTimer(boolean resetPosition) {
        if (executor == null) return;
        executor.shutdownNow();
        executor = null;
        positionTask = null;
        if (resetPosition && playback != null) playback.onPositionChanged(0);
    }

    /**
     * Attaches the completion and seek listeners once for each new MediaPlayer.
     */
    private void initMP() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(new CompletionListener());
            mediaPlayer.setOnSeekCompleteListener(new SeekComplete());
        }
    }

    private void startTimer() {
        if (executor == null) executor = Executors.newSingleThreadScheduledExecutor();
        if (positionTask == null) positionTask = new PositionUpdater();
        // The first report comes at once (delay 0). Each report is handed to the main thread.
        executor.scheduleAtFixedRate(positionTask, 0, 100, TimeUnit.MILLISECONDS);
    }

    /**
     * Expects mediaPlayer to be non-null; it reads the current position and passes it on.
     */
    public void position() {
        int position = mediaPlayer.getCurrentPosition();
        if (playback != null) playback.onPositionChanged(position);
    }

    /**
     * Timer ticks end here; a released or paused player reports nothing.
     */
    public void updatePositionIfPlaying() {
        if(mediaPlayer != null && mediaPlayer.isPlaying()) {
            position();
        }
    }

    @Override
    public void stop() {
        // The position is not reset, so the listener keeps the last value it was given.
        stopTimer(false);
        if(mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void setPosition(int position) {
        // The seek callback (SeekComplete) then reports the position.
        if (mediaPlayer != null) mediaPlayer.seekTo(position);
    }

    public void setPlayback(Playback playback) {
        this.playback = playback;
    }

    @Override
    public void prepare(String path) {
        this.path = path;
        initMP();
        // Failures here and in prepare() are only printed and not rethrown; no duration is read
        // from a player that is not prepared.
        try {
            mediaPlayer.setDataSource(this.path);
        } catch (Exception e){
            e.printStackTrace();
            return;
        }
        try {
            mediaPlayer.prepare();
        } catch (Exception e){
            e.printStackTrace();
            return;
        }
        changeDuration();
    }

    @Override
    public boolean isPlaying() {
        if (mediaPlayer != null)
            return mediaPlayer.isPlaying();

        return false;
    }

    /**
     * Expects a prepared player; it reports the duration first and then position 0.
     */
    public void changeDuration() {
        int duration = mediaPlayer.getDuration();
        if (playback != null) {
            playback.onDurationChange(duration);
            playback.onPositionChanged(0);
        }
    }

    @Override
    public void start() {
        // The isPlaying check means a second start() while already playing neither restarts the
        // player nor schedules the timer again.
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            startTimer();
        }
    }

    @Override
    public void pause() {
        // The timer keeps running after a pause, but its ticks report nothing while the player is
        // not playing.
        if(mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

}
