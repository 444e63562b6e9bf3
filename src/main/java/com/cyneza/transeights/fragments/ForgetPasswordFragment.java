/*
 * Asks a web service to start a password reset for an entered email address. A click on the reset
 * image stores the trimmed address in the email field and, when it is not blank, starts
 * ResetPassTask, which shows the progress bar, posts it as JSON and buffers the reply on a worker
 * thread. On the UI thread a "data" value of "Success" hides the form and shows a confirmation
 * naming the address. Any other "data" value is shown upper-cased in an error dialog, and the
 * progress bar is hidden at the end of every run.
 */
package com.cyneza.transeights.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyneza.connection.AlertDialogManager;
import com.cyneza.transeights.R;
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

public class ForgetPasswordFragment extends Fragment implements View.OnClickListener {

	EditText edt_email;
	ProgressBar progress;
	ImageView btn_backTrans;
	ImageView btn_resetPass;
	TextView text, text_change, txtLabel;
	/**
	 * Set by onClick just before the task starts, then read by doInBackground for the request and
	 * by onPostExecute for the confirmation text; it holds the address from the latest click.
	 */
	String email;

	AlertDialogManager alert=new AlertDialogManager();
	public ForgetPasswordFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_forgot_password, container, false);

		progress=(ProgressBar) rootView.findViewById(R.id.progressBar);
		txtLabel=(TextView) rootView.findViewById(R.id.txtLabel);
		text=(TextView) rootView.findViewById(R.id.text);
		text_change=(TextView) rootView.findViewById(R.id.text_change);
		edt_email=(EditText) rootView.findViewById(R.id.edt_email);

		btn_resetPass=(ImageView) rootView.findViewById(R.id.btn_resetPass);
		btn_backTrans=(ImageView) rootView.findViewById(R.id.btn_backTrans);
		// The switch in onClick reacts only to the reset image's id.
		btn_resetPass.setOnClickListener(this);

		// The form starts visible; a successful reset later hides these same four views.
		txtLabel.setVisibility(View.VISIBLE);
		text.setVisibility(View.VISIBLE);
		edt_email.setVisibility(View.VISIBLE);
		btn_resetPass.setVisibility(View.VISIBLE);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_resetPass:
			email=edt_email.getText().toString().trim();
			// Only blank input is rejected here; the address format is not checked before sending.
			if(email.length()<=0){
				alert.showAlertDialog(getActivity(), "ERROR!", "PLEASE ENTER EMAIL ADDRESS", false);
			}else{

				// A fresh task each time, since an AsyncTask instance runs only once.
				ResetPassTask rTask=new ResetPassTask();
				rTask.execute(WebServicesUrl.FORGOT_PASSWORD);
			}


			break;

		default:
			break;
		}
	}
	class ResetPassTask extends AsyncTask<String, Void, HttpResponse> {
		HttpResponse response;

		StringBuilder stringBuilder = new StringBuilder();

		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the UI thread, so the progress bar can be shown directly before
			// the request starts.
			progress.setVisibility(View.VISIBLE);
		};

		@Override
		protected HttpResponse doInBackground(String... url) {

			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost request = new HttpPost(url[0]);
				request.setHeader("content-type", "application/json");
				// Connecting may take at most 10000 ms; going over throws ConnectTimeoutException,
				// which gets its own dialog below.
				HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 10000);
				JSONObject object = new JSONObject();
				object.put("email", email);

				Log.d("JSON", object.toString());

				StringEntity se = new StringEntity(object.toString(),
						"UTF-8");
				request.setEntity(se);

				response = httpclient.execute(request);
				// read the reply here, off the UI thread; this closes its stream
				response.setEntity(new BufferedHttpEntity(response.getEntity()));
				// Shutting the client down is done after buffering, so the reply stays readable in
				// onPostExecute.
				httpclient.getConnectionManager().shutdown();

			} catch (ConnectTimeoutException e) {
				// The task still returns the field, which is null here, so onPostExecute only
				// hides the progress bar.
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
			// Null when execute threw, which makes onPostExecute skip parsing entirely.
			return response;

		}

		protected void onPostExecute(HttpResponse httpResponse) {


			if (httpResponse != null) {

				try {

					final InputStream inputStream = httpResponse
							.getEntity().getContent();

					BufferedReader bufferedReader = new BufferedReader(
							new InputStreamReader(inputStream));
					String line;

					while ((line = bufferedReader.readLine()) != null) {
						stringBuilder.append(line);
					}
					inputStream.close();

					Log.i("response", stringBuilder.toString());
					try {

						// The cast needs the reply to be a JSON object; an array or bare string
						// throws ClassCastException, caught by the outer catch.
						JSONObject j =(JSONObject) new JSONTokener(stringBuilder.toString()).nextValue();
						String status = j.getString("data");
						// The match is exact and case-sensitive.
						if(status.equals("Success")){
							txtLabel.setVisibility(View.INVISIBLE);
							text.setVisibility(View.INVISIBLE);
							edt_email.setVisibility(View.INVISIBLE);
							btn_resetPass.setVisibility(View.INVISIBLE);
							text_change.setVisibility(View.VISIBLE);
							text_change.setText("AN EMAIL WAS SEND TO "+email+". PLEASE CHECK YOUR INBOX AND FOLLOW THE STEPS PROVIDED.");
							text_change.setTextColor(getResources().getColor(R.color.text_color));

						}else{
							// The server's own "data" text becomes the message, upper-cased, e.g.
							// "invalid email" is shown as "INVALID EMAIL".
							alert.showAlertDialog(getActivity(), "ERROR!", status.toUpperCase(), false);
						}

					} catch (JSONException e) {
						// A reply without a "data" field ends here, and only the stack trace is
						// printed.
						e.printStackTrace();

					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			// Outside every branch, so the bar is hidden after success, an error or a null
			// response alike.
			progress.setVisibility(View.GONE);
		}

	}

}
