/*
 * Collects a card and billing address from the user, checks it on the device, and posts it to a
 * payment web service. onCreate first starts SubscriptionChargeTask, which fetches the yearly fee
 * into subAmount and shows or hides the payment form depending on it. Pressing Pay now copies the
 * form into the activity's string fields, runs DateValidate, and starts PaymentTask only if every
 * check passes. PaymentTask reads those fields off the UI thread. When the receipt's ResponseCode
 * is below 50, it shows the success dialog and starts SetMemberShipTask.
 */
package com.cyneza.transeights;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyneza.connection.AlertDialogManager;
import com.cyneza.datewheel.DateDialog;
import com.cyneza.utils.KEYS;
import com.cyneza.utils.SharedPrefrenceManager;
import com.cyneza.utils.WebServicesUrl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.util.InetAddressUtils;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressLint("SimpleDateFormat")
public class PaymentActivity extends Activity implements View.OnClickListener {
	Button btn_next, btn_Skip, btn_Paynow;
	EditText edt_ccNo, edt_cvvNo, edt_Name, edt_streetName, edt_zipcode,
			edt_city, edt_streetNo, edt_email, edt_phone;
	TextView edt_ExpiryDate, edt_country, txt_charges;
	SharedPrefrenceManager prefobj;
	AlertDialogManager alert = new AlertDialogManager();
	/**
	 * These strings are shared between onClick, DateValidate and the tasks. The "00" and "0000"
	 * defaults mean the substring and parse steps have something to work on before any input.
	 * subAmount stays null until SubscriptionChargeTask has parsed a reply.
	 */
	String card_no, exp_date = "0000", subAmount, dateString, ipaddress,
			streetName, streetNo, cvvNo, currentYear = "00",
			currentMonth = "00", zipCode, phone, email, name, country,
			expiryYear = "00", expiryMonth = "00";
	/**
	 * Differences of expiry minus current month and year, set by DateValidate. They stay 0 until a
	 * parse there succeeds.
	 */
	int month, year;
	ProgressBar progress;
	private SharedPreferences mPrefs;
	/**
	 * Name of the preferences file opened into mPrefs, where the paid flag is written after a
	 * successful payment.
	 */
	public static final String PREFS_NAME = "GCMPreference";
	SimpleDateFormat sdf;
	Calendar dateandtime;
	RelativeLayout layout;
	/**
	 * Boxed flag that is null until the success dialog's OK handler sets it to true and stores it.
	 */
	Boolean isPaid;

	/**
	 * prefobj is taken from the shared instance at construction, so it is ready for the prefill
	 * reads and background tasks that use it later.
	 */
	public PaymentActivity() {
		new SharedPrefrenceManager();
		prefobj = SharedPrefrenceManager.getInstance();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_screen);
		ActionBar actionBar = getActionBar();
		actionBar.setTitle("Trans8 PAYMENT");
		actionBar.setIcon(R.drawable.ic_launcher);
		dateandtime = Calendar.getInstance(Locale.US);
		mPrefs = getSharedPreferences(PREFS_NAME, 0);
		// The fee request starts before the views are looked up. Its onPostExecute runs on the
		// main thread only after onCreate returns, so layout, btn_next, progress and txt_charges
		// are assigned by then.
		SubscriptionChargeTask subTask = new SubscriptionChargeTask();
		subTask.execute(WebServicesUrl.SUB_CHARGE);
		progress = (ProgressBar) findViewById(R.id.progressBar);
		layout = (RelativeLayout) findViewById(R.id.layout);
		txt_charges = (TextView) findViewById(R.id.text);
		edt_ccNo = (EditText) findViewById(R.id.edt_cc_no);
		edt_ExpiryDate = (TextView) findViewById(R.id.edt_expiry_date);
		edt_cvvNo = (EditText) findViewById(R.id.edt_cvvNo);
		edt_Name = (EditText) findViewById(R.id.edt_Name);
		edt_streetName = (EditText) findViewById(R.id.edt_streetName);
		edt_zipcode = (EditText) findViewById(R.id.edt_zipcode);
		edt_email = (EditText) findViewById(R.id.edt_email);
		edt_country = (TextView) findViewById(R.id.edt_country);
		edt_streetNo = (EditText) findViewById(R.id.edt_streetNo);
		edt_phone = (EditText) findViewById(R.id.edt_phone);
		edt_city = (EditText) findViewById(R.id.edt_city);
		btn_Paynow = (Button) findViewById(R.id.btn_paynow);
		btn_Skip = (Button) findViewById(R.id.btn_skip);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_Paynow.setOnClickListener(this);
		btn_Skip.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		edt_country.setOnClickListener(this);
		edt_ExpiryDate.setOnClickListener(this);
		// The form is prefilled from saved profile values. The name is first and last name joined
		// by one space, and the phone gets a leading "+".
		edt_Name.setText(prefobj.getSavedPrefrenceValue(PaymentActivity.this,
				"", KEYS.FNAME)
				+ " "
				+ prefobj.getSavedPrefrenceValue(PaymentActivity.this, "",
						KEYS.LNAME));
		edt_phone.setText("+"
				+ prefobj.getSavedPrefrenceValue(PaymentActivity.this, "",
						KEYS.MOBILE_NO));
		edt_email.setText(prefobj.getSavedPrefrenceValue(PaymentActivity.this,
				"", KEYS.EMAIL));
		edt_zipcode.setText(prefobj.getSavedPrefrenceValue(PaymentActivity.this,
				"", KEYS.POSTAL_CODE));
		edt_city.setText(prefobj.getSavedPrefrenceValue(PaymentActivity.this,
				"", KEYS.CITY));
		edt_country.setText(prefobj.getSavedPrefrenceValue(PaymentActivity.this,
				"", KEYS.COUNTRY));
		try {
			long date = System.currentTimeMillis();
			// "MMyy" yields four digits: the last two become currentYear and the first two
			// currentMonth. The month bound uses exp_date's length, which here is still the "0000"
			// default, so min(4, 2) takes two characters.
			sdf = new SimpleDateFormat("MMyy");
			dateString = sdf.format(date);
			currentYear = dateString.substring(Math.max(
					dateString.length() - 2, 0));
			currentMonth = dateString.substring(0, Math.min(exp_date.length(),
					2));
			Log.d("Current date>>>>", dateString);
			Log.d("Current date last string>>>>", currentYear);
			Log.d("Current date first string>>>>", currentMonth);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Every address of every interface is scanned. Each non-loopback IPv4 address overwrites
		// the previous one, so the last match wins and ipaddress stays null if none is found.
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& InetAddressUtils.isIPv4Address(inetAddress
									.getHostAddress())) {
						ipaddress = inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {
			Log.d("IP Address", ex.toString());
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_paynow:
			// Every field is re-read and trimmed on each press, so PaymentTask sends exactly what
			// was validated.
			card_no = edt_ccNo.getText().toString().trim();
			exp_date = edt_ExpiryDate.getText().toString().trim();
			email = edt_email.getText().toString().trim();
			country = edt_country.getText().toString().trim();
			streetName = edt_streetName.getText().toString().trim();
			streetNo = edt_streetNo.getText().toString().trim();
			phone = edt_phone.getText().toString().trim();
			name = edt_Name.getText().toString().trim();
			zipCode = edt_zipcode.getText().toString().trim();
			cvvNo = edt_cvvNo.getText().toString().trim();
			try {
				// The expiry text is split like the current date: last two characters are the
				// year, first two the month. DateValidate then turns both into differences. A
				// non-numeric part is caught there, so this block rarely reaches its own catch.
				expiryYear = exp_date.substring(Math.max(
						exp_date.length() - 2, 0));
				expiryMonth = exp_date.substring(0, Math.min(
						exp_date.length(), 2));
				Log.d("...........>>>>>>", expiryMonth);
				DateValidate();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Checks run in this order and stop at the first failure, which shows one alert. The
			// card must be exactly 16 characters, the expiry exactly 4, and the CVV exactly 3. The
			// text fields only need to be non-empty.
			if (!(card_no.length() >= 16 && card_no.length() <= 16)) {
				alert.showAlertDialog(PaymentActivity.this, "ERROR!",
						"CREDIT CARD NUMBER SHOULD BE 16 DIGITS LONG", false);
			} else if (!(exp_date.length() >= 4 && exp_date.length() <= 4)) {
				alert.showAlertDialog(PaymentActivity.this, "ERROR!",
						"EXPIRY DATE SHOULD BE 4 DIGITS LONG", false);

			} else if (year < 0 || (year == 0 && month < 0)) {
				alert.showAlertDialog(PaymentActivity.this, "ERROR!",
						"INVALID EXPIRY DATE", false);
			} else if (!(cvvNo.length() >= 3 && cvvNo.length() <= 3)) {
				alert.showAlertDialog(PaymentActivity.this, "ERROR!",
						"CVV NUMBER SHOULD BE 3 DIGITS LONG", false);

			} else if (name.length() <= 0) {
				alert.showAlertDialog(PaymentActivity.this, "ERROR!",
						"PLEASE ENTER NAME", false);

			} else if (streetName.length() <= 0) {
				alert.showAlertDialog(PaymentActivity.this, "ERROR!",
						"PLEASE ENTER STREET NAME", false);

			} else if (streetNo.length() <= 0) {
				alert.showAlertDialog(PaymentActivity.this, "ERROR!",
						"PLEASE ENTER STREET NUMBER", false);

			} else if (zipCode.length() <= 0) {
				alert.showAlertDialog(PaymentActivity.this, "ERROR!",
						"PLEASE ENTER ZIP CODE", false);

			} else if (country.length() <= 0) {
				alert.showAlertDialog(PaymentActivity.this, "ERROR!",
						"PLEASE ENTER YOUR COUNTRY NAME", false);

			} else if (phone.length() <= 0) {
				alert.showAlertDialog(PaymentActivity.this, "ERROR!",
						"PLEASE ENTER YOUR PHONE NUMBER", false);

			} else {
				// Reached only when all checks pass. A fresh task is created on each press because
				// an AsyncTask instance can execute only once.
				PaymentTask pTask = new PaymentTask();
				pTask.execute(WebServicesUrl.SUBMIT_MOBILE);
			}
			break;
		case R.id.btn_next:
			// Both Next and Skip clear the task stack and open SlideDrawerActivity as the new
			// root. finish() removes this screen, and the transition override animates the change.
			Intent intent1 = new Intent(PaymentActivity.this,
					SlideDrawerActivity.class);
			intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent1);
			finish();
			overridePendingTransition(R.anim.push_in, R.anim.push_out);
			break;
		case R.id.btn_skip:
			Intent intent = new Intent(PaymentActivity.this,
					SlideDrawerActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.push_in, R.anim.push_out);
			break;
		case R.id.edt_expiry_date:
			// The picker starts from dateandtime. On Done it copies the chosen year, month and day
			// back, so reopening starts at the last pick. It then writes the date as "MMyy" into
			// the tapped view, which is edt_ExpiryDate.
			DateDialog dp = new DateDialog(PaymentActivity.this, dateandtime,
					new DateDialog.DatePickerListner() {

						@Override
						public void OnDoneButton(Dialog datedialog, Calendar c) {
							datedialog.dismiss();
							dateandtime.set(Calendar.YEAR, c.get(Calendar.YEAR));
							dateandtime.set(Calendar.MONTH,
									c.get(Calendar.MONTH));
							dateandtime.set(Calendar.DAY_OF_MONTH,
									c.get(Calendar.DAY_OF_MONTH));
							SimpleDateFormat sdf = new SimpleDateFormat("MMyy");
							String dateString = sdf.format(c.getTime());
							((TextView) v).setText(dateString);

						}

						@Override
						public void OnCancelButton(Dialog datedialog) {
							datedialog.dismiss();
						}
					});
			dp.show();
			break;
		case R.id.edt_country:
			Intent intent_country = new Intent(PaymentActivity.this,
					CountryListActivity.class);
			// Request code 1 is matched in onActivityResult to fill the country field.
			startActivityForResult(intent_country, 1);
			break;

		default:
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			try {
				// The result code is not checked. If the list closes without returning data, data
				// is null, the resulting exception is caught and logged, and the country text is
				// left as it was.
				String country_data = data.getStringExtra("country");
				edt_country.setText(country_data);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Subtracts the current two-digit month and year from the expiry ones. If any part is not a
	 * number, the exception is logged and month and year keep their previous values (0 before the
	 * first success), so the expiry check in onClick then passes.
	 */
	public void DateValidate() {
		try {
			Log.d("in date validater", "date validator");
			month = Integer.parseInt(expiryMonth)
					- Integer.parseInt(currentMonth);
			year = Integer.parseInt(expiryYear) - Integer.parseInt(currentYear);
			Log.d("in date validater Month", "" + month);
			Log.d("in date validater year", "" + year);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes this activity first. VerifyPhone_Activity is then started
		// with CLEAR_TOP and NEW_TASK so the user lands on the phone step.
		super.onBackPressed();
		Intent i = new Intent(PaymentActivity.this, VerifyPhone_Activity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
		finish();
	}

	/**
	 * Posts the card and address fields as JSON. The result is handed to onPostExecute on the main
	 * thread, where the receipt decides the outcome.
	 */
	class PaymentTask extends AsyncTask<String, Void, HttpResponse> {
		String UserId;
		HttpResponse response;
		StringBuilder stringBuilder = new StringBuilder();

		protected void onPreExecute() {
			super.onPreExecute();
			// The progress bar is shown here on the UI thread and hidden at the end of
			// onPostExecute, whatever the result.
			progress.setVisibility(View.VISIBLE);

		}

		protected HttpResponse doInBackground(String... urls) {
			try {

				HttpClient client = new DefaultHttpClient();
				HttpPost post = new HttpPost(urls[0]);
				post.setHeader("content-type", "application/json");
				HttpConnectionParams.setConnectionTimeout(client.getParams(),
						10000);
				JSONObject object = new JSONObject();
				StringEntity se;
				// order_id and cust_id both carry the saved driver id. If subAmount is still null
				// because the fee reply has not arrived, JSONObject.put removes "amount", so it is
				// left out of the body.
				object.put("order_id", prefobj.getSavedPrefrenceValue(PaymentActivity.this, "", KEYS.DRIVER_ID));
				object.put("cust_id", prefobj.getSavedPrefrenceValue(PaymentActivity.this, "", KEYS.DRIVER_ID));
				object.put("pan", card_no);
				object.put("amount",subAmount);
				object.put("expiry_date", exp_date);
				object.put("crypt1", "7");
				object.put("avs_street_number", streetNo);
				object.put("avs_street_name", streetName);
				object.put("avs_zipcode", zipCode);
				object.put("avs_email", email);
				object.put("avs_hostname", name);
				object.put("avs_browse", "Default Browser");
		    	object.put("avs_merchprodsku","2500");
				object.put("avs_shiptocountry",country);
				object.put("avs_custip",ipaddress);
				object.put("avs_custphone",phone);
				object.put("cvd_value", cvvNo);
				se = new StringEntity(object.toString(), "UTF-8");

				post.setEntity(se);
				response = client.execute(post);
				// read the reply here, off the UI thread; this closes its stream
				response.setEntity(new BufferedHttpEntity(response.getEntity()));
				client.getConnectionManager().shutdown();
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
				// doInBackground runs off the main thread, so the timeout alert is posted with
				// runOnUiThread to show a dialog.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						alert.showAlertDialog(PaymentActivity.this,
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
			// Any caught failure leaves response null, so onPostExecute skips parsing and only
			// hides the progress bar.
			return response;
		}

		/**
		 * The buffered body is read into one string (line breaks are dropped) and parsed as a JSON
		 * object with a "receipt" object inside.
		 */
		protected void onPostExecute(HttpResponse response) {
			if (response != null) {
				InputStream in;
				try {
					in = response.getEntity().getContent();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(in));

					String line = null;
					while ((line = reader.readLine()) != null) {
						stringBuilder.append(line);
					}
					in.close();

					Log.i("response", stringBuilder.toString());

					try {
						JSONObject jobj = (JSONObject) new JSONTokener(
								stringBuilder.toString()).nextValue();
                         JSONObject receipt = jobj.getJSONObject("receipt");
                         // A ResponseCode under 50 counts as approved: the success dialog is shown
                         // and the membership update starts at once, without waiting for OK. Any
                         // other code shows the receipt's Message. A non-numeric code throws
                         // NumberFormatException, which falls to the outer catch with no alert.
                         if((Integer.parseInt(receipt.getString("ResponseCode")))<50){
                        	 displayAlertToChangeActivity();	
 							SetMemberShipTask Memtask = new SetMemberShipTask();
 							Memtask.execute(WebServicesUrl.SET_MEMBER_SHIP);
                         }
                         else {
 							alert.showAlertDialog(PaymentActivity.this,
 									"Payment Status", "Error : "+receipt.getString("Message"),
 									false);                        	 
                         }

					} catch (JSONException e) {
						e.printStackTrace();
						// A reply that is not JSON, is not an object, or lacks receipt,
						// ResponseCode or Message ends here with a generic server alert.
						alert.showAlertDialog(PaymentActivity.this, "ERROR!",
								"SERVER ERROR!", false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			progress.setVisibility(View.GONE);
		}

	}
	/**
	 * Builds a one-button success dialog. Only its OK handler navigates away and stores the paid
	 * flag, so dismissing it another way leaves this screen open and the flag unwritten.
	 */
	public void displayAlertToChangeActivity() {
		AlertDialog.Builder alert = new AlertDialog.Builder(PaymentActivity.this);
		alert.setTitle("PAYMENT STATUS");
		alert.setMessage("PAYMENT DONE");
		alert.setIcon(R.drawable.success);
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				Intent intent1 = new Intent(PaymentActivity.this,
						SlideDrawerActivity.class);
				intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent1);
				finish();
				overridePendingTransition(R.anim.push_in, R.anim.push_out);
				// The flag is committed to the GCMPreference file under "ISPAID" after finish() is
				// requested. The listener still runs to the end, so the write completes.
				isPaid = true;
				SharedPreferences.Editor editor = mPrefs.edit();
				editor.putBoolean("ISPAID", isPaid);
				editor.commit();
			}
		});
		alert.show();
	}
	/**
	 * Fetches the yearly subscription fee and chooses the screen layout from it. Nothing else is
	 * done in onPreExecute.
	 */
	class SubscriptionChargeTask extends AsyncTask<String, Void, HttpResponse> {
		HttpResponse response;
		StringBuilder stringBuilder = new StringBuilder();

		protected void onPreExecute() {
			super.onPreExecute();

		}

		protected HttpResponse doInBackground(String... urls) {
			try {

				HttpClient client = new DefaultHttpClient();
				HttpPost post = new HttpPost(urls[0]);
				post.setHeader("content-type", "application/json");
				HttpConnectionParams.setConnectionTimeout(client.getParams(),
						10000);
				// The request body is an empty JSON object. Only the URL selects what the server
				// returns.
				JSONObject object = new JSONObject();
				StringEntity se;
				Log.d("JSON", object.toString());
				se = new StringEntity(object.toString(), "UTF-8");

				post.setEntity(se);
				response = client.execute(post);
				// read the reply here, off the UI thread; this closes its stream
				response.setEntity(new BufferedHttpEntity(response.getEntity()));
				client.getConnectionManager().shutdown();
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		protected void onPostExecute(HttpResponse response) {
			if (response != null) {
				InputStream in;
				try {
					in = response.getEntity().getContent();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(in));

					String line = null;
					while ((line = reader.readLine()) != null) {
						stringBuilder.append(line);
					}
					in.close();

					Log.i("response", stringBuilder.toString());

					try {
						JSONObject jobj = (JSONObject) new JSONTokener(
								stringBuilder.toString()).nextValue();
						// The key contains a space and must match the server reply exactly. A
						// missing key throws JSONException, which is logged, and subAmount stays
						// null.
						subAmount = jobj.getString("Subscription Charge");
						// Strings are compared exactly, not numerically. "00.00" hides the form
						// and shows Next. "0" hides the form but leaves Next's visibility
						// unchanged. Any other value shows the form and hides Next.
						if (subAmount.equals("00.00")) {
							layout.setVisibility(View.INVISIBLE);
							btn_next.setVisibility(View.VISIBLE);
							progress.setVisibility(View.INVISIBLE);
							txt_charges.setText("REGISTRATION FEE OF $"
									+ subAmount + " APPLIES YEARLY");
						} else if (subAmount.equals("0")) {
							layout.setVisibility(View.INVISIBLE);
							progress.setVisibility(View.INVISIBLE);
							txt_charges.setText("REGISTRATION FEE OF $"
									+ subAmount + " APPLIES YEARLY");
						} else {
							// Parsing normalises the shown amount; for example, "25.50" is
							// displayed as 25.5. A non-numeric value throws NumberFormatException,
							// caught by the outer handler, so the text and visibility are not
							// updated.
							Float fs = Float.parseFloat(subAmount);
							layout.setVisibility(View.VISIBLE);
							btn_next.setVisibility(View.INVISIBLE);
							txt_charges.setText("REGISTRATION FEE OF $" + fs
									+ " APPLIES YEARLY");
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}
	/**
	 * Marks the saved account as PAID by posting the stored email and password. It is started from
	 * PaymentTask after an approved receipt.
	 */
	class SetMemberShipTask extends AsyncTask<String, Void, HttpResponse> {
		HttpResponse response;
		StringBuilder stringBuilder = new StringBuilder();

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected HttpResponse doInBackground(String... urls) {
			try {
				HttpClient client = new DefaultHttpClient();
				HttpPost post = new HttpPost(urls[0]);
				post.setHeader("content-type", "application/json");
				HttpConnectionParams.setConnectionTimeout(client.getParams(),
						10000);
				JSONObject object = new JSONObject();
				StringEntity se;
				object.put("email", prefobj.getSavedPrefrenceValue(
						PaymentActivity.this, "", KEYS.EMAIL));
				object.put("create_password", prefobj.getSavedPrefrenceValue(
						PaymentActivity.this, "", KEYS.PASSWORD));
				object.put("member_type", "PAID");
				se = new StringEntity(object.toString(), "UTF-8");
				post.setEntity(se);
				response = client.execute(post);
				// read the reply here, off the UI thread; this closes its stream
				response.setEntity(new BufferedHttpEntity(response.getEntity()));
				client.getConnectionManager().shutdown();
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		protected void onPostExecute(HttpResponse response) {
			if (response != null) {
				InputStream in;
				try {
					in = response.getEntity().getContent();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(in));
					String line = null;
					while ((line = reader.readLine()) != null) {
						stringBuilder.append(line);
					}
					in.close();
					Log.i("response", stringBuilder.toString());
					try {
						JSONObject jobj = (JSONObject) new JSONTokener(
								stringBuilder.toString()).nextValue();
						// The "data" value is read and compared with "success", but neither
						// outcome changes the UI. A missing key is logged through the
						// JSONException handler.
						String data = jobj.getString("data");
						if (data.equals("success")) {
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}
}
