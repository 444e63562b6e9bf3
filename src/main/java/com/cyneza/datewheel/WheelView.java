/*
 * Maps a WheelAdapter's items onto NumberPicker indices 0 to count-1, shown as labels, and passes
 * the picker's value, scroll-state and click events on to lists of wheel listeners. Changes from
 * the user's scrolling and from setCurrentItem go through the same notify path; setAdapter
 * notifies no change listeners.
 */
package com.cyneza.datewheel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.LinkedList;
import java.util.List;

/**
 * A scrolling wheel of the items of a WheelAdapter, carried by the framework's NumberPicker. It
 * reports changes, scrolling and clicks to the datewheel listeners.
 */
public class WheelView extends NumberPicker {

	private WheelAdapter adapter;
	private final List<OnWheelChangedListener> changingListeners = new LinkedList<>();
	private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<>();
	private final List<OnWheelClickedListener> clickingListeners = new LinkedList<>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Keeps the picker's inner edit field from taking focus, so values are scrolled, not
		// typed.
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		setOnValueChangedListener(new OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				notifyChangingListeners(oldVal, newVal);
			}
		});
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChange(NumberPicker view, int scrollState) {
				for (OnWheelScrollListener listener : scrollingListeners) {
					// Only the idle and touch-scroll states are reported; a fling notifies
					// neither.
					if (scrollState == SCROLL_STATE_IDLE) {
						listener.onScrollingFinished(WheelView.this);
					} else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
						listener.onScrollingStarted(WheelView.this);
					}
				}
			}
		});
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	/** Shows the adapter's items; the current item is kept where the new items allow. */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		String[] items = new String[adapter.getItemsCount()];
		for (int i = 0; i < items.length; i++) {
			items[i] = adapter.getItem(i);
		}
		// The index is clamped before the range shrinks; index 30 with 30 new items, for example,
		// becomes 29.
		int current = Math.min(getValue(), items.length - 1);
		// Old labels are dropped first so the new range is never paired with a shorter label
		// array.
		setDisplayedValues(null);
		setMinValue(0);
		setMaxValue(items.length - 1);
		setDisplayedValues(items);
		setValue(current);
	}

	public int getCurrentItem() {
		return getValue();
	}

	public void setCurrentItem(int index) {
		int old = getValue();
		setValue(index);
		// The value is read back because setValue may adjust the index; listeners hear only a real
		// change.
		if (old != getValue()) {
			notifyChangingListeners(old, getValue());
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	private void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	@Override
	public boolean performClick() {
		// Click listeners get the current index before the default click handling.
		for (OnWheelClickedListener listener : clickingListeners) {
			listener.onItemClicked(this, getValue());
		}
		return super.performClick();
	}
}
