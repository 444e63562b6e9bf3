/*
 * Supplies history rows, each showing a pickup address, a destination address and a fare from a
 * HistoryListBean. getView inflates history_list_item only for new rows, sizes the row's columns
 * as fixed shares of the screen width, and caches three text fields in a ViewHolder tag. Recycled
 * rows reuse that holder, keep their earlier widths and get only new text.
 */
package com.cyneza.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyneza.transeights.R;
import com.cyneza.utils.HistoryListBean;

import java.util.ArrayList;

public class HistoryAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private ArrayList<HistoryListBean> info = new ArrayList<HistoryListBean>();

	public Context context = null;

	public class ViewHolder {
		TextView pickup_address = null;
		TextView dest_address = null;
		TextView fare_text = null;
	}

	/**
	 * Takes an Activity because getView later casts the context back to one to read the display
	 * size.
	 */
	public HistoryAdapter(Activity activity,
			ArrayList<HistoryListBean> myArrayList) {

		info = myArrayList;
		context = activity;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return (info.size() > 0 ? info.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		return info.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		HistoryListBean bean = info.get(position);

		try {
			ViewHolder holder = new ViewHolder();

			if (convertView == null) {
				convertView = inflater
						.inflate(R.layout.history_list_item, null);

				// Column widths are integer percentages of the screen width, 76, 22 and 2, which
				// add up to 100; on a 1080 px screen that gives 820, 237 and 21 px after
				// truncation.
				Activity ac = (Activity) context;
				Display display = ac.getWindowManager().getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				int width = size.x * 76 / 100;
				int widthprice = size.x * 22/ 100;
				int widthview = (size.x * 2) / 100;

				TextView pickup = (TextView) convertView
						.findViewById(R.id.location_pick);
				pickup.getLayoutParams().width = width;
				holder.pickup_address = pickup;
				TextView dest= (TextView) convertView
						.findViewById(R.id.location_dest);
				dest.getLayoutParams().width = width;
				holder.dest_address = dest;
				TextView fare = (TextView) convertView.findViewById(R.id.fare_text);
				fare.getLayoutParams().width = widthprice;
				holder.fare_text = fare;
				// The price field is sized together with the fare but is not kept in the holder,
				// and the adapter never sets its text.
				TextView price = (TextView) convertView.findViewById(R.id.price_text);
				price.getLayoutParams().width = widthprice;
				LinearLayout layout=(LinearLayout)convertView.findViewById(R.id.view);
				layout.getLayoutParams().width = widthview;

				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			holder.pickup_address.setText(bean.getPicAddress());
			holder.dest_address.setText(bean.getDestAddress());
			// The fare is shown with a dollar sign and a space in front, e.g. a fare of 12.5 shows
			// as $ 12.5.
			holder.fare_text.setText("$ " + bean.getFare());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;

	}
}
