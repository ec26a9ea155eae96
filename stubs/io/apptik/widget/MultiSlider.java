/*
 * Stand-in for apptik's MultiSlider 1.3 (io.apptik.widget), which is not served (the served 1.2 lacks
 * OnTrackingChangeListener and Thumb.getTag): a two-thumb slider from 0 to max, where thumb 0 stays
 * at or below thumb 1 and a touch drags the nearest thumb.
 */
package io.apptik.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MultiSlider extends View {
    private final Thumb[] thumbs = {new Thumb(0), new Thumb(1)};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Until setMax is called, max stays 0 in this stub, which pins both thumbs at 0; the library's
     * scale runs from 0 to 100 by default.
     */
    private int max;
    private Thumb dragged;
    private OnThumbValueChangeListener valueChangeListener;
    private OnTrackingChangeListener trackingChangeListener;

    public interface OnThumbValueChangeListener {
        void onValueChanged(MultiSlider multiSlider, Thumb thumb, int thumbIndex, int value);
    }

    public interface OnTrackingChangeListener {
        void onStartTrackingTouch(MultiSlider multiSlider, Thumb thumb, int value);

        void onStopTrackingTouch(MultiSlider multiSlider, Thumb thumb, int value);
    }

    public class Thumb {
        private final int index;
        private int value;

        Thumb(int index) {
            this.index = index;
        }

        public Object getTag() {
            return index == 0 ? "start" : "stop";
        }

        public void setValue(int newValue) {
            newValue = Math.max(0, Math.min(newValue, max));
            newValue = index == 0 ? Math.min(newValue, thumbs[1].value) : Math.max(newValue, thumbs[0].value);
            if (newValue != value) {
                value = newValue;
                invalidate();
                if (valueChangeListener != null) {
                    valueChangeListener.onValueChanged(MultiSlider.this, this, index, value);
                }
            }
        }
    }

    /**
     * Unlike the library, this stub reads none of the slider's own layout attributes, such as its
     * scale or number of thumbs, and always has two thumbs.
     */
    public MultiSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public Thumb getThumb(int index) {
        return thumbs[index];
    }

    public void setOnThumbValueChangeListener(OnThumbValueChangeListener listener) {
        valueChangeListener = listener;
    }

    public void setOnTrackingChangeListener(OnTrackingChangeListener listener) {
        trackingChangeListener = listener;
    }

    private float radius() {
        return getHeight() / 3f;
    }

    private float xOf(int value) {
        return radius() + (getWidth() - 2 * radius()) * value / Math.max(1, max);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setColor(Color.GRAY);
        canvas.drawRect(radius(), y - 2, getWidth() - radius(), y + 2, paint);
        paint.setColor(Color.rgb(222, 82, 70));
        canvas.drawRect(xOf(thumbs[0].value), y - 4, xOf(thumbs[1].value), y + 4, paint);
        for (Thumb thumb : thumbs) {
            canvas.drawCircle(xOf(thumb.value), y, radius(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int value = Math.round((event.getX() - radius()) * max / Math.max(1, getWidth() - 2 * radius()));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragged = value - thumbs[0].value < thumbs[1].value - value ? thumbs[0] : thumbs[1];
                if (trackingChangeListener != null) {
                    trackingChangeListener.onStartTrackingTouch(this, dragged, dragged.value);
                }
                dragged.setValue(value);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragged != null) {
                    dragged.setValue(value);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragged != null) {
                    dragged.setValue(value);
                    if (trackingChangeListener != null) {
                        trackingChangeListener.onStopTrackingTouch(this, dragged, dragged.value);
                    }
                    dragged = null;
                }
                return true;
        }
        return false;
    }
}
