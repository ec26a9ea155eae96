/*
 * Draws and drives a circular progress control. onDraw paints a grey track and, over it, an arc
 * whose sweep is the share progress/max. onTouchEvent turns each touch point into a value through
 * progressAt, and every change goes through updateProgress, which clamps, redraws and tells the
 * listener whether the user made it.
 */
package com.dalravik.dankifier.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A progress control drawn as an arc of 300 degrees, open at the bottom. A touch sets the progress
 * from its angle while the view is enabled.
 */
public class SeekArc extends View {
    /**
     * Canvas angles run clockwise from the right. The arc therefore starts at 120 degrees (lower
     * left) and ends at 420, which is 60 degrees (lower right), leaving a 60-degree gap centred
     * straight down.
     */
    private static final float START_ANGLE = 120;
    private static final float SWEEP_ANGLE = 300;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private int max = 100;
    private int progress = 0;
    private OnSeekArcChangeListener onSeekArcChangeListener;

    public interface OnSeekArcChangeListener {
        void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekArc seekArc);

        void onStopTrackingTouch(SeekArc seekArc);
    }

    public SeekArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnSeekArcChangeListener(OnSeekArcChangeListener listener) {
        onSeekArcChangeListener = listener;
    }

    public void setMax(int max) {
        this.max = max;
        postInvalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        updateProgress(progress, false);
    }

    private void updateProgress(int newProgress, boolean fromUser) {
        // Clamps to 0..max, e.g. 120 with max 100 becomes 100 and -5 becomes 0; the listener is
        // called even when the value is unchanged.
        progress = Math.max(0, Math.min(newProgress, max));
        postInvalidate();
        if (onSeekArcChangeListener != null) {
            onSeekArcChangeListener.onProgressChanged(this, progress, fromUser);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        // For a 240-pixel square view the stroke is 20 and the radius 100, so the stroke, centred
        // on the radius, ends 10 pixels inside the edge.
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        arcRect.set(getWidth() / 2f - radius, getHeight() / 2f - radius, getWidth() / 2f + radius, getHeight() / 2f + radius);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, paint);
        paint.setColor(isEnabled() ? Color.rgb(222, 82, 70) : Color.GRAY);
        // Math.max guards against a zero max; with max 100 and progress 50 the coloured arc sweeps
        // 150 degrees.
        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE * progress / Math.max(1, max), false, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled arc leaves its progress alone and consumes no touches.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (onSeekArcChangeListener != null) {
                    onSeekArcChangeListener.onStartTrackingTouch(this);
                }
                updateProgress(progressAt(event.getX(), event.getY()), true);
                // Returning true for the down event is what makes the view receive the move and up
                // events of the same gesture.
                return true;
            case MotionEvent.ACTION_MOVE:
                updateProgress(progressAt(event.getX(), event.getY()), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (onSeekArcChangeListener != null) {
                    onSeekArcChangeListener.onStopTrackingTouch(this);
                }
                return true;
        }
        return false;
    }

    /**
     * The angle of a point around the centre, measured from the arc's start; a point in the gap at
     * the bottom counts as the nearer end.
     */
    private int progressAt(float x, float y) {
        double angle = Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
        // With y pointing down, atan2 gives the same clockwise angles as drawArc, and the double
        // modulo maps them to 0..360 measured from the start; a touch right of centre (0 degrees)
        // gives 240, which is 80 with max 100.
        double fromStart = ((angle - START_ANGLE) % 360 + 360) % 360;
        if (fromStart > SWEEP_ANGLE) {
            // In the gap, points past its middle at 330 snap to the start and the rest to the end;
            // straight down gives exactly 330 and so counts as the end.
            fromStart = fromStart > SWEEP_ANGLE + (360 - SWEEP_ANGLE) / 2 ? 0 : SWEEP_ANGLE;
        }
        return (int) Math.round(fromStart / SWEEP_ANGLE * max);
    }
}
