package com.cyneza.datewheel;

/**
 * Wheel clicked listener interface.
 * <p>The onItemClicked() method is called whenever a wheel item is clicked 
 * (pressed and released)
 */
public interface OnWheelClickedListener {
    /**
     * Callback method to be invoked when wheel item was clicked
     * @param wheel the wheel view
     * @param itemIndex the index of clicked item
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
