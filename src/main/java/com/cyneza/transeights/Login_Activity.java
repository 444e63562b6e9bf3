/*
 * Lets a driver sign in with email and password and, when the server reports a session elsewhere,
 * request that session be ended. A login click checks both fields are non-empty, then LoginTask
 * POSTs them with the GCM token stored by GCMIntentService; on "success" it opens
 * SlideDrawerActivity, closes this screen and saves the profile and session values. Any reply
 * other than success or wrong credentials calls dialog(), which reveals the newText link, and
 * clicking it runs LoginVerifyTask with the email and password from the last login click. Both
 * tasks show the shared progress bar before the request and hide it after the reply.
 */
package com.cyneza.transeights;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyneza.connection.AlertDialogManager;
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

public class Login_Activity extends Activity implements View.OnClickListener {
	/**
	 * Same preference file name as GCMIntentService, so the "RegId" token saved there can be read
	 * here.
	 */
	public static final String PREFS_NAME = "GCMPreference";

	ImageView btn_login;
	EditText edt_user_email;
	EditText edt_password;
	TextView txt_Forget_pass;
	TextView newText;
	ImageView img_fb_logo;
	ImageView img_twitter_logo;
	ImageView img_google_plus_logo;
	ImageView img_linkedin_logo;
	private SharedPreferences mPrefs;
	/**
	 * Set by the login click and reused by both tasks; LoginVerifyTask sends empty strings if it
	 * runs before any login click.
	 */
	String emailId = "";
	String password = "";
	String userId="";
	String phone="";
	String session = "";
	String fname="";
	String lname="";
	ProgressBar progress;
	SharedPrefrenceManager prefobj = SharedPrefrenceManager.getInstance();
	AlertDialogManager alert = new AlertDialogManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_screen);
		getActionBar().hide();
		// This file holds "RegId" from registration and the "validated" flag set after a
		// successful login.
		mPrefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		progress=(ProgressBar)findViewById(R.id.progressBar);
		txt_Forget_pass = (TextView)findViewById(R.id.txt_forget_pass);
		newText = (TextView)findViewById(R.id.newText);
		
		img_fb_logo = (ImageView)findViewById(R.id.img_fb_logo);
		img_twitter_logo = (ImageView)findViewById(R.id.img_twitter_logo);
		img_google_plus_logo = (ImageView)findViewById(R.id.img_google_plus_logo);
		img_linkedin_logo = (ImageView)findViewById(R.id.img_linkedin_logo);
		
		txt_Forget_pass.setOnClickListener(this);
		newText.setOnClickListener(this);
		
		btn_login = (ImageView)findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		
		edt_user_email = (EditText)findViewById(R.id.edt_user_email);
		edt_password = (EditText)findViewById(R.id.edt_password);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_login:
			try{
				// Both values are trimmed, so input of only spaces counts as empty and is rejected
				// below.
				emailId =edt_user_email.getText().toString().trim();
				password =edt_password.getText().toString().trim();
			if(emailId.length()<= 0){
				alert.showAlertDialog(Login_Activity.this, "LOGIN ERROR!", "PLEASE ENTER YOUR EMAIL ADDRESS", false);
			}else if(password.length()<= 0){
				alert.showAlertDialog(Login_Activity.this, "LOGIN ERROR!", "PLEASE ENTER PASSWORD", false);
			}else{
				LoginTask rTask = new LoginTask();
				// Only the URL is passed; the task reads emailId and password from the fields just
				// set.
				rTask.execute(new String[] {WebServicesUrl.LOGIN});
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			alert.showAlertDialog(Login_Activity.this, "LOGIN ERROR!", "WRONG CREDENTIALS", false);
		}
			break;
		case R.id.txt_forget_pass:
			startActivity(new Intent(this,ForgotPassword_Activity.class));
			overridePendingTransition(R.anim.push_in, R.anim.push_out);
			break;
			
			
		// newText works as the log-out-elsewhere link once dialog() has shown it.
		case R.id.newText:
			LoginVerifyTask r_Task = new LoginVerifyTask();
			r_Task.execute(new String[] {WebServicesUrl.SESSION});
			break;

		default:
			break;
		}
		
	}

	/**
	 * An AsyncTask instance runs only once, so each login click creates a new task with a fresh
	 * stringBuilder.
	 */
	class LoginTask extends AsyncTask<String, Void, HttpResponse> {
		HttpResponse response;
		StringBuilder stringBuilder = new StringBuilder();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress.setVisibility(View.VISIBLE);
		}

		@Override
		protected HttpResponse doInBackground(String... urls) {
			HttpResponse response = null;
			try {
				HttpClient client = new DefaultHttpClient();
				HttpPost post = new HttpPost(urls[0]);
				post.setHeader("content-type", "application/json");
				// Only the connection timeout is set here, 10 * 1000 = 10000 ms.
				HttpConnectionParams.setConnectionTimeout(client.getParams(),
						10 * 1000); // Timeout Limit
				JSONObject holder = new JSONObject();
				holder.put("email", emailId);
				holder.put("create_password", password);
				// The login is sent with user type DRIVER; "gcm" falls back to an empty string if
				// registration has not stored a token yet.
				holder.put("user_type", "DRIVER");
				holder.put("gcm", mPrefs.getString("RegId", ""));
				StringEntity se = new StringEntity(holder.toString(), "UTF-8");
				// sets the post request as the resulting string
				post.setEntity(se);

				response = client.execute(post);
				// read the reply here, off the UI thread; this closes its stream
				response.setEntity(new BufferedHttpEntity(response.getEntity()));
				client.getConnectionManager().shutdown();
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						alert.showAlertDialog(Login_Activity.this, "Internet Connection Error",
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

		/**
		 * Runs on the UI thread; reads the buffered body line by line, dropping line breaks, and
		 * parses it as one JSON object. A body that is not an object fails the cast and, like a
		 * JSONException, shows "SERVER ERROR!".
		 */
		@Override
		protected void onPostExecute(HttpResponse response) {

			if (response != null) {
				try {

					InputStream in = response.getEntity().getContent();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(in));
					String line = "";
					while ((line = reader.readLine()) != null) {
						stringBuilder.append(line);
					}
					in.close();

					try {

						JSONObject json = (JSONObject) new JSONTokener(stringBuilder.toString())
								.nextValue();

						// On "success" all five profile values must be present; one missing key
						// throws before anything is saved or any screen is opened.
						if(json.getString("data").equalsIgnoreCase("success")){
						   userId=json.getString("id");
						   fname=json.getString("firstname");
						   lname=json.getString("lastname");
						   phone=json.getString("phone");
						   session =json.getString("session");
						   // The flags start SlideDrawerActivity in a fresh task, clearing this
						   // one; the values below are still saved after finish(), since finish()
						   // does not stop this method.
						   startActivity(new Intent(Login_Activity.this, SlideDrawerActivity.class)
							  .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
							  .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
							  .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
						  Login_Activity.this.finish();
						  overridePendingTransition(R.anim.push_in, R.anim.push_out);
						  prefobj.setPrefrenceValue(Login_Activity.this, fname,  KEYS.FNAME);
						  prefobj.setPrefrenceValue(Login_Activity.this, lname,  KEYS.LNAME);
						  prefobj.setPrefrenceValue(Login_Activity.this, userId,  KEYS.DRIVER_ID);
						  prefobj.setPrefrenceValue(Login_Activity.this, emailId,  KEYS.EMAIL);
						  prefobj.setPrefrenceValue(Login_Activity.this, session, KEYS.SESSION);
						  prefobj.setPrefrenceValue(Login_Activity.this, password,  KEYS.PASSWORD);
						  prefobj.setPrefrenceValue(Login_Activity.this, phone, KEYS.MOBILE_NO);
						  SharedPreferences.Editor editor = mPrefs.edit();
						  // Marks the user as logged in within the same preference file that holds
						  // the GCM token.
						  editor.putBoolean("validated", true);
						  editor.commit();
						}
						else if(json.getString("data").equalsIgnoreCase("Wrong credentials")){
							alert.showAlertDialog(Login_Activity.this, "LOGIN FAILED...",
									"USERNAME/PASSWORD IS INCORRECT",
									false);
						}else{
							// Any other value is treated as a session already open on another
							// device.
							dialog();
						}
					}
					catch (JSONException e) {
						e.printStackTrace();
						alert.showAlertDialog(Login_Activity.this, "LOGIN ERROR!", "SERVER ERROR!", false);
					}
				} catch (Exception e) {
					e.printStackTrace();
					alert.showAlertDialog(Login_Activity.this, "LOGIN ERROR!", "SERVER ERROR!", false);
				}
			}
			progress.setVisibility(View.GONE);
		}
	}
	/**
	 * Sends only email and password to the session endpoint; unlike LoginTask it sends no user
	 * type or GCM token.
	 */
	class LoginVerifyTask extends AsyncTask<String, Void, HttpResponse> {

		HttpResponse response;
		StringBuilder stringBuilder = new StringBuilder();


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress.setVisibility(View.VISIBLE);
		}

		@SuppressWarnings("deprecation")
		@Override
		protected HttpResponse doInBackground(String... urls) {
			HttpResponse response = null;
			try {

				HttpClient client = new DefaultHttpClient();

				HttpPost post = new HttpPost(urls[0]);

				// add json content to POST request
				post.setHeader("content-type", "application/json");

				// timeout limit
				HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000); // Timeout Limit
				JSONObject holder = new JSONObject();
				holder.put("email", emailId);
				holder.put("create_password", password);
				StringEntity se = new StringEntity(holder.toString(), "UTF-8");
				// sets the post request as the resulting string
				post.setEntity(se);

				response = client.execute(post);
				// read the reply here, off the UI thread; this closes its stream
				response.setEntity(new BufferedHttpEntity(response.getEntity()));
				client.getConnectionManager().shutdown();

			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						alert.showAlertDialog(Login_Activity.this, "Internet Connection Error",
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
		protected void onPostExecute(HttpResponse response) {

			if (response != null) {
				try {

					InputStream in = response.getEntity().getContent();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(in));
					String line = "";
					while ((line = reader.readLine()) != null) {
						stringBuilder.append(line);
					}
					in.close();
					Log.i("response", stringBuilder.toString());
					try{
						JSONObject obj = (JSONObject) new JSONTokener(stringBuilder.toString())
								.nextValue();
						// Only "success" changes the screen; any other reply or failure is logged
						// and leaves newText as it was.
						if(obj.getString("data").equalsIgnoreCase("success")){
							newText.setText("AN EMAIL WAS SENT TO "+emailId+". PLEASE CHECK YOUR INBOX AND FOLLOW THE STEPS PROVIDED.");
						}

					}catch(JSONException e){
						e.printStackTrace();

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			progress.setVisibility(View.GONE);
		}
	}


	/**
	 * Only the OK button of this dialog makes newText visible and turns it into the logout link.
	 */
	public void dialog() {
		new AlertDialog.Builder(this)
		.setIcon(R.drawable.fail).setTitle("Login failed...")
		.setMessage("User already Logged in")
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				newText.setVisibility(View.VISIBLE);
				newText.setText("CLICK HERE TO LOGOUT FROM ANOTHER DEVICE AND LOGIN HERE");
			}
		}).show();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// finish() after super.onBackPressed() so the custom exit animation below plays as the
		// screen closes.
		finish();
		overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
	}
}
