/*
 * Asks for an email address and requests a password reset from a web service. Tapping reset checks
 * that the field is not empty and runs ResetPassTask, which posts {"email": ...} as JSON in the
 * background and buffers the reply. Back on the UI thread the task reads the reply's "data" field:
 * "Success" swaps the form for a confirmation message and a back button, and any other text is
 * shown upper-cased in an error dialog.
 */
package com.cyneza.transeights;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyneza.connection.AlertDialogManager;
import com.cyneza.utils.WebServicesUrl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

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

public class ForgotPassword_Activity extends Activity implements OnClickListener {

	EditText edt_email;
	TextView txtLabel, text, text_change;
	ImageView btn_resetPass, btn_backTrans;
	ProgressBar progress;

	/**
	 * Written in onClick before the task starts; doInBackground puts it in the request body and
	 * onPostExecute repeats it in the confirmation text.
	 */
	String email;
	AlertDialogManager alert = new AlertDialogManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_forgot_password);

		// Action Bar
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("RESET PASSWORD");
		actionBar.setIcon(R.drawable.ic_launcher);

		// progress
		progress = (ProgressBar) findViewById(R.id.progressBar);

		// TextView
		txtLabel = (TextView) findViewById(R.id.txtLabel);
		text = (TextView) findViewById(R.id.text);
		text_change = (TextView) findViewById(R.id.text_change);

		// EditText
		edt_email = (EditText) findViewById(R.id.edt_email);

		// ImageView
		btn_resetPass = (ImageView) findViewById(R.id.btn_resetPass);
		btn_backTrans = (ImageView) findViewById(R.id.btn_backTrans);
		btn_resetPass.setOnClickListener(this);
		btn_backTrans.setOnClickListener(this);

		// setVisibility()
		txtLabel.setVisibility(View.VISIBLE);
		text.setVisibility(View.VISIBLE);
		edt_email.setVisibility(View.VISIBLE);
		// All four start visible; onPostExecute hides them on a successful reply.
		btn_resetPass.setVisibility(View.VISIBLE);
	}

	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btn_resetPass:
			email = edt_email.getText().toString().trim();

			if (email.length() <= 0) {
				alert.showAlertDialog(ForgotPassword_Activity.this, "ERROR!",
						"PLEASE ENTER EMAIL ADDRESS", false);
			} else {
				ResetPassTask rTask = new ResetPassTask();
				rTask.execute(WebServicesUrl.FORGOT_PASSWORD);

			}

			break;

		case R.id.btn_backTrans:
			// Returns to the login screen and finishes this one so it does not stay on the back
			// stack.
			startActivity(new Intent(ForgotPassword_Activity.this,
					Login_Activity.class));
			overridePendingTransition(R.anim.push_in, R.anim.push_out);
			finish();

		default:
			break;

		}

	}

	/**
	 * response stays null when execute throws, so onPostExecute then skips parsing and only hides
	 * the progress bar.
	 */
	class ResetPassTask extends AsyncTask<String, Void, HttpResponse> {
		HttpResponse response;
		/**
		 * An AsyncTask instance runs only once, so this builder starts empty for each reset
		 * request.
		 */
		StringBuilder stringBuilder = new StringBuilder();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress.setVisibility(View.VISIBLE);
		}

		protected HttpResponse doInBackground(String... urls) {
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(urls[0]);
				httpPost.setHeader("content-type", "application/json");

				// 10000 ms limits only connection setup; this setting puts no limit on a server
				// that connects but answers slowly.
				HttpConnectionParams.setConnectionTimeout(
						httpClient.getParams(), 10000); // Timeout Limit

				JSONObject json = new JSONObject();

				json.put("email", email);

				Log.d("JSON", json.toString());
				StringEntity se = new StringEntity(json.toString(), "UTF-8");

				httpPost.setEntity(se);
				response = httpClient.execute(httpPost);
				// read the reply here, off the UI thread; this closes its stream
				response.setEntity(new BufferedHttpEntity(response.getEntity()));
				// Shutting down is possible here because the body was already copied into memory
				// on the previous line.
				httpClient.getConnectionManager().shutdown();

			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
				// Dialogs must be shown on the UI thread, and doInBackground runs off it.
				runOnUiThread(new Runnable() {

					public void run() {

						alert.showAlertDialog(ForgotPassword_Activity.this,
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

			return response;
		}

		@Override
		protected void onPostExecute(HttpResponse result) {

			if (result != null) {
				try {

					InputStream inputStream = result.getEntity().getContent();
					BufferedReader bufferedReader = new BufferedReader(
							new InputStreamReader(inputStream));
					String line = null;
					// readLine drops line breaks, which JSON treats as whitespace between tokens,
					// so the joined text parses the same.
					while ((line = bufferedReader.readLine()) != null) {
						stringBuilder.append(line);
					}
					inputStream.close();

					Log.i("response", stringBuilder.toString());

					try {
						// A top-level array or plain text makes this cast throw, caught by the
						// outer catch; a missing "data" key throws JSONException, caught by the
						// inner one.
						JSONObject obj = (JSONObject) new JSONTokener(
								stringBuilder.toString()).nextValue();

						String data = obj.getString("data");
						// Case-sensitive match: "success" or "SUCCESS" takes the error branch.
						if (data.equals("Success")) {
							txtLabel.setVisibility(View.INVISIBLE);
							text.setVisibility(View.INVISIBLE);
							edt_email.setVisibility(View.INVISIBLE);
							btn_resetPass.setVisibility(View.INVISIBLE);
							text_change.setVisibility(View.VISIBLE);
							btn_backTrans.setVisibility(View.VISIBLE);

							// show message
							text_change
									.setText("AN EMAIL WAS SEND TO "
											+ email
											+ ". PLEASE CHECK YOUR INBOX AND FOLLOW THE STEPS PROVIDED.");
							text_change.setTextColor(getResources().getColor(R.color.text_color));
						} else {

							alert.showAlertDialog(ForgotPassword_Activity.this,
									"ERROR!",
									obj.getString("data").toUpperCase(), false);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			// Runs for every outcome, null result and parse errors included, so the progress bar
			// always stops.
			progress.setVisibility(View.GONE);

		}
	}
}
