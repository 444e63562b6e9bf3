/*
 * Lists country entries whose text holds a dialing code and a country name separated by a comma,
 * and filters them by typed text. countrylist is the caller's list and is what the widget shows.
 * arraylist is a snapshot taken at construction. filter rebuilds countrylist from that snapshot
 * and then calls notifyDataSetChanged.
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

public class ListViewAdapter extends BaseAdapter {
	String[] parts;
	private List<CountryBean> countrylist = null;
	private ArrayList<CountryBean> arraylist;
	Context mContext;
	LayoutInflater inflater;

	public ListViewAdapter(Context context,
			List<CountryBean> countrylist) {
		mContext = context;
		this.countrylist = countrylist;
		inflater = LayoutInflater.from(mContext);
		// The snapshot lets filter bring back entries it has already removed from the shown list.
		this.arraylist = new ArrayList<>();
		this.arraylist.addAll(countrylist);
	}

	public class ViewHolder {
		TextView country;
		TextView code;
	}

	@Override
	public int getCount() {
		return countrylist.size();
	}

	@Override
	public CountryBean getItem(int position) {
		return countrylist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.listview_item, null);
			// Locate the TextViews in listview_item.xml
			holder.country = (TextView) view.findViewById(R.id.country);
			holder.code = (TextView) view.findViewById(R.id.code);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Set the results into TextViews
		parts= countrylist.get(position).getCountry().split(",");
		// Each entry must contain a comma: 44,United Kingdom shows United Kingdom with code + 44;
		// without a comma, parts[1] throws.
		holder.country.setText(parts[1].trim());
		holder.code.setText("+ "+ parts[0].trim());
		return view;
	}

	// Filters the shown entries by country text
	public void filter(String charText) {
		// Matching is a lowercase substring test on the whole code-and-name text, so ind keeps
		// 91,India and typed digits match codes; empty text restores every entry.
		charText = charText.toLowerCase(Locale.getDefault());
		// Clears the caller's list in place, so the caller also sees the filtered contents.
		countrylist.clear();
		if (charText.length() == 0) {
			countrylist.addAll(arraylist);
		} else {
			for (CountryBean wp : arraylist) {
				if (wp.getCountry().toLowerCase(Locale.getDefault())
						.contains(charText)) {
					countrylist.add(wp);
				}
			}
		}
		notifyDataSetChanged();
	}

}
