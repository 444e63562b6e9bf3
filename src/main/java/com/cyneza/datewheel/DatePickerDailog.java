/*
 * Shows a dialog of day, month and year wheels set to a given date, and builds a Calendar from the
 * wheel positions. A month or year change rebuilds the day wheel so it holds exactly the days of
 * that month. Done passes the built date to the listener and Cancel only tells it; neither closes
 * the dialog itself.
 */
package com.cyneza.datewheel;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.cyneza.transeights.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

/**
 * A date chosen on day, month and year wheels, starting at the given date. Done hands the chosen
 * date to the listener, Cancel only tells it.
 */
public class DatePickerDailog extends Dialog {

	public interface DatePickerListner {
		void OnDoneButton(Dialog datedialog, Calendar c);

		void OnCancelButton(Dialog datedialog);
	}

	private static final int YEARS_BACK = 100;
	private static final int YEARS_AHEAD = 20;

	protected final WheelView day, month, year;
	private final int firstYear;

	public DatePickerDailog(Context context, Calendar calendar,
			final DatePickerListner listener) {
		super(context);
		setTitle("SELECT DATE");
		setContentView(R.layout.date_dialog);
		day = (WheelView) findViewById(R.id.wheel_day);
		month = (WheelView) findViewById(R.id.wheel_month);
		year = (WheelView) findViewById(R.id.wheel_year);

		// Year wheel index i stands for firstYear + i. Its 121 items run from 100 years before to
		// 20 after the given year, which sits at index 100.
		firstYear = calendar.get(Calendar.YEAR) - YEARS_BACK;
		year.setAdapter(new Items(firstYear, YEARS_BACK + YEARS_AHEAD + 1));
		year.setCurrentItem(YEARS_BACK);
		String[] months = new DateFormatSymbols(Locale.US).getShortMonths();
		// getShortMonths can hold a thirteenth entry, so only 12 are copied; the wheel index then
		// matches Calendar's 0-based MONTH.
		month.setAdapter(new Items(months, 12));
		month.setCurrentItem(calendar.get(Calendar.MONTH));
		// The day items must exist before the day is set. The listeners are added later, so these
		// first settings trigger no rebuild.
		updateDays();
		day.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);

		OnWheelChangedListener monthLength = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		month.addChangingListener(monthLength);
		year.addChangingListener(monthLength);

		findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The wheel index is 0-based, the day of month 1-based.
				listener.OnDoneButton(DatePickerDailog.this, chosenDate(day.getCurrentItem() + 1));
			}
		});
		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.OnCancelButton(DatePickerDailog.this);
			}
		});
	}

	private Calendar chosenDate(int dayOfMonth) {
		Calendar c = Calendar.getInstance();
		// clear() zeroes the time fields, so the date is at midnight.
		c.clear();
		c.set(firstYear + year.getCurrentItem(), month.getCurrentItem(), dayOfMonth);
		return c;
	}

	/** The day wheel offers the days of the chosen month. */
	private void updateDays() {
		// Day 1 is valid in every month; February of a leap year, for example, gives 29.
		int days = chosenDate(1).getActualMaximum(Calendar.DAY_OF_MONTH);
		day.setAdapter(new Items(1, days));
	}

	private static class Items implements WheelAdapter {
		private final String[] items;

		Items(String[] names, int count) {
			items = new String[count];
			System.arraycopy(names, 0, items, 0, count);
		}

		Items(int first, int count) {
			items = new String[count];
			for (int i = 0; i < count; i++) {
				items[i] = String.valueOf(first + i);
			}
		}

		@Override
		public int getItemsCount() {
			return items.length;
		}

		@Override
		public String getItem(int index) {
			return items[index];
		}

		@Override
		public int getMaximumLength() {
			int max = 0;
			for (String item : items) {
				max = Math.max(max, item.length());
			}
			return max;
		}
	}
}
