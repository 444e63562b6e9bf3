/*
 * A fragment with two buttons, each of which posts the saved email and mobile number to a change
 * endpoint and reports the result in a dialog. MobileTask and EmailTask have the same three steps:
 * onPreExecute shows the shared progress bar, doInBackground builds JSON from saved preferences
 * and buffers the reply, and onPostExecute reads the "data" field and shows a success or "NOT
 * SUCCESS" dialog. They differ only in URL and key names: "email"/"old_mobile_no" against
 * "old_email"/"mobile_no". Both tasks use one progress bar, so if both run, the first to finish
 * hides it.
 */
package com.cyneza.transeights.fragments;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.cyneza.connection.AlertDialogManager;
import com.cyneza.transeights.R;
import com.cyneza.utils.KEYS;
import com.cyneza.utils.SharedPrefrenceManager;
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

public class ChangeEmailMobile extends Fragment implements View.OnClickListener {
	Button button_email, button_mobile;
	ProgressBar progress;

	/**
	 * Supplies the saved email and mobile number that both tasks send.
	 */
	SharedPrefrenceManager prefobj;
	AlertDialogManager alert;

	public ChangeEmailMobile() {
		prefobj = SharedPrefrenceManager.getInstance();
		alert = new AlertDialogManager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.change_email_fragment,
				container, false);

		progress = (ProgressBar) rootView.findViewById(R.id.progressBar);

		button_mobile = (Button) rootView.findViewById(R.id.button_mobile);
		button_email = (Button) rootView.findViewById(R.id.button_email);

		button_mobile.setOnClickListener(this);
		button_email.setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.button_mobile:

			// A new task per tap, since an AsyncTask instance runs only once.
			MobileTask mTask = new MobileTask();
			mTask.execute(WebServicesUrl.CHANGE_PHONE);

			break;
		case R.id.button_email:

			EmailTask eTask = new EmailTask();
			eTask.execute(WebServicesUrl.CHANGE_EMAIL);

			break;

		default:
			break;
		}

	}

	class MobileTask extends AsyncTask<String, Void, HttpResponse> {
		HttpResponse response;
		StringBuilder stringBuilder = new StringBuilder();

		protected void onPreExecute() {

			super.onPreExecute();
			progress.setVisibility(View.VISIBLE);

		}

		@Override
		protected HttpResponse doInBackground(String... urls) {

			try {

				HttpClient client = new DefaultHttpClient();
				HttpPost request = new HttpPost(urls[0]);
				request.setHeader("content-type", "application/json");
				HttpConnectionParams.setConnectionTimeout(client.getParams(),
						10000);
				JSONObject dataToSend = new JSONObject();
				// Both values are read from saved preferences on the worker thread, using the
				// fragment's activity as context.
				dataToSend.put(
						"email",
						prefobj.getSavedPrefrenceValue(getActivity(), "",
								KEYS.EMAIL));
				// The stored number is sent as the old one, together with the current email.
				dataToSend.put(
						"old_mobile_no",
						prefobj.getSavedPrefrenceValue(getActivity(), "",
								KEYS.MOBILE_NO));
				Log.d("JSON change Mobile", dataToSend.toString());
				StringEntity postingString = new StringEntity(
						dataToSend.toString(), "UTF-8");
				request.setEntity(postingString);
				this.response = client.execute(request);
				// read the reply here, off the UI thread; this closes its stream
				this.response.setEntity(new BufferedHttpEntity(this.response.getEntity()));
				// Released only after buffering, so onPostExecute can still read the body.
				client.getConnectionManager().shutdown();

			}

			catch (ConnectTimeoutException e) {

				e.printStackTrace();

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Returns null after any exception. onPostExecute then shows the failure dialog.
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

					while ((line = reader.readLine()) != null) {
						stringBuilder.append(line);
					}
					in.close();

					Log.i("response change Mobile", stringBuilder.toString());

					try {
						String response_data = stringBuilder.toString();
						// A reply that is not a JSON object throws ClassCastException here. The
						// outer catch shows the failure dialog for it.
						JSONObject json = (JSONObject) new JSONTokener(
								response_data).nextValue();

						// Success is "data" equal to "Success" ignoring case; any other value, or
						// a missing key (JSONException), gives "NOT SUCCESS".
						if (json.getString("data")
								.equalsIgnoreCase("Success")) {

							progress.setVisibility(View.INVISIBLE);

							alert.showAlertDialog(getActivity(),
									"SUCCESS",
									"AN EMAIL WAS SEND TO YOUR EMAIL ADDRESS. PLEASE CHECK YOUR INBOX AND FOLLOW THE STEPS PROVIDED.",
									true);

						}

						else {
							progress.setVisibility(View.INVISIBLE);
							alert.showAlertDialog(getActivity(), "ERROR!",
									"NOT SUCCESS", false);
						}
					} catch (JSONException e) {

						e.printStackTrace();
						progress.setVisibility(View.INVISIBLE);
						alert.showAlertDialog(getActivity(), "ERROR!",
								"NOT SUCCESS", false);

					}
				} catch (Exception e1) {
					e1.printStackTrace();
					// The fragment may be detached by the time the task ends, and then no dialog
					// is shown.
					if (getActivity() != null) alert.showAlertDialog(getActivity(), "ERROR!",
							"NOT SUCCESS", false);
				}
			} else if (getActivity() != null) {
				alert.showAlertDialog(getActivity(), "ERROR!", "NOT SUCCESS", false);
			}
			// Hides the bar on every path, including a null response.
			progress.setVisibility(View.INVISIBLE);

		}

	}

	/**
	 * Same flow as MobileTask; only the URL and the JSON key names differ.
	 */
	class EmailTask extends AsyncTask<String, Void, HttpResponse> {
		HttpResponse response;
		StringBuilder stringBuilder = new StringBuilder();

		protected void onPreExecute() {

			super.onPreExecute();
			progress.setVisibility(View.VISIBLE);

		}

		@Override
		protected HttpResponse doInBackground(String... urls) {

			try {

				HttpClient client = new DefaultHttpClient();
				HttpPost request = new HttpPost(urls[0]);
				request.setHeader("content-type", "application/json");
				HttpConnectionParams.setConnectionTimeout(client.getParams(),
						10000);
				JSONObject dataToSend = new JSONObject();
				// Here the email is the old value and the number is sent as the current one, the
				// reverse of MobileTask.
				dataToSend.put(
						"old_email",
						prefobj.getSavedPrefrenceValue(getActivity(), "",
								KEYS.EMAIL));
				dataToSend.put(
						"mobile_no",
						prefobj.getSavedPrefrenceValue(getActivity(), "",
								KEYS.MOBILE_NO));

				Log.d("JSON change Email", dataToSend.toString());
				StringEntity postingString = new StringEntity(
						dataToSend.toString(), "UTF-8");
				request.setEntity(postingString);
				this.response = client.execute(request);
				// read the reply here, off the UI thread; this closes its stream
				this.response.setEntity(new BufferedHttpEntity(this.response.getEntity()));
				client.getConnectionManager().shutdown();

			}

			catch (ConnectTimeoutException e) {

				e.printStackTrace();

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

					while ((line = reader.readLine()) != null) {
						stringBuilder.append(line);
					}
					in.close();

					Log.i("response change Email", stringBuilder.toString());

					try {
						String response_data = stringBuilder.toString();
						// A reply that is not a JSON object throws ClassCastException here. The
						// outer catch shows the failure dialog for it.
						JSONObject json = (JSONObject) new JSONTokener(
								response_data).nextValue();

						// Same outcomes as in MobileTask: "Success" ignoring case shows the
						// success dialog, and anything else shows "NOT SUCCESS".
						if (json.getString("data")
								.equalsIgnoreCase("Success")) {

							progress.setVisibility(View.INVISIBLE);

							alert.showAlertDialog(getActivity(),
									"SUCCESS",
									"AN EMAIL WAS SEND TO YOUR EMAIL ADDRESS. PLEASE CHECK YOUR INBOX AND FOLLOW THE STEPS PROVIDED.",
									true);

						}

						else {
							progress.setVisibility(View.INVISIBLE);
							alert.showAlertDialog(getActivity(), "ERROR!",
									"NOT SUCCESS", false);
						}
					} catch (JSONException e) {

						e.printStackTrace();
						progress.setVisibility(View.INVISIBLE);
						alert.showAlertDialog(getActivity(), "ERROR!",
								"NOT SUCCESS", false);

					}
				} catch (Exception e1) {
					e1.printStackTrace();
					// Skips the dialog when the fragment is no longer attached to an activity.
					if (getActivity() != null) alert.showAlertDialog(getActivity(), "ERROR!",
							"NOT SUCCESS", false);
				}
			} else if (getActivity() != null) {
				alert.showAlertDialog(getActivity(), "ERROR!", "NOT SUCCESS", false);
			}
			// Final hide, reached on every path.
			progress.setVisibility(View.INVISIBLE);

		}

	}
}
