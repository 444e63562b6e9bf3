package com.cyneza.datewheel;

import android.content.Context;
import android.view.View;

import java.util.Calendar;

/**
 * The date wheels with month and year only, for a card's expiry.
 */
public class DateDialog extends DatePickerDailog {

	public interface DatePickerListner extends DatePickerDailog.DatePickerListner {
	}

	public DateDialog(Context context, Calendar calendar, DatePickerListner listener) {
		super(context, calendar, listener);
		day.setVisibility(View.GONE);
	}
}
