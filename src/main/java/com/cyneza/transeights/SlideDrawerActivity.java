/*
 * Hosts one fragment at a time in the content frame, chosen from a drawer list whose positions map
 * to fragments, a video activity or logout. On first creation it shows the profile. If started
 * with an 'ACCEPT' or 'CANCEL' bundle, it posts the driver's answer and shows the server's
 * message. Logout posts the session and returns to login whatever the reply.
 */
package com.cyneza.transeights;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cyneza.connection.AlertDialogManager;
import com.cyneza.connection.JsonPostTask;
import com.cyneza.transeights.fragments.AboutAppFragment;
import com.cyneza.transeights.fragments.ChangeEmailMobile;
import com.cyneza.transeights.fragments.Comment_Fragment;
import com.cyneza.transeights.fragments.ContactBookFragment;
import com.cyneza.transeights.fragments.ForgetPasswordFragment;
import com.cyneza.transeights.fragments.HistoryFragment;
import com.cyneza.transeights.fragments.MakePaymentFragment;
import com.cyneza.transeights.fragments.ProfileFragment;
import com.cyneza.utils.KEYS;
import com.cyneza.utils.SharedPrefrenceManager;
import com.cyneza.utils.WebServicesUrl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main screen: a side drawer opens each of the driver's screens. Started with a pushed ride
 * offer under "ACCEPT" or "CANCEL", it sends the driver's answer to the server.
 */
public class SlideDrawerActivity extends Activity {

	/**
	 * Order matters: positions 0 to 7 match the fragment cases in selectItem and also give the
	 * action-bar title.
	 */
	static final String[] MENU = { "PROFILE", "HISTORY", "MAKE PAYMENT",
			"INVITE FRIENDS", "COMMENTS", "CHANGE EMAIL/MOBILE",
			"CHANGE PASSWORD", "ABOUT", "VIDEO", "LOGOUT" };
	static final int VIDEO = 8, LOGOUT = 9;

	DrawerLayout drawerLayout;
	ListView drawerList;
	SharedPrefrenceManager prefobj = SharedPrefrenceManager.getInstance();
	AlertDialogManager alert = new AlertDialogManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slide_drawer);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setIcon(R.drawable.ic_launcher);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#360809")));

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.left_drawer);
		drawerList.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, MENU));
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});
		// Runs only on first creation; after recreation the fragment manager restores the shown
		// fragment.
		if (savedInstanceState == null) {
			selectItem(0);
		}

		Bundle extras = getIntent().getExtras();
		// ACCEPT wins if both bundles are present; CANCEL is sent to the server as DECLINE.
		if (extras != null && extras.getBundle("ACCEPT") != null) {
			reply(extras.getBundle("ACCEPT"), "ACCEPT");
		} else if (extras != null && extras.getBundle("CANCEL") != null) {
			reply(extras.getBundle("CANCEL"), "DECLINE");
		}
	}

	void selectItem(int position) {
		// The position is saved before branching, so video and logout taps are stored too.
		prefobj.setPrefrenceValue(this, String.valueOf(position), KEYS.TAG);
		drawerLayout.closeDrawer(drawerList);
		Fragment fragment;
		switch (position) {
		case 0:
			fragment = new ProfileFragment();
			break;
		case 1:
			fragment = new HistoryFragment();
			break;
		case 2:
			fragment = new MakePaymentFragment();
			break;
		case 3:
			fragment = new ContactBookFragment();
			break;
		case 4:
			fragment = new Comment_Fragment();
			break;
		case 5:
			fragment = new ChangeEmailMobile();
			break;
		case 6:
			fragment = new ForgetPasswordFragment();
			break;
		case 7:
			fragment = new AboutAppFragment();
			break;
		// Video opens over this screen and leaves the shown fragment, check mark and title
		// unchanged.
		case VIDEO:
			startActivity(new Intent(this, PlayerViewDemoActivity.class));
			return;
		// LOGOUT and any other position end here.
		default:
			logout();
			return;
		}
		// replace removes the previous fragment, so only one is shown.
		getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
		drawerList.setItemChecked(position, true);
		getActionBar().setTitle(MENU[position]);
	}

	private void logout() {
		JSONObject json = new JSONObject();
		try {
			json.put("email", prefobj.getSavedPrefrenceValue(this, "", KEYS.EMAIL));
			json.put("session", prefobj.getSavedPrefrenceValue(this, "", KEYS.SESSION));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new JsonPostTask(json) {
			@Override
			protected void onPostExecute(JSONObject reply) {
				// The reply, even null, is ignored; login always opens.
				startActivity(new Intent(SlideDrawerActivity.this, Login_Activity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
				finish();
			}
		}.execute(WebServicesUrl.LOGOUT);
	}

	/** Sends the driver's answer to a pushed offer, with the ids the push carried. */
	private void reply(Bundle offer, String answer) {
		JSONObject json = new JSONObject();
		try {
			// Sends the driver id saved at registration, together with the three ids the push
			// carried.
			json.put("driver_id", prefobj.getSavedPrefrenceValue(this, "", KEYS.DRIVER_ID));
			json.put("id", offer.getString("ID"));
			json.put("tid", offer.getString("TID"));
			json.put("order_id", offer.getString("ORDER_ID"));
			json.put("status", answer);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new JsonPostTask(json) {
			@Override
			protected void onPostExecute(JSONObject reply) {
				// Null means the post failed. Otherwise the server's message shows, with a success
				// icon only when data is 'success' in any letter case.
				if (reply == null) {
					alert.showAlertDialog(SlideDrawerActivity.this, "ERROR!", "SERVER ERROR!", false);
				} else {
					alert.showAlertDialog(SlideDrawerActivity.this, "RIDE",
							reply.optString("message").toUpperCase(),
							reply.optString("data").equalsIgnoreCase("success"));
				}
			}
		}.execute(WebServicesUrl.DRIVER_REPLY);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Home toggles the drawer and is consumed here.
			if (drawerLayout.isDrawerOpen(drawerList)) {
				drawerLayout.closeDrawer(drawerList);
			} else {
				drawerLayout.openDrawer(drawerList);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
