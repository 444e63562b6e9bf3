/*
 * Checks three vehicle fields, then builds one JSON body from the saved sign-up preferences, the
 * vehicle fields, a fixed user type and the push registration id, and posts it. On a 'success'
 * reply the returned id is saved as the driver id and the payment screen opens; otherwise an error
 * dialog shows. text and putVehicleDetails are shared with UpdateProfile_Activity, so both screens
 * send vehicle data under the same keys.
 */
package com.cyneza.transeights;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.cyneza.connection.AlertDialogManager;
import com.cyneza.connection.JsonPostTask;
import com.cyneza.utils.KEYS;
import com.cyneza.utils.SharedPrefrenceManager;
import com.cyneza.utils.WebServicesUrl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Last sign-up step: the vehicle details. Register posts them with everything the earlier
 * sign-up screens saved; the new driver id is kept and the fee screen opens.
 */
public class OtherDetail_Activity extends Activity implements View.OnClickListener {

	/**
	 * Preference file whose RegId entry is sent as the gcm field.
	 */
	public static final String PREFS_NAME = "GCMPreference";

	/** Saved preference and the key register sends it under. */
	static final String[][] SAVED_FIELDS = { { KEYS.FNAME, "firstname" },
			{ KEYS.LNAME, "lastname" }, { KEYS.EMAIL, "email" },
			{ KEYS.MOBILE_NO, "phone" }, { KEYS.PASSWORD, "create_password" },
			{ KEYS.SECURITY_QUE, "security_que" }, { KEYS.ANSWER, "answer" },
			{ KEYS.DOB, "dob" }, { KEYS.ADDRESS, "address" },
			{ KEYS.CITY, "city" }, { KEYS.STATE, "state" },
			{ KEYS.COUNTRY, "Country" }, { KEYS.POSTAL_CODE, "postal_code" },
			{ KEYS.LICENSE_NUMBER, "Driving_License_Number" },
			{ KEYS.DRIVER_IMAGE_STRING, "driver_pic" },
			{ KEYS.TAXI_IMAGE_STRING, "taxi_pic" } };

	ProgressBar progress;
	SharedPrefrenceManager prefobj = SharedPrefrenceManager.getInstance();
	AlertDialogManager alert = new AlertDialogManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_detail);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("SIGN UP");
		actionBar.setIcon(R.drawable.ic_launcher);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#360809")));

		progress = (ProgressBar) findViewById(R.id.progressBar);
		findViewById(R.id.btn_register).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Checks run in field order and only the first empty field is reported. Text is trimmed,
		// so spaces alone count as empty.
		if (text(this, R.id.edt_vehicle).length() <= 0) {
			alert.showAlertDialog(this, "REGISTRATION ERROR!", "PLEASE ENTER VEHICLE TYPE", false);
		} else if (text(this, R.id.edt_plate).length() <= 0) {
			alert.showAlertDialog(this, "REGISTRATION ERROR!", "PLEASE ENTER LICENCE PLATE NUMBER", false);
		} else if (text(this, R.id.edt_passengers).length() <= 0) {
			alert.showAlertDialog(this, "REGISTRATION ERROR!", "PLEASE ENTER PASSENGERS ALLOWED", false);
		} else {
			register();
		}
	}

	/** Puts the vehicle fields of this layout (vehicle_fields) under the keys of the profile. */
	static void putVehicleDetails(Activity activity, JSONObject json) throws JSONException {
		// Checkbox states go as '1' or '0'; the caller's layout must hold all six ids.
		json.put("chose_vehicle", text(activity, R.id.edt_vehicle));
		json.put("license_plate_number", text(activity, R.id.edt_plate));
		json.put("passangers_allowed", text(activity, R.id.edt_passengers));
		json.put("taxi_license", checked(activity, R.id.chk_taxi_license));
		json.put("pets_allowed", checked(activity, R.id.chk_pets));
		json.put("wheel_chair_assessible", checked(activity, R.id.chk_wheel_chair));
	}

	static String text(Activity activity, int id) {
		// Casts without checking, so the id must name an EditText in the activity's layout.
		return ((EditText) activity.findViewById(id)).getText().toString().trim();
	}

	private static String checked(Activity activity, int id) {
		return ((CheckBox) activity.findViewById(id)).isChecked() ? "1" : "0";
	}

	private void register() {
		JSONObject json = new JSONObject();
		try {
			for (String[] field : SAVED_FIELDS) {
				// Each preference goes under its server key, in the order of SAVED_FIELDS.
				json.put(field[1], prefobj.getSavedPrefrenceValue(this, "", field[0]));
			}
			putVehicleDetails(this, json);
			json.put("user_type", "DRIVER");
			json.put("gcm", getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getString("RegId", ""));
		} catch (JSONException e) {
			// The body built so far is still posted.
			e.printStackTrace();
		}
		progress.setVisibility(View.VISIBLE);
		new JsonPostTask(json) {
			@Override
			protected void onPostExecute(JSONObject reply) {
				progress.setVisibility(View.GONE);
				// Null means the post failed or the reply was not an object.
				if (reply == null) {
					alert.showAlertDialog(OtherDetail_Activity.this, "ERROR!", "SERVER ERROR!", false);
				} else if (reply.optString("data").equalsIgnoreCase("success")) {
					prefobj.setPrefrenceValue(OtherDetail_Activity.this,
							reply.optString("id"), KEYS.DRIVER_ID);
					// This screen stays open beneath the payment screen.
					startActivity(new Intent(OtherDetail_Activity.this, PaymentActivity.class));
					overridePendingTransition(R.anim.push_in, R.anim.push_out);
				} else {
					alert.showAlertDialog(OtherDetail_Activity.this,
							"REGISTRATION ERROR!", reply.optString("data").toUpperCase(), false);
				}
			}
		}.execute(WebServicesUrl.REGISTERED);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up closes this screen with the back animation; the event still goes on to super.
			finish();
			overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
		}
		return super.onOptionsItemSelected(item);
	}
}
