/*
 * Compound view that inflates a five-button layout and turns clicks into signed millisecond
 * changes for a registered Modifier, using index 0 for the min thumb and 1 for the max thumb. The
 * step size lives in the shared delta field, which every adjust listener reads at click time, so
 * cycling it with the middle button changes all later adjustments. The listeners read the modifier
 * field on each click, so whatever setPositionModifierListener last stored receives the change.
 */
package com.dalravik.dankifier.utils.positionmodifier;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dalravik.dankifier.R;

/**
 * View containing all the buttons needed to adjust the min and max thumb
 * positions
 */
public class PositionModifierView extends LinearLayout {

    public Modifier modifier;
    public DeltaUnit delta;

    public PositionModifierView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUpViews();
    }

    private void setUpViews() {
        inflate(getContext(), R.layout.view_position_modifier, this);

        Button leftDecrement = (Button) findViewById(R.id.button_decrement_min);
        leftDecrement.setOnClickListener(new DecrementMinListener());

        Button rightDecrement = (Button) findViewById(R.id.button_decrement_max);
        rightDecrement.setOnClickListener(new DecrementMaxListener());

        // Must be assigned before the delta button's label is set below, which reads it.
        delta = DeltaUnit.DECISECOND;

        Button deltaButton = (Button) findViewById(R.id.button_delta);
        deltaButton.setText(delta.getLabel());
        deltaButton.setOnClickListener(new DeltaButtonListener(deltaButton));

        Button leftIncrement = (Button) findViewById(R.id.button_increment_min);
        leftIncrement.setOnClickListener(new IncrementMinListener());

        Button rightIncrement = (Button) findViewById(R.id.button_increment_max);
        rightIncrement.setOnClickListener(new IncrementMaxListener());
    }

    /**
     * Listener for consumers to use in order to be notified when the thumb
     * position needs to change
     *
     * @param modifier the instance of {@link Modifier}
     */
    public void setPositionModifierListener(Modifier modifier) {
        this.modifier = modifier;
    }

    private enum DeltaUnit {
        DECISECOND(100, "0.1s"),
        SECOND(1000, "1s"),
        FIVE_SECONDS(5000, "5s"),
        /**
         * Step in milliseconds: 60 * 1000 = 60000.
         */
        MINUTE(60 * 1000, "1m");

        private final int amount;
        private final String label;

        DeltaUnit(int amount, String label) {
            this.amount = amount;
            this.label = label;
        }

        public String getLabel() {
            return label;
        }

        public int getAmount() {
            return amount;
        }

        public DeltaUnit next() {
            // Cycles in declaration order and wraps: from MINUTE (ordinal 3), (3 + 1) % 4 = 0
            // gives DECISECOND.
            return values()[((ordinal() + 1) % values().length)];
        }
    }

    class IncrementMaxListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Index 1 targets the max thumb; the amount is positive, so the position grows by the
            // current step.
            modifier.setModifier(1, delta.getAmount());
        }
    }

    class IncrementMinListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            modifier.setModifier(0, delta.getAmount());
        }
    }

    class DeltaButtonListener implements View.OnClickListener {
        final Button button;

        DeltaButtonListener(Button button) {
            this.button = button;
        }

        @Override
        public void onClick(View v) {
            // Advances the shared step, so later clicks on all four adjust buttons use the new
            // amount, and updates the label to match.
            delta = delta.next();
            button.setText(delta.getLabel());
        }
    }

    class DecrementMaxListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Negating the step makes this a decrease, so with SECOND selected the modifier
            // receives (1, -1000).
            modifier.setModifier(1, -delta.getAmount());
        }
    }

    class DecrementMinListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            modifier.setModifier(0, -delta.getAmount());
        }
    }
}
