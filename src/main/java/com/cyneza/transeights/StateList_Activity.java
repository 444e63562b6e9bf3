package com.cyneza.transeights;

import android.content.Intent;
import android.widget.BaseAdapter;

import com.cyneza.adapter.StateListAdapter;
import com.cyneza.utils.CountryBean;

/**
 * The searchable list of the provinces or states of the "COUNTRY" extra (Canada or United
 * States). A tap hands back the extra "state".
 */
public class StateList_Activity extends CountryListActivity {

	@Override
	String title() {
		return "SELECT STATE";
	}

	@Override
	BaseAdapter createAdapter() {
		String country = getIntent().getStringExtra("COUNTRY");
		int states = 0;
		if ("canada".equalsIgnoreCase(country)) {
			states = R.array.canada_states;
		} else if ("united states".equalsIgnoreCase(country)) {
			states = R.array.us_states;
		}
		return new StateListAdapter(this, beans(states));
	}

	@Override
	void filter(String text) {
		((StateListAdapter) adapter).filter(text);
	}

	@Override
	Intent result(CountryBean item) {
		return new Intent().putExtra("state", item.getState());
	}
}
