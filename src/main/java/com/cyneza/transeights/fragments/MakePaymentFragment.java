/*
 * Runs a subscription payment screen: on creation it fetches the subscription charge, then looks
 * up the member by the saved mobile number, and shows either the payment history or a card and
 * billing form. The two lookups run in sequence because the membership step reads subAmount, which
 * only the charge step sets. Pressing pay copies the form into fields, checks them in a fixed
 * order and, if all pass, posts them in PaymentTask. An approved receipt shows a confirmation
 * dialog and starts SetMemberShipTask, which posts member type PAID for the saved email and
 * password.
 */
package com.cyneza.transeights.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyneza.connection.AlertDialogManager;
import com.cyneza.datewheel.DateDialog;
import com.cyneza.transeights.CountryListActivity;
import com.cyneza.transeights.R;
import com.cyneza.transeights.SlideDrawerActivity;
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
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The fragment is its own click listener for the expiry, country and pay views. The inner tasks
 * read and write its fields, so a request sends whatever those fields hold when its background
 * work runs.
 */
@SuppressLint("SimpleDateFormat")
public class MakePaymentFragment extends Fragment implements View.OnClickListener {

	/**
	 * Name of the preference file opened into mPrefs in onCreateView.
	 */
	public static final String PREFS_NAME = "GCMPreference";
	TextView edt_ExpiryDate;
	/**
	 * Trimmed form values copied when pay is pressed; PaymentTask reads them later on its
	 * background thread.
	 */
	String streetName, city, phone, zipCode, email, country, card_no, name,
			streetNo, message_data;
	/**
	 * Expiry text in MMyy form as read from the expiry view.
	 */
	String exp_date = "0000";
	/**
	 * currentYear and currentMonth come from today's date; expiryYear and expiryMonth come from
	 * the entered expiry. DateValidate parses all four.
	 */
	String currentYear = "00";
	String currentMonth = "00";
	String expiryYear = "00";
	String expiryMonth = "00";
	String dateString;
	Boolean isValid;
	SimpleDateFormat sdf;
	RelativeLayout layout;
	/**
	 * Expiry minus current month and year, set by DateValidate and read only by the pay checks. If
	 * parsing fails they keep their previous values, which start at 0.
	 */
	int month, year;
	/**
	 * ipaddress is the last non-loopback IPv4 address found in onCreateView and is sent as
	 * avs_custip. It stays null if none is found.
	 */
	String ipaddress, cvvNo;
	Button btn_Paynow, btn_Skip;
	EditText edt_Name, edt_streetName, edt_city, edt_phone, edt_zipcode,
			edt_email, edt_streetNo, edt_cvvNo;
	public SharedPreferences mPrefs;
	TextView txt_charges, edt_country;
	ProgressBar progress;
	Calendar dateandtime;
	/**
	 * Filled from a successful membership reply and shown for paid members.
	 */
	String last_date, exp_Date, tenDaysBeforeExpDate;
	EditText edt_ccNo;

	String expi_date;
	String current_Date;
	/**
	 * One alert helper serves every validation and payment error dialog.
	 */
	AlertDialogManager alert = new AlertDialogManager();
	SharedPrefrenceManager prefobj;
	{
		new SharedPrefrenceManager();
		prefobj = SharedPrefrenceManager.getInstance();
	}

	/**
	 * Fragments need a public no-argument constructor so the system can recreate them.
	 */
	public MakePaymentFragment() {

	}

	/**
	 * Binds the views, starts the subscription charge lookup at once, records today's month and
	 * year for expiry checks, and picks the device IPv4 address for the payment request.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.payment_screen, container,
				false);

		// Keeps the last picked date, so the expiry dialog reopens on it.
		dateandtime = Calendar.getInstance(Locale.US);

		mPrefs = getActivity().getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);

		progress = (ProgressBar) rootView.findViewById(R.id.progressBar);
		layout = (RelativeLayout) rootView.findViewById(R.id.layout);
		txt_charges = (TextView) rootView.findViewById(R.id.text);
		edt_ccNo = (EditText) rootView.findViewById(R.id.edt_cc_no);
		edt_ExpiryDate = (TextView) rootView.findViewById(R.id.edt_expiry_date);
		edt_cvvNo = (EditText) rootView.findViewById(R.id.edt_cvvNo);
		edt_Name = (EditText) rootView.findViewById(R.id.edt_Name);
		edt_streetName = (EditText) rootView.findViewById(R.id.edt_streetName);
		edt_zipcode = (EditText) rootView.findViewById(R.id.edt_zipcode);
		edt_email = (EditText) rootView.findViewById(R.id.edt_email);
		edt_country = (TextView) rootView.findViewById(R.id.edt_country);
		edt_streetNo = (EditText) rootView.findViewById(R.id.edt_streetNo);
		edt_phone = (EditText) rootView.findViewById(R.id.edt_phone);
		edt_city = (EditText) rootView.findViewById(R.id.edt_city);
		btn_Paynow = (Button) rootView.findViewById(R.id.btn_paynow);
		btn_Skip = (Button) rootView.findViewById(R.id.btn_skip);
		btn_Skip.setVisibility(View.INVISIBLE);
		// The task is started here, after the progress view is bound, because its onPreExecute
		// shows that view on the UI thread.
		SubscriptionChargeTask subTask = new SubscriptionChargeTask();
		subTask.execute(WebServicesUrl.SUB_CHARGE);
		edt_country.setOnClickListener(this);
		btn_Paynow.setOnClickListener(this);
		edt_ExpiryDate.setOnClickListener(this);

		try {
			long date = System.currentTimeMillis();
			// MMyy yields four digits such as "0726". The last two become currentYear and the
			// first two become currentMonth, in the same layout the expiry view uses.
			sdf = new SimpleDateFormat("MMyy");
			dateString = sdf.format(date);
			currentYear = dateString.substring(Math.max(dateString.length() - 2,
					0));
			currentMonth = dateString.substring(0, 2);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Every interface and address is walked. Each non-loopback IPv4 address overwrites
		// ipaddress, so the last one enumerated wins.
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						if (InetAddressUtils.isIPv4Address(inetAddress
								.getHostAddress())) {
							ipaddress = inetAddress.getHostAddress();

						}
					}
				}
			}
		} catch (SocketException e) {
			Log.d("IP Address", e.toString());
		}
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edt_expiry_date:
			// The dialog is seeded with dateandtime, so it opens on the previously chosen date.
			DateDialog dp = new DateDialog(getActivity(), dateandtime,
					new DateDialog.DatePickerListner() {

						@Override
						public void OnDoneButton(Dialog datedialog, Calendar c) {
							datedialog.dismiss();
							// Copies year, month and day into dateandtime, then writes MMyy text
							// into the tapped view. That text is what pay reads as exp_date.
							dateandtime.set(Calendar.YEAR, c.get(Calendar.YEAR));
							dateandtime.set(Calendar.MONTH,
									c.get(Calendar.MONTH));
							dateandtime.set(Calendar.DAY_OF_MONTH,
									c.get(Calendar.DAY_OF_MONTH));
							((TextView) v).setText(new SimpleDateFormat("MMyy")
									.format(c.getTime()));
						}

						@Override
						public void OnCancelButton(Dialog datedialog) {
							datedialog.dismiss();
						}
					});
			dp.show();
			break;

		case R.id.edt_country:

			// Request code 1 is what onActivityResult matches to read the chosen country.
			Intent intent = new Intent(getActivity(),
					CountryListActivity.class);
			startActivityForResult(intent, 1);
			break;

		case R.id.btn_paynow:

			// Values are captured at click time. Later edits do not reach a payment that is
			// already running.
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

			// Splits exp_date into its last two characters for the year and its first two for the
			// month. Text shorter than two characters makes substring throw; that is caught before
			// DateValidate runs, and the length check below then rejects the entry.
			try {
				expiryYear = exp_date.substring(Math.max(exp_date.length() - 2,
						0));
				expiryMonth = exp_date.substring(0, 2);
				DateValidate();

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Checks run in order and only the first failure is shown. Card numbers shorter than
			// 16 characters are rejected; longer ones pass.
			if (card_no.length() < 16) {
				alert.showAlertDialog(getActivity(), "ERROR!",
						"CREDIT CARD NUMBER SHOULD BE 16 DIGITS LONG", false);

			} else if (exp_date.length() < 4 || exp_date.length() > 4) {
				alert.showAlertDialog(getActivity(), "ERROR!",
						"EXPIRY DATE SHOULD BE 4 DIGITS LONG", false);

			} else if (year < 0 || (year == 0 && month < 0)) {
				// Reached when the expiry year is earlier than the current year, or it is the same
				// year with an earlier month. For example, expiry "0526" against current "0726"
				// gives year 0 and month -2.
				alert.showAlertDialog(getActivity(), "ERROR!",
						"INVALID EXPIRY DATE", false);

			} else if (cvvNo.length() < 3 || cvvNo.length() > 3) {
				alert.showAlertDialog(getActivity(), "ERROR!",
						"CVV NUMBER SHOULD BE 3 DIGITS LONG", false);

			} else if (name.length() <= 0) {
				alert.showAlertDialog(getActivity(), "ERROR!",
						"PLEASE ENTER NAME", false);
			} else if (streetName.length() <= 0) {
				alert.showAlertDialog(getActivity(), "ERROR!",
						"PLEASE ENTER STREET NAME", false);
			} else if (streetNo.length() <= 0) {
				alert.showAlertDialog(getActivity(), "ERROR!",
						"PLEASE ENTER STREET NUMBER", false);
			} else if (zipCode.length() <= 0) {
				alert.showAlertDialog(getActivity(), "ERROR!",
						"PLEASE ENTER ZIP CODE", false);
			} else if (country.length() <= 0) {
				alert.showAlertDialog(getActivity(), "ERROR!",
						"PLEASE ENTER YOUR COUNTRY NAME", false);

			} else if (phone.length() <= 0) {
				alert.showAlertDialog(getActivity(), "ERROR!",
						"PLEASE ENTER YOUR PHONE NUMBER", false);
			} else {
				// Every check passed, so the payment is posted using the fields captured above.
				PaymentTask pTask = new PaymentTask();
				pTask.execute(WebServicesUrl.SUBMIT_MOBILE);

			}
			break;

		default:
			break;
		}
	}

	/**
	 * The country list returns its choice in the "country" extra.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1) {
			try {
				// If the list returns no Intent, the call on data throws and is caught, so the
				// country view keeps its text.
				String country_data = data.getStringExtra("country");
				edt_country.setText(country_data);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Computes the month and year differences separately. For example, expiry "1227" against
	 * current "0726" gives month 5 and year 1. Only their signs are used by the pay checks.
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

	/**
	 * Confirms a completed payment. Ok opens SlideDrawerActivity with CLEAR_TOP and a push
	 * transition, then finishes the current activity.
	 */
	public void displayAlertToChangeActivity() {

		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

		alert.setTitle("PAYMENT STATUS");
		alert.setMessage("PAYMENT DONE");
		alert.setIcon(R.drawable.success);
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Intent intent3 = new Intent(getActivity(),
						SlideDrawerActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent3);
				getActivity().overridePendingTransition(R.anim.push_in,
						R.anim.push_out);
				getActivity().finish();
			}
		});
		alert.show();

	}

	/**
	 * Looks up the member by the saved mobile number and reads subAmount. It is therefore started
	 * only from SubscriptionChargeTask, after that field is set.
	 */
	class GetMemberShipByMobileTask extends
			AsyncTask<String, Void, HttpResponse> {
		HttpResponse response;
		StringBuilder stringBuilder = new StringBuilder();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected HttpResponse doInBackground(String... urls) {
			try {
				HttpClient client = new DefaultHttpClient();
				HttpPost post = new HttpPost(urls[0]);
				post.setHeader("content-type", "application/json");
				HttpParams httpParams = client.getParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
				JSONObject json = new JSONObject();

				// Concatenating with "" turns a null saved value into the text "null" rather than
				// leaving the key out.
				json.put(
						"phone", ""
								+ prefobj.getSavedPrefrenceValue(
										getActivity(), "", KEYS.MOBILE_NO));
				Log.d("JSON", json.toString());
				StringEntity entity = new StringEntity(json.toString(), "UTF-8");
				post.setEntity(entity);
				// If any step throws, response stays null, onPostExecute does nothing, and the
				// screen keeps its current visibility.
				response = client.execute(post);
				// read the reply here, off the UI thread; this closes its stream
				response.setEntity(new BufferedHttpEntity(response.getEntity()));
				// The connection can be shut down here because the reply has already been
				// buffered.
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

		/**
		 * Runs on the UI thread. Lines are joined without separators and parsed as one JSON
		 * object.
		 */
		@Override
		protected void onPostExecute(HttpResponse result) {
			if (result != null) {
				try {
					InputStream in = result.getEntity().getContent();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(in));
					String line = "";

					while ((line = reader.readLine()) != null) {
						stringBuilder.append(line);
					}

					in.close();
					Log.i("response", stringBuilder.toString());
					try {
						JSONObject json = (JSONObject) new JSONTokener(
								stringBuilder.toString()).nextValue();
						// Only a "success" reply updates the screen; any other data value leaves
						// it as it is.
						if (json.getString("data").equals("success")) {
							exp_Date = json.getString("exp_date");
							last_date = json.getString("date_to");
							current_Date = json.getString("now");
							tenDaysBeforeExpDate = json
									.getString("ten_day_before_exp_date");
							member_type = json.getString("member_type");

							// 00.00 means no charge on subscription
							if (subAmount.equals("00.00")) {
								progress.setVisibility(View.INVISIBLE);

								layout.setVisibility(View.INVISIBLE);
							} else {

								// paid user
								if (member_type.equalsIgnoreCase("PAID")) {
									progress.setVisibility(View.INVISIBLE);

									layout.setVisibility(View.INVISIBLE);
									// Paid members get no form, only their last and next payment
									// dates.
									txt_charges
											.setText("LAST PAYMENT DATE: "
													+ last_date
													+ " NEXT PAYMENT DATE "
													+ exp_Date);

								// unpaid user
								} else if (member_type
										.equalsIgnoreCase("UNPAID")) {
									// Unpaid members see the form, prefilled from saved values,
									// with "+" added before the phone number. The fee is printed
									// through Float, so "25.00" appears as "25.0".
									progress.setVisibility(View.INVISIBLE);
									layout.setVisibility(View.VISIBLE);
									Float f = Float.parseFloat(subAmount);
									txt_charges
											.setText("REGISTRATION FEE OF $"
													+ f + " APPLIES YEARLY");
									edt_Name.setText(prefobj
											.getSavedPrefrenceValue(
													getActivity(), "",
													KEYS.FNAME));
									edt_phone.setText("+"
											+ prefobj.getSavedPrefrenceValue(
													getActivity(), "",
													KEYS.MOBILE_NO));
									edt_email.setText(prefobj
											.getSavedPrefrenceValue(
													getActivity(), "",
													KEYS.EMAIL));
									edt_zipcode.setText(prefobj
											.getSavedPrefrenceValue(
													getActivity(), "",
													KEYS.POSTAL_CODE));
									edt_city.setText(prefobj
											.getSavedPrefrenceValue(
													getActivity(), "",
													KEYS.CITY));
									edt_country
											.setText(prefobj
													.getSavedPrefrenceValue(
															getActivity(), "",
															KEYS.COUNTRY));
									btn_Skip.setVisibility(View.INVISIBLE);
								}
								// Hides the progress bar for any member type, including ones that
								// are neither PAID nor UNPAID.
								progress.setVisibility(View.INVISIBLE);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						progress.setVisibility(View.INVISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					progress.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * subAmount is set by SubscriptionChargeTask from the charge reply. It is compared by the
	 * membership task and sent as the amount by PaymentTask.
	 */
	String subAmount;
	String date_to;
	String member_type;

	/**
	 * Posts an empty JSON object, "{}", and reads the charge from the "Subscription Charge" key.
	 */
	class SubscriptionChargeTask extends
			AsyncTask<String, Void, HttpResponse> {
		HttpResponse response;
		StringBuilder stringBuilder = new StringBuilder();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress.setVisibility(View.VISIBLE);
		}

		@Override
		protected HttpResponse doInBackground(String... urls) {
			try {
				HttpClient client = new DefaultHttpClient();
				HttpPost post = new HttpPost(urls[0]);
				post.setHeader("content-type", "application/json");
				HttpParams httpParams = client.getParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
				JSONObject json = new JSONObject();

				Log.d("JSON", json.toString());
				StringEntity entity = new StringEntity(json.toString(), "UTF-8");
				post.setEntity(entity);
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

		@Override
		protected void onPostExecute(HttpResponse result) {
			if (result != null) {
				try {
					InputStream in = result.getEntity().getContent();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(in));
					String line = "";

					while ((line = reader.readLine()) != null) {
						stringBuilder.append(line);
					}

					in.close();
					Log.i("response", stringBuilder.toString());
					try {
						JSONObject json = (JSONObject) new JSONTokener(
								stringBuilder.toString()).nextValue();
						// "00.00" and "0" both hide the form. Any other text shows it. All three
						// branches print the same fee text.
						subAmount = json.getString("Subscription Charge");

						if (subAmount.equals("00.00")) {
							layout.setVisibility(View.INVISIBLE);
							txt_charges.setText("REGISTRATION FEE OF $"
									+ subAmount + " APPLIES YEARLY");
							progress.setVisibility(View.INVISIBLE);
						} else if (subAmount.equals("0")) {
							layout.setVisibility(View.INVISIBLE);
							txt_charges.setText("REGISTRATION FEE OF $"
									+ subAmount + " APPLIES YEARLY");
							progress.setVisibility(View.INVISIBLE);
						} else {
							layout.setVisibility(View.VISIBLE);
							txt_charges.setText("REGISTRATION FEE OF $"
									+ subAmount + " APPLIES YEARLY");
							progress.setVisibility(View.INVISIBLE);
						}

						// The membership lookup starts only after the charge is parsed. A JSON
						// error here means the lookup never runs.
						GetMemberShipByMobileTask newTask = new GetMemberShipByMobileTask();
						newTask.execute(WebServicesUrl.GET_SUB_BY_MOBILE);

					} catch (JSONException e) {
						e.printStackTrace();
						progress.setVisibility(View.INVISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					progress.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * Posts card and billing details and, on approval, chains the membership update.
	 */
	class PaymentTask extends AsyncTask<String, Void, HttpResponse> {
		HttpResponse response;
		StringBuilder stringBuilder = new StringBuilder();
		String UserId;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress.setVisibility(View.VISIBLE);
		}

		@Override
		protected HttpResponse doInBackground(String... urls) {
			try {
				HttpClient client = new DefaultHttpClient();
				HttpPost post = new HttpPost(urls[0]);
				post.setHeader("content-type", "application/json");
				HttpParams httpParams = client.getParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
				JSONObject json = new JSONObject();

				// order_id and cust_id are both the saved driver id.
				json.put("order_id",
						prefobj.getSavedPrefrenceValue(getActivity(), "",
								KEYS.DRIVER_ID));
				json.put("cust_id",
						prefobj.getSavedPrefrenceValue(getActivity(), "",
								KEYS.DRIVER_ID));
				// amount is sent as the charge text exactly as received, for example "25.00".
				json.put("pan", card_no);
				json.put("amount", subAmount);
				json.put("expiry_date", exp_date);
				json.put("crypt1", "7");
				json.put("avs_street_number", streetNo);
				json.put("avs_street_name", streetName);
				json.put("avs_zipcode", zipCode);
				json.put("avs_email", email);
				json.put("avs_hostname", name);
				json.put("avs_browse", "Default Browser");
				json.put("avs_merchprodsku", "2500");
				json.put("avs_shiptocountry", country);
				// With org.json, putting a null value removes the key, so a missing IP address
				// leaves avs_custip out of the request.
				json.put("avs_custip", ipaddress);
				json.put("avs_custphone", phone);
				json.put("cvd_value", cvvNo);
				StringEntity entity = new StringEntity(json.toString(), "UTF-8");
				post.setEntity(entity);
				response = client.execute(post);
				// read the reply here, off the UI thread; this closes its stream
				response.setEntity(new BufferedHttpEntity(response.getEntity()));
				client.getConnectionManager().shutdown();
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
				// dialogs must be shown from the UI thread, and only while the screen is shown
				final Activity activity = getActivity();
				if (activity != null) activity.runOnUiThread(new Runnable() {
					public void run() {
						alert.showAlertDialog(activity, "Internet Connection Error", "Your Internet speed is low please try again latter", false);
					}
				});
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		/**
		 * Success requires receipt.data to equal "success" and ResponseCode to parse below 50. For
		 * example, "027" is 27 and is approved, while "051" shows the receipt Message.
		 */
		@Override
		protected void onPostExecute(HttpResponse result) {
			if (result != null) {
				try {
					InputStream in = result.getEntity().getContent();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(in));
					String line = "";

					while ((line = reader.readLine()) != null) {
						stringBuilder.append(line);
					}

					in.close();
					Log.i("response", stringBuilder.toString());
					try {
						JSONObject json = (JSONObject) new JSONTokener(
								stringBuilder.toString()).nextValue();

						if (json.getJSONObject("receipt").get("data")
								.toString().equalsIgnoreCase("success")) {
							// A non-numeric ResponseCode throws NumberFormatException. That is not
							// a JSONException, so the outer catch takes it and no dialog is shown.
							if (Integer.parseInt((json.getJSONObject("receipt")
									.getString("ResponseCode"))) < 50) {
								// The dialog is shown before the membership update starts.
								// Pressing Ok can finish the activity before that update
								// completes.
								displayAlertToChangeActivity();

								SetMemberShipTask setMemberTask = new SetMemberShipTask();
								setMemberTask
										.execute(WebServicesUrl.SET_MEMBER_SHIP);

							} else {
								alert.showAlertDialog(
										getActivity(),
										"Payment Status",
										"Error : "
												+ json.getJSONObject("receipt")
														.getString("Message"),
										false);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// Any missing receipt key or unparsable body is reported as a server
						// error.
						alert.showAlertDialog(getActivity(), "ERROR!",
								"SERVER ERROR!", false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The progress bar is hidden on every path, including a null result.
			progress.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Marks the saved account as PAID by posting its saved email and password.
	 */
	class SetMemberShipTask extends AsyncTask<String, Void, HttpResponse> {
		HttpResponse response;
		StringBuilder stringBuilder = new StringBuilder();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected HttpResponse doInBackground(String... urls) {
			try {
				HttpClient client = new DefaultHttpClient();
				HttpPost post = new HttpPost(urls[0]);
				post.setHeader("content-type", "application/json");
				HttpParams httpParams = client.getParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
				JSONObject json = new JSONObject();

				json.put("email",
						prefobj.getSavedPrefrenceValue(getActivity(), "",
								KEYS.EMAIL));
				json.put("create_password",
						prefobj.getSavedPrefrenceValue(getActivity(), "",
								KEYS.PASSWORD));
				json.put("member_type", "PAID");
				StringEntity entity = new StringEntity(json.toString(), "UTF-8");
				post.setEntity(entity);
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

		/**
		 * The reply is read and parsed, but no branch here changes the screen.
		 */
		@Override
		protected void onPostExecute(HttpResponse result) {
			if (result != null) {
				try {
					InputStream in = result.getEntity().getContent();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(in));
					String line = "";

					while ((line = reader.readLine()) != null) {
						stringBuilder.append(line);
					}

					in.close();
					Log.i("response", stringBuilder.toString());
					try {
						JSONObject json = (JSONObject) new JSONTokener(
								stringBuilder.toString()).nextValue();
						if (json.getString("data").equalsIgnoreCase("success")) {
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
