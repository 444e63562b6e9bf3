/*
 * Collects a country code and a ten-character phone number, posts them with the stored push
 * registration id to a verification service, and routes the user according to the reply. onCreate
 * starts push registration, saves the network location to preferences (or offers the location
 * settings), and wires the three clickable views. The country label opens CountryListActivity with
 * request code 1, and onActivityResult fills the code field and label from its result. The OK
 * button checks the input and runs VerifyTask: doInBackground sends the POST and buffers the
 * reply, and onPostExecute parses its "data" field on the UI thread. mobile_data is written in the
 * first phase and saved in the second.
 */
package com.cyneza.transeights;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.cyneza.connection.AlertDialogManager;
import com.cyneza.sqlite.DatabaseHandler;
import com.cyneza.utils.AppLocationService;
import com.cyneza.utils.KEYS;
import com.cyneza.utils.SharedPrefrenceManager;
import com.cyneza.utils.WebServicesUrl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class VerifyPhone_Activity extends Activity implements View.OnClickListener {
	public static final String FORMAT = "%02d:%02d:%02d";
	String[] country;
	List<String> myList;
	Button btn_ok;
	EditText edt_code;
	EditText edt_phone_no;
	TextView spinner_country;
	Button loginBotton;
	String mobileNo;
	public Context context = null;
	private SharedPreferences mPrefs;
	/**
	 * Name of the preference file that VerifyTask reads the push registration id from, under the
	 * key "RegId".
	 */
	public static final String PREFS_NAME = "GCMPreference";
	AlertDialogManager alert;
	String code;
	SharedPrefrenceManager prefobj;
	/**
	 * Incremented and logged each time the server reports the number as already verified; nothing
	 * else in this class reads it.
	 */
	public int count = 0;
	CountDownTimer timer;

	DatabaseHandler db = new DatabaseHandler(this);
	ProgressBar progress;
	double latitude;
	double longitude;
	AppLocationService appLocationService;
	/**
	 * Country code followed by the number, with no plus sign, for example code "91" and number
	 * "9876543210" give "919876543210"; VerifyTask sends it with a leading "+" and stores it as
	 * is.
	 */
	String mobile_data;

	/**
	 * The helpers need no Context, so they can be obtained at construction, before onCreate.
	 */
	public VerifyPhone_Activity() {
		prefobj = SharedPrefrenceManager.getInstance();
		alert = new AlertDialogManager();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobile_screen);
		context = this;
		ActionBar actionbar = getActionBar();
		actionbar.setTitle("VERIFY YOUR PHONE NUMBER");
		actionbar.setIcon(R.drawable.ic_launcher);
		actionbar.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#360809")));
		// Must be set before VerifyTask can run, because doInBackground reads the registration id
		// from it.
		mPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// The push registration id arrives in GCMIntentService, which saves it as "RegId".
		GCMRegistrar.register(this, CommonUtilities.SENDER_ID);

		country = getResources().getStringArray(R.array.CountryCodes);

		myList = new ArrayList<String>(Arrays.asList(country));
		appLocationService = new AppLocationService(
				VerifyPhone_Activity.this);
		// Runs during onCreate, so the location settings dialog can appear as soon as the screen
		// opens.
		UpdateLocation();

		loginBotton = (Button) findViewById(R.id.loginBotton);
		loginBotton.setOnClickListener(this);
		progress = (ProgressBar) findViewById(R.id.progressBar);

		edt_code = (EditText) findViewById(R.id.edt_code);
		edt_phone_no = (EditText) findViewById(R.id.edt_phone_no);

		spinner_country = (TextView) findViewById(R.id.spinner_country);
		// This text is the "not chosen" marker that onClick compares against, ignoring case;
		// onActivityResult replaces it with the chosen country.
		spinner_country.setText("SELECT COUNTRY");
		spinner_country.setOnClickListener(this);

		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.spinner_country:
			Intent dialogIntent = new Intent(this, CountryListActivity.class);

			startActivityForResult(dialogIntent, 1);

			break;

		case R.id.btn_ok:

			mobileNo = edt_phone_no.getText().toString().trim();
			code = edt_code.getText().toString().trim();

			if (spinner_country.getText().toString()
					.equalsIgnoreCase("select country")) {

				alert.showAlertDialog(VerifyPhone_Activity.this, "ERROR!",
						"PLEASE SELECT COUNTRY", false);

			}

			else if (mobileNo.length() < 10 || mobileNo.length() > 10) {

				// Only the length is tested: any trimmed text of exactly 10 characters passes
				// here, for example "98765 4321" with an inner space.
				alert.showAlertDialog(VerifyPhone_Activity.this, "ERROR!",
						"NUMBER SHOULD BE 10 DIGITS LONG", false);
			}

			else {

				// A new task is made per tap because an AsyncTask instance can be executed only
				// once.
				VerifyTask vTask = new VerifyTask();
				vTask.execute(WebServicesUrl.VERIFYSMS);

			}
			break;

		case R.id.loginBotton:
			startActivity(new Intent(this, Login_Activity.class));
			break;
		default:
			break;

		}
	}

	/**
	 * Sends the verification request and acts on the reply; doInBackground and onPostExecute share
	 * mobile_data and the reply text through fields.
	 */
	class VerifyTask extends AsyncTask<String, Void, HttpResponse> {
		HttpResponse response;
		StringBuilder stringBuilder = new StringBuilder();

		protected void onPreExecute() {

			super.onPreExecute();
			progress.setVisibility(View.VISIBLE);

		}

		@Override
		protected HttpResponse doInBackground(String... urls) {

			// The field stays null if anything throws, and onPostExecute then only hides the
			// progress bar.
			try {

				HttpClient client = new DefaultHttpClient();
				HttpPost request = new HttpPost(urls[0]);
				request.setHeader("content-type", "application/json");
				// Bounds only the connect phase, at 10000 ms (10 s); no read timeout is set here.
				HttpConnectionParams.setConnectionTimeout(client.getParams(),
						10000);
				JSONObject dataToSend = new JSONObject();
				mobile_data = code + mobileNo;
				// Body fields: the number with a "+" prefix, the push id ("" when none is stored
				// yet) and verifyed set to "NO".
				dataToSend.put("mobile_no", "+" + mobile_data);
				dataToSend.put("gcm", mPrefs.getString("RegId", ""));
				dataToSend.put("verifyed", "NO");
				Log.d("JSON", dataToSend.toString());
				StringEntity postingString = new StringEntity(
						dataToSend.toString(), "UTF-8");
				request.setEntity(postingString);
				this.response = client.execute(request);
				// read the reply here, off the UI thread; this closes its stream
				this.response.setEntity(new BufferedHttpEntity(this.response.getEntity()));
				// Shut down only after the entity is buffered, so the stored body is still
				// readable once the connection is released.
				client.getConnectionManager().shutdown();

			}

			catch (ConnectTimeoutException e) {

				e.printStackTrace();
				// doInBackground runs on a worker thread, so the dialog has to be posted to the UI
				// thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						alert.showAlertDialog(VerifyPhone_Activity.this,
								"Internet Connection Error",
								"Your Internet speed is low please try again latter",
								false);
					}
				});

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return this.response;
		}

		protected void onPostExecute(HttpResponse response) {

			if (response != null) {

				InputStream in;

				try {
					in = response.getEntity().getContent();

					BufferedReader reader = new BufferedReader(
							new InputStreamReader(in));

					String line = null;

					// readLine drops line breaks, so a multi-line JSON reply is joined into one
					// string, which the parser still accepts.
					while ((line = reader.readLine()) != null) {
						stringBuilder.append(line);
					}
					in.close();

					Log.i("response", stringBuilder.toString());

					try {
						String response_data = stringBuilder.toString();
						// A reply that is not a JSON object throws ClassCastException; the outer
						// catch only logs it, so no dialog appears.
						JSONObject json = (JSONObject) new JSONTokener(
								response_data).nextValue();

						// "data" is compared ignoring case: "Success" saves the number and opens
						// the SMS step, "Already Varified" saves it and shows the continue dialog,
						// and any other text is shown upper-cased as the error. A missing "data"
						// key throws JSONException, which shows SERVER ERROR.
						if (json.getString("data")
								.equalsIgnoreCase("Success")) {

							prefobj.setPrefrenceValue(VerifyPhone_Activity.this,
									mobile_data, KEYS.MOBILE_NO);
							// This activity is not finished here, so going back from the SMS step
							// returns to it.
							startActivity(new Intent(
									VerifyPhone_Activity.this,
									SMS_Verification_Activity.class));

						}

						else if (json.getString("data")
								.equalsIgnoreCase("Already Varified")) {

							count++;
							Log.i("count", "" + count);

							prefobj.setPrefrenceValue(VerifyPhone_Activity.this,
									mobile_data, KEYS.MOBILE_NO);

							displayAlertToChangeActivity();

						} else {
							alert.showAlertDialog(VerifyPhone_Activity.this,
									"ERROR!", json.getString("data").toUpperCase(),
									false);
						}
					} catch (JSONException e) {

						e.printStackTrace();

						alert.showAlertDialog(VerifyPhone_Activity.this,
								"ERROR!", "SERVER ERROR!", false);

					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			// Runs on every path, including a null response and parse failures.
			progress.setVisibility(View.GONE);

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1 is the request code used when opening the country list
		if (requestCode == 1) {

			try {
				// If the country list closes without a result, data may be null; the
				// NullPointerException is caught below and the label keeps its marker text.
				String code_data = data.getStringExtra("code");
				String country_data = data.getStringExtra("country");
				edt_code.setText(code_data);
				spinner_country.setText(country_data);
				// The country name is stored under KEYS.COUNTRY, and the code field is filled with
				// the matching dialling code.
				prefobj.setPrefrenceValue(this, country_data, KEYS.COUNTRY);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Asks only the network provider; a fix is stored as two strings under KEYS.LATITUDE and
	 * KEYS.LONGITUDE, otherwise the user is offered the settings screen.
	 */
	public void UpdateLocation() {

		Location nwLocation = appLocationService
				.getLocation(LocationManager.NETWORK_PROVIDER);

		// If we have values from network
		if (nwLocation != null) {
			latitude = nwLocation.getLatitude();
			longitude = nwLocation.getLongitude();

			prefobj.setPrefrenceValue(VerifyPhone_Activity.this,
					String.valueOf(latitude), KEYS.LATITUDE);
			prefobj.setPrefrenceValue(VerifyPhone_Activity.this,
					String.valueOf(longitude), KEYS.LONGITUDE);

		} else {

			showSettingsAlert("NETWORK");

		}

	}

	/**
	 * The provider name forms the title and message, so "NETWORK" gives "NETWORK SETTINGS";
	 * Settings opens the location source settings and Cancel just closes the dialog.
	 */
	public void showSettingsAlert(String provider) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				VerifyPhone_Activity.this);
		alertDialog.setTitle(provider + " SETTINGS");
		alertDialog
				.setMessage(provider
						+ " is not enabled! Want to go to settings menu?");
		alertDialog.setPositiveButton("Settings",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						VerifyPhone_Activity.this.startActivity(intent);
					}
				});
		alertDialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		alertDialog.show();
	}

	// *********** Method To Show Alert Dialog When The Number Is Already Verified
	// ***********
	public void displayAlertToChangeActivity() {

		// This local builder hides the field of the same name inside this method.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("VERIFICATION");
		alert.setMessage("NUMBER IS ALREADY VERIFIED, PRESS OK TO CONTINUE...");
		alert.setIcon(R.drawable.success);
		alert.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						// Catching A Click And Changing The Activity

						startActivity(new Intent(VerifyPhone_Activity.this,
								New_UserActivity.class));

						// Finishing removes this screen from the back stack, so going back from
						// New_UserActivity does not return here.
						finish();

					}

				});
		alert.show();

	}

}
