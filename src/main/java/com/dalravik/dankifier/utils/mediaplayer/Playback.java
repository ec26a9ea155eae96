package com.dalravik.dankifier.utils.mediaplayer;

/**
 * Callbacks from a Player. ControlMediaPlayer calls them on the main thread.
 */
public abstract class Playback {

    public abstract void onDurationChange(int duration);

    public abstract void onPositionChanged(int position);

    public abstract void playbackComplete();

}
