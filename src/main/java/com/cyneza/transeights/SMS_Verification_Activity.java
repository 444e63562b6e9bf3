/*
 * Collects the verification code the user received, posts it as JSON to the code-verify web
 * service and reacts to the reply. onClick starts VerifyCodeTask when the code field is non-empty,
 * or opens VerifyPhone_Activity so the number can be changed. The task's background step does the
 * HTTP POST and buffers the body, and onPostExecute parses it on the UI thread. A "Success" reply
 * shows a banner and moves to New_UserActivity after one second; any other reply shows an error
 * and records a failed attempt in SQLite, keyed by the saved mobile number and spanning one hour.
 * The progress bar is shown in onPreExecute and hidden at the end of onPostExecute.
 */
package com.cyneza.transeights;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyneza.connection.AlertDialogManager;
import com.cyneza.sqlite.Contact;
import com.cyneza.sqlite.DatabaseHandler;
import com.cyneza.utils.KEYS;
import com.cyneza.utils.SharedPrefrenceManager;
import com.cyneza.utils.WebServicesUrl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Random;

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

public class SMS_Verification_Activity extends Activity implements
		View.OnClickListener {
	ProgressBar progress;
	Button btn_submit;
	EditText editText;
	CountDownTimer timer;
	TextView textview, txt_plus;
	ImageView imageView;
	RelativeLayout rl_Header;
	Handler handle;
	Random randomNum = new Random();
	/**
	 * Failed attempts for this activity instance: it starts at zero for each new instance and is
	 * written to the database with every wrong code.
	 */
	public int count = 0;
	DatabaseHandler db = new DatabaseHandler(this);
	AlertDialogManager alert = new AlertDialogManager();
	/**
	 * Source of the saved mobile number that is shown in txt_plus and used as the SQLite key.
	 */
	SharedPrefrenceManager prefobj = SharedPrefrenceManager.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms_verification);
		
		//setting action bar and its icon
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("SMS VERIFICATION");
		actionBar.setIcon(R.drawable.ic_launcher);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#360809")));

		handle = new Handler();
		
		//find views by id
		btn_submit = (Button) findViewById(R.id.btn_submitcode);
		editText = (EditText) findViewById(R.id.edt_code);
		txt_plus = (TextView) findViewById(R.id.txt_plus);
		textview = (TextView) findViewById(R.id.textview);
		rl_Header = (RelativeLayout) findViewById(R.id.header);
		// A plus sign is prefixed for display, which is the same form used as the database key
		// after a wrong code.
		txt_plus.setText("+" + prefobj.getSavedPrefrenceValue(this, "", KEYS.MOBILE_NO));
		imageView = (ImageView) findViewById(R.id.image_edit);

		imageView.setOnClickListener(this);

		progress = (ProgressBar) findViewById(R.id.progressBar);

		btn_submit.setOnClickListener(this);
	}

	// task to verify entered code and insert mobile no. user and counting in Sqlite
	class VerifyCodeTask extends AsyncTask<String, Void, HttpResponse> {
		/**
		 * response is set on the worker thread and returned; stringBuilder gathers the body in
		 * onPostExecute.
		 */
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
				// Only the connection timeout is set, at 10 seconds; exceeding it raises
				// ConnectTimeoutException, which shows the low-speed alert.
				HttpConnectionParams.setConnectionTimeout(client.getParams(),
						10000);
				JSONObject object = new JSONObject();
				// The body is {"v_id": trimmed code}; for example, typing " 1234 " sends
				// {"v_id":"1234"}.
				object.put("v_id", editText.getText().toString().trim());
				StringEntity entity = new StringEntity(object.toString(),
						"UTF-8");
				post.setEntity(entity);
				response = client.execute(post);
				// read the reply here, off the UI thread; this closes its stream
				response.setEntity(new BufferedHttpEntity(response.getEntity()));
				// Shutting down the connection manager here works only because the body was
				// already buffered on the line above.
				client.getConnectionManager().shutdown();
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
				// doInBackground runs off the UI thread, so the dialog is posted through
				// runOnUiThread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						alert.showAlertDialog(
								SMS_Verification_Activity.this,
								"Internet Connection Error",
								"Your Internet speed is low please try again latter",
								false);
					}
				});
				// Every failure returns null, which onPostExecute treats as no reply: it skips
				// parsing and only hides the progress bar.
				return null;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return null;

			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return response;

		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			if (result != null) {
				try {
					// The buffered entity lets the body be read here, on the UI thread, after the
					// connection has been shut down.
					InputStream inputstream = result.getEntity().getContent();
					BufferedReader bufferReader = new BufferedReader(
							new InputStreamReader(inputstream));
					String line = null;
					while ((line = bufferReader.readLine()) != null) {
						stringBuilder.append(line);
					}
					inputstream.close();
					Log.i("response", stringBuilder.toString());
					try {
						JSONTokener tokener = new JSONTokener(stringBuilder.toString());
						// nextValue returns whatever JSON value the body starts with; a reply that
						// is not an object fails this cast and reaches the outer catch, which
						// shows no dialog.
						JSONObject finalResult = (JSONObject) tokener.nextValue();
						// Only the exact string Success counts; a missing data key throws
						// JSONException and is reported as a wrong code.
						if (finalResult.getString("data").equals("Success")) {
							rl_Header.setVisibility(View.VISIBLE);
							textview.setText("SMS VERIFICATION SUCCESS.");

							// The one-second delay keeps the success banner visible before
							// New_UserActivity replaces this screen.
							handle.postDelayed(new Runnable() {

								@Override
								public void run() {
									startActivity(new Intent(
											SMS_Verification_Activity.this,
											New_UserActivity.class));
									finish();
								}
							}, 1000);
							
						} else {
							alert.showAlertDialog(
									SMS_Verification_Activity.this, "ERROR!",
									"WRONG VERIFICATION CODE", false);
							// Each wrong code in this session raises count; for example, the third
							// wrong code stores a Contact with count 3.
							count++;
							Log.i("count", count + "");
							Calendar cal1 = Calendar.getInstance();
							long startTime = cal1.getTimeInMillis();

							System.out.println("Time here " + cal1.getTime());
							Log.d("calender", cal1 + "");
							Log.d("start TimeInMillis", String.valueOf(cal1
									.getTimeInMillis()));

							// failed attempt window ends one hour from now
							Calendar cal2 = Calendar.getInstance();
							// Adds one hour to the current time; for example, a start of 10:15
							// gives an end of 11:15, and both are stored as millisecond strings.
							cal2.add(Calendar.HOUR_OF_DAY, 1);
							long EndTime = cal2.getTimeInMillis();
							Log.d("calender", cal2 + "");
							Log.d("End TimeInMillis", String.valueOf(cal2
									.getTimeInMillis()));
							System.out.println("Time here " + cal2.getTime());
							Log.d("Insert: ", "Inserting...");
							db.addContact(new Contact(count, startTime + "",
									EndTime + "","+" + prefobj.getSavedPrefrenceValue(SMS_Verification_Activity.this, "", KEYS.MOBILE_NO)));
							String phn = "+" + prefobj.getSavedPrefrenceValue(SMS_Verification_Activity.this, "", KEYS.MOBILE_NO);
							try {
								// The record is read back by number only for logging; a null
								// result throws NullPointerException, which is logged as an empty
								// database.
								Contact co = db.getContact(phn);
								int db_count = co.get_count();
								String st_time = co.get_start_time();
								String end_time = co.get_end_time();
								String ph_no = co.get_phone_number();

								Log.d("phone_no ", ph_no);
								Log.d("db_count ", db_count + "");
								Log.d("st_time ", st_time);
								Log.d("end_time ", end_time);
							} catch (NullPointerException e1) {
								e1.printStackTrace();
								Log.d("sqlite db is Null", "Null");
							}

						}
					} catch (JSONException e) {
						// An unparseable body is reported to the user the same way as a wrong
						// code, but no attempt is recorded.
						e.printStackTrace();
						alert.showAlertDialog(SMS_Verification_Activity.this,
								"ERROR!", "WRONG VERIFICATION CODE", false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			progress.setVisibility(View.GONE);

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_edit:
			startActivity(new Intent(SMS_Verification_Activity.this,
					VerifyPhone_Activity.class));
			// Finishing here means the edit screen replaces this one instead of stacking on top of
			// it.
			finish();
			break;

		case R.id.btn_submitcode:
			// Only emptiness is checked, so whitespace-only input passes here and is sent trimmed
			// to an empty code.
			if (editText.getText().toString().length() > 0) {
				VerifyCodeTask obj = new VerifyCodeTask();
				obj.execute(WebServicesUrl.CODEVERIFY);
			} else
				alert.showAlertDialog(this, "ERROR!",
						"PLEASE ENTER YOUR VERIFICATION CODE HERE...", false);
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow just finishes, without a custom animation, then falls through to super.
		case android.R.id.home: // handle back / arrow click
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		finish();
	}

}
