/*
 * Playback controls that MediaPlayerView drives; ControlMediaPlayer implements them over
 * MediaPlayer.
 */
package com.dalravik.dankifier.utils.mediaplayer;

public interface Player {
    void stop();

    void setPosition(int position);

    void prepare(String mediaPath);

    boolean isPlaying();

    void start();

    void pause();
}
