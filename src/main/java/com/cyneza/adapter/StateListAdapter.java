/*
 * Lists state names from CountryBean entries in the listview_item row, showing each trimmed
 * getState value in the country TextView. statelist is the caller's list and is what the widget
 * shows. arraylist is a copy taken at construction, and filter rebuilds statelist from it.
 */
package com.cyneza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyneza.transeights.R;
import com.cyneza.utils.CountryBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StateListAdapter extends BaseAdapter {
	String state;
	private List<CountryBean> statelist = null;
	private ArrayList<CountryBean> arraylist;
	Context mContext;
	LayoutInflater inflater;

	public StateListAdapter(Context context,
			List<CountryBean> statelist) {
		mContext = context;
		this.statelist = statelist;
		inflater = LayoutInflater.from(mContext);
		this.arraylist = new ArrayList<>();
		// Copy kept so filtering can bring back entries it has removed.
		this.arraylist.addAll(statelist);
	}

	public class ViewHolder {
		TextView country;
		TextView code;
	}

	@Override
	public int getCount() {
		return statelist.size();
	}

	@Override
	public CountryBean getItem(int position) {
		return statelist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.listview_item, null);
			holder.country = (TextView) view.findViewById(R.id.country);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		state = statelist.get(position).getState();
		holder.country.setText(state.trim());
		
		return view;
	}

	/**
	 * Lowercases the query with the default locale and empties statelist in place. It then refills
	 * the list with each snapshot entry whose lowercased text contains the query, or with all
	 * entries when the query is empty, and finally calls notifyDataSetChanged to redraw.
	 */
	public void filter(String charText) {
		charText = charText.toLowerCase(Locale.getDefault());
		statelist.clear();
		if (charText.length() == 0) {
			statelist.addAll(arraylist);
		} else {
			for (CountryBean wp : arraylist) {
				if (wp.getCountry().toLowerCase(Locale.getDefault())
						.contains(charText)) {
					statelist.add(wp);
				}
			}
		}
		notifyDataSetChanged();
	}
}
