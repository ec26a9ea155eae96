/*
 * Combines a play button, a circular seek control and a two-thumb slider around a
 * ControlMediaPlayer. The player's Playback callbacks move the seek control and its labels. In
 * editor mode the slider thumbs mark a range: a position outside it counts as completion, which
 * seeks back to the start and plays again. Touch listeners set trackingTouch so that position
 * reports are ignored during a drag, then seek when the touch ends. Lifecycle events prepare the
 * player on start, seek to the range start on resume and release it on stop, so setMediaPath() has
 * to come before the start event.
 */
package com.dalravik.dankifier.utils.mediaplayer;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.dalravik.dankifier.R;
import com.dalravik.dankifier.utils.SeekArc;
import com.dalravik.dankifier.utils.Utils;
import com.dalravik.dankifier.utils.positionmodifier.Modifier;
import com.dalravik.dankifier.utils.positionmodifier.PositionModifierView;

import io.apptik.widget.MultiSlider;

public class MediaPlayerView extends RelativeLayout implements LifecycleObserver, Modifier {

    public Player player;
    private String mediaPath;
    /**
     * Selected range in milliseconds of the media; setModifier() keeps startPosition no greater
     * than stopPosition.
     */
    public int startPosition;
    public int stopPosition;
    public int currentPosition;
    /**
     * Last duration the player reported; 0 until a prepare() succeeds.
     */
    public int maxPosition;
    public TextView audioLengthTextView;
    public TextView currentPositionTextView;
    public ImageButton imageButton;
    public SeekArc seekArc;
    public MultiSlider multiSlider;
    /**
     * True while the user drags the seek control or a slider thumb.
     */
    public boolean trackingTouch = false;
    public boolean editorMode = false;

    class MultiSliderListener implements MultiSlider.OnTrackingChangeListener, MultiSlider.OnThumbValueChangeListener {
        @Override
        public void onValueChanged(MultiSlider multiSlider, MultiSlider.Thumb thumb, int thumbIndex, int value) {
            Log.d("Multislider", "onValueChanged() - ThumbIndex: " + thumbIndex + ", Value: " + value);
            // Thumb 0 is the range start and thumb 1 the range stop; each updates its own time
            // label.
            switch (thumbIndex) {
                case 0:
                    startPosition = value;
                    currentPositionTextView.setText(Utils.getTime(value));
                    break;
                case 1:
                    stopPosition = value;
                    audioLengthTextView.setText(Utils.getTime(value));
                    break;
            }
        }

        @Override
        public void onStartTrackingTouch(MultiSlider multiSlider, MultiSlider.Thumb thumb, int i) {
            Log.d("Multislider", "onStartTrackingTouch()");
            trackingTouch = true;
        }

        @Override
        public void onStopTrackingTouch(MultiSlider multiSlider, MultiSlider.Thumb thumb, int i) {
            Log.d("Multislider", "onStopTrackingTouch() - Thumb: " + thumb.getTag() + ", Value: " + i);
            trackingTouch = false;
            // On release the player seeks to the range start, whichever thumb moved.
            player.setPosition(startPosition);
        }
    }

    class SeekArcListener implements SeekArc.OnSeekArcChangeListener {
        @Override
        public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
            Log.d("Seekbar", "onProgressChanged() - Progress: " + progress + ", FromUser: " + fromUser);
            // Only a user drag changes currentPosition, but the label follows every progress
            // change.
            if(fromUser) currentPosition = progress;
            currentPositionTextView.setText(Utils.getTime(progress));
        }

        @Override
        public void onStartTrackingTouch(SeekArc seekArc) {
            Log.d("Seekbar", "onStartTrackingTouch()");
            trackingTouch = true;
        }

        @Override
        public void onStopTrackingTouch(SeekArc seekArc) {
            Log.d("Seekbar", "onStopTrackingTouch()");
            trackingTouch = false;
            // The seek happens once on release, not at each drag step.
            player.setPosition(currentPosition);
        }
    }

    class PlayButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Log.d("PlayButton", "onClick() - EditorMode: " + editorMode);
            // If playing, editor mode first seeks to currentPosition and then pauses. If stopped,
            // an empty or inverted range blocks playback in editor mode: for example, start 5000
            // and stop 5000 does nothing.
            if (player.isPlaying()) {
                if (editorMode) {
                    player.setPosition(currentPosition);
                }
                pausePlayback();
            } else if (editorMode && startPosition >= stopPosition) {
                return;
            } else {
                player.start();
                imageButton.setImageResource(R.drawable.ic_pause);
            }
        }
    }

    class PlaybackListener extends Playback {
        @Override
        public void playbackComplete() {
            Log.d("PlaybackInfoListener", "onPlaybackCompleted()");
            // Editor mode loops the range: the arc and the player return to startPosition and play
            // again if the range is not empty. Outside editor mode only the icon changes back to
            // play.
            if (editorMode) {
                seekArc.setProgress(startPosition);
                player.setPosition(startPosition);
                if (startPosition < stopPosition) player.start();
            } else {
                imageButton.setImageResource(R.drawable.ic_play);
            }
        }

        @Override
        public void onDurationChange(int duration) {
            Log.d("PlaybackInfoListener", "onDurationChanged() - Duration: " + duration);
            // A stop equal to the old maximum follows the new duration. On first load both are 0,
            // so a duration of 8000 gives a stop of 8000; a restored stop of 5000 with a maximum
            // of 0 stays 5000.
            if (stopPosition == maxPosition) stopPosition = duration;
            maxPosition = duration;
            audioLengthTextView.setText(Utils.getTime(stopPosition));
            seekArc.setMax(maxPosition);
            multiSlider.setMax(maxPosition);
            multiSlider.getThumb(1).setValue(stopPosition);
        }

        @Override
        public void onPositionChanged(int position) {
            Log.d("PlaybackInfoListener", "onPositionChanged() - Position: " + position);
            // A position outside [startPosition, stopPosition) is handled as completion. With the
            // range 2000 to 5000, position 5100 calls playbackComplete().
            if (trackingTouch) return;
            if (position >= startPosition && position < stopPosition) {
                currentPosition = position;
                seekArc.setProgress(currentPosition);
            } else {
                playbackComplete();
            }
        }
    }

    public MediaPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initPlayer() runs last, after the views that its callbacks touch have been found.
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_media_player, this);
        currentPositionTextView = findViewById(R.id.current_position_text_view);
        audioLengthTextView = findViewById(R.id.audio_length_text_view);
        initPlayButton();
        initSeekArc();
        initMultiSlider();
        initPlayer();
    }

    private void initMultiSlider() {
        multiSlider = this.findViewById(R.id.audioMultiSlider);
        MultiSliderListener multiSliderListener = new MultiSliderListener();
        multiSlider.setOnTrackingChangeListener(multiSliderListener);
        multiSlider.setOnThumbValueChangeListener(multiSliderListener);
    }

    private void initPlayButton() {
        imageButton = this.findViewById(R.id.playButton);
        imageButton.setOnClickListener(new PlayButtonClickListener());
    }

    private void initPlayer() {
        ControlMediaPlayer mediaPlayer = new ControlMediaPlayer();
        mediaPlayer.setPlayback(new PlaybackListener());
        player = mediaPlayer;
    }

    private void initPositionModifier() {
        PositionModifierView positionModifierView = this.findViewById(R.id.position_modifier_view);
        // Called only from setEditorMode(). Editor mode sends modifier steps to setModifier();
        // otherwise the position selection view is hidden.
        if (editorMode)
            positionModifierView.setPositionModifierListener(this);
        else
            this.findViewById(R.id.position_selection_view).setVisibility(View.GONE);
    }

    private void initSeekArc() {
        seekArc = this.findViewById(R.id.audioSeekbar);
        seekArc.setOnSeekArcChangeListener(new SeekArcListener());
    }

    public void pausePlayback() {
        player.pause();
        imageButton.setImageResource(R.drawable.ic_play);
    }

    @Override
    public void setModifier(int index, int value) {
        // Pauses, then clamps start to [0, stopPosition] and stop to [startPosition, maxPosition].
        // Start 4900 with +300 becomes 5000 when the stop is 5000; stop 5000 with -1000 becomes
        // 4500 when the start is 4500.
        pausePlayback();
        if (index == 0) {
            startPosition += value;
            startPosition = Math.max(startPosition, 0);
            startPosition = Math.min(startPosition, stopPosition);
            multiSlider.getThumb(index).setValue(startPosition);
        } else {
            stopPosition += value;
            stopPosition = Math.min(stopPosition, maxPosition);
            stopPosition = Math.max(stopPosition, startPosition);
            multiSlider.getThumb(index).setValue(stopPosition);
        }
        // Whichever end moved, the player is left at the range start.
        player.setPosition(startPosition);
    }

    public void observeLifecycle(Lifecycle lifecycle) {
        lifecycle.addObserver(this);
    }

    public int getSelectedStartPosition() {
        return startPosition;
    }

    public int getSelectedStopPosition() {
        return stopPosition;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Only the Bundle from onSaveInstanceState() carries the range; the superclass state is
        // stored inside it.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            startPosition = bundle.getInt("START_POSITION_KEY");
            stopPosition = bundle.getInt("STOP_POSITION_KEY");
            state = bundle.getParcelable("SUPER_KEY");
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("SUPER_KEY", super.onSaveInstanceState());
        bundle.putInt("START_POSITION_KEY", this.startPosition);
        bundle.putInt("STOP_POSITION_KEY", this.stopPosition);
        return bundle;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void resume() {
        // Each resume rewinds the player to the range start.
        player.setPosition(startPosition);
    }

    public void setEditorMode(boolean editorMode) {
        this.editorMode = editorMode;
        initPositionModifier();
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void start() {
        // prepare() reports the duration first, so onDurationChange() may change stopPosition
        // before the thumbs are set.
        player.prepare(mediaPath);
        multiSlider.getThumb(0).setValue(startPosition);
        multiSlider.getThumb(1).setValue(stopPosition);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void stop() {
        // Releases the player; the next ON_START prepares a new one.
        player.stop();
        imageButton.setImageResource(R.drawable.ic_play);
    }
}
