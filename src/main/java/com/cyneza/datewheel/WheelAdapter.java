package com.cyneza.datewheel;

/**
 * Wheel adapter interface
 */
public interface WheelAdapter {
    /**
     * Gets items count
     * @return the count of wheel items
     */
    public int getItemsCount();
    
    /**
     * Gets a wheel item by index.
     */
    public String getItem(int index);

	public int getMaximumLength();
}
