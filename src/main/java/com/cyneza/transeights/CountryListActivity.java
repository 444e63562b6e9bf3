/*
 * Fills a list from a string array and filters it as the search text changes. On a tap it returns
 * a result Intent and finishes. title, createAdapter, filter and result are package-level hooks
 * that StateList_Activity overrides to show states instead.
 */
package com.cyneza.transeights;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.cyneza.adapter.ListViewAdapter;
import com.cyneza.utils.CountryBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A searchable list of countries. A tap hands back the country's calling code and name as the
 * extras "code" and "country".
 */
public class CountryListActivity extends Activity {

	/**
	 * Set once in onCreate and read by the tap and search handlers.
	 */
	BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.country_list);
		ActionBar actionBar = getActionBar();
		actionBar.setTitle(title());
		actionBar.setIcon(R.drawable.ic_launcher);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#360809")));

		adapter = createAdapter();
		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Sets RESULT_OK with the extras, then closes the screen.
				setResult(RESULT_OK, result((CountryBean) adapter.getItem(position)));
				finish();
			}
		});

		EditText search = (EditText) findViewById(R.id.search);
		search.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable text) {
				// Runs after each edit, so each keystroke refilters the list.
				filter(text.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
	}

	String title() {
		return "SELECT COUNTRY";
	}

	BaseAdapter createAdapter() {
		return new ListViewAdapter(this, beans(R.array.CountryCodes));
	}

	void filter(String text) {
		((ListViewAdapter) adapter).filter(text);
	}

	Intent result(CountryBean item) {
		// Items are "code,country", as ListViewAdapter shows them.
		String[] parts = item.getCountry().split(",");
		// The text before the first comma is the code and the next part the country, both trimmed;
		// '+1, Canada', for example, gives '+1' and 'Canada'.
		return new Intent().putExtra("code", parts[0].trim()).putExtra(
				"country", parts[1].trim());
	}

	List<CountryBean> beans(int arrayId) {
		List<CountryBean> beans = new ArrayList<>();
		// An id of 0 means no array and yields an empty list.
		if (arrayId != 0) {
			for (String item : getResources().getStringArray(arrayId)) {
				beans.add(new CountryBean(item));
			}
		}
		return beans;
	}
}
