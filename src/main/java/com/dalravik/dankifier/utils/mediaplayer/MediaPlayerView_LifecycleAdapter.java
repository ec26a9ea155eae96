/*
 * Sends lifecycle events to MediaPlayerView: ON_START goes to start(), ON_RESUME to resume() and
 * ON_STOP to stop(), and other events are ignored. A method runs when no logger is given or when
 * the logger approves its name. Each matched event returns after its one call.
 */
package com.dalravik.dankifier.utils.mediaplayer;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

/**
 * Lifecycle adapter that dispatches lifecycle events to the annotated
 * methods of MediaPlayerView.
 */
public class MediaPlayerView_LifecycleAdapter implements GeneratedAdapter {
    /**
     * The view that receives every dispatched event.
     */
    final MediaPlayerView mReceiver;
    MediaPlayerView_LifecycleAdapter(MediaPlayerView receiver) {
        mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event,
            boolean onAny, MethodCallsLogger logger) {
        // The ON_ANY pass dispatches nothing.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_RESUME) {
            if (logger == null || logger.approveCall("resume", 1)) {
                mReceiver.resume();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            if (logger == null || logger.approveCall("start", 1)) {
                mReceiver.start();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_STOP) {
            if (logger == null || logger.approveCall("stop", 1)) {
                mReceiver.stop();
            }
            return;
        }
    }
}
