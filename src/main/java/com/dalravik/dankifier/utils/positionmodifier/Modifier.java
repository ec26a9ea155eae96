package com.dalravik.dankifier.utils.positionmodifier;

/**
 * Receives thumb position changes; decrement buttons pass negative amounts.
 */
public interface Modifier {

    /**
     * Modifies a thumb position
     *
     * @param index  0 for the min position, 1 for the max position
     * @param amount amount (in milliseconds) to change the given position
     */
    void setModifier(int index, int amount);

}
