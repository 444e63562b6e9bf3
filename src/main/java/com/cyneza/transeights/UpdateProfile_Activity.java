/*
 * Fills the form from intent extras and loads the driver and taxi pictures by URI. On Save it
 * posts the driver id and all fields to the update endpoint. Success closes the screen; a failed
 * post or any other reply shows the error and keeps the form. Three parallel arrays tie extras,
 * field ids and server keys together by index.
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
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.cyneza.connection.AlertDialogManager;
import com.cyneza.connection.JsonPostTask;
import com.cyneza.utils.KEYS;
import com.cyneza.utils.SharedPrefrenceManager;
import com.cyneza.utils.WebServicesUrl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the profile that ProfileFragment.update() passes in its extras. Save sends the changes
 * and closes; the profile reloads them when it shows again.
 */
public class UpdateProfile_Activity extends Activity implements View.OnClickListener {

	/** The extras ProfileFragment.update() passes, the field each fills and its profile key. */
	static final String[] EXTRAS = { "KEY_FNAME", "KEY_LNAME", "KEY_GENDER",
			"KEY_ADDRESS", "KEY_CITY", "STATE", "COUNTRY", "POSTAL_CODE",
			"DRIVING_LICENCE_NO", "VEHICLE_TYPE", "LICENCE_PLATE_NO", "PASSENGER" };
	/**
	 * Same order as EXTRAS. The first nine also line up with PROFILE_KEYS; the last three are the
	 * vehicle fields.
	 */
	static final int[] FIELDS = { R.id.edt_first_name, R.id.edt_last_name,
			R.id.edt_gender, R.id.edt_permanent_add, R.id.edt_city,
			R.id.edt_state, R.id.edt_country, R.id.edt_postal_code,
			R.id.edt_driving_license_no, R.id.edt_vehicle, R.id.edt_plate,
			R.id.edt_passengers };
	/** Profile keys of the fields before the vehicle ones, which OtherDetail_Activity puts. */
	static final String[] PROFILE_KEYS = { "firstname", "lastname", "gender",
			"address", "city", "state", "Country", "postal_code",
			"Driving_License_Number" };

	ProgressBar progress;
	SharedPrefrenceManager prefobj = SharedPrefrenceManager.getInstance();
	AlertDialogManager alert = new AlertDialogManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_profile);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("UPDATE PROFILE");
		actionBar.setIcon(R.drawable.ic_launcher);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#360809")));

		Intent intent = getIntent();
		// A missing extra gives null, which leaves that field empty.
		for (int i = 0; i < FIELDS.length; i++) {
			((EditText) findViewById(FIELDS[i])).setText(intent.getStringExtra(EXTRAS[i]));
		}
		((CheckBox) findViewById(R.id.chk_taxi_license)).setChecked("1".equals(intent.getStringExtra("TAXI_LICENCE")));
		((CheckBox) findViewById(R.id.chk_pets)).setChecked("1".equals(intent.getStringExtra("PETS_ALLOWED")));
		((CheckBox) findViewById(R.id.chk_wheel_chair)).setChecked("1".equals(intent.getStringExtra("WHEEL_CHAIR")));

		// The stub picture shows while a picture loads.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.man).build();
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The image loader is initialised with default settings before its first use here.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// The driver picture and the taxi picture come from separate extras and go into separate
		// views.
		imageLoader.displayImage(intent.getStringExtra("IMAGE_URI"),
				(ImageView) findViewById(R.id.imageDriver), options, null);
		imageLoader.displayImage(intent.getStringExtra("IMAGE_URI_Taxi"),
				(ImageView) findViewById(R.id.imageTaxi), options, null);

		progress = (ProgressBar) findViewById(R.id.progressBar);
		findViewById(R.id.btn_save).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		JSONObject json = new JSONObject();
		try {
			// The id saved at registration names the driver to update.
			json.put("id", prefobj.getSavedPrefrenceValue(this, "", KEYS.DRIVER_ID));
			// Index i pairs PROFILE_KEYS[i] with FIELDS[i]; i = 2, for example, sends the gender
			// field as 'gender'.
			for (int i = 0; i < PROFILE_KEYS.length; i++) {
				json.put(PROFILE_KEYS[i], OtherDetail_Activity.text(this, FIELDS[i]));
			}
			// The vehicle fields use the same keys and '1'/'0' check values as registration.
			OtherDetail_Activity.putVehicleDetails(this, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Fields are not checked here, so empty fields are sent as they are.
		progress.setVisibility(View.VISIBLE);
		new JsonPostTask(json) {
			@Override
			protected void onPostExecute(JSONObject reply) {
				progress.setVisibility(View.GONE);
				// Only a 'success' data value, in any letter case, closes the screen.
				if (reply != null && reply.optString("data").equalsIgnoreCase("success")) {
					finish();
				} else {
					// Shows SERVER ERROR! for a failed post, otherwise the data text in capitals.
					alert.showAlertDialog(UpdateProfile_Activity.this, "ERROR!",
							reply == null ? "SERVER ERROR!" : reply.optString("data").toUpperCase(), false);
				}
			}
		}.execute(WebServicesUrl.UPDATE_PROFILE);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up closes the screen without saving.
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
