/*
 * Shows a driver's profile. On creation and on every resume, the fragment starts a ProfileTask.
 * The task posts the saved driver id as JSON to the profile web service on a background thread.
 * Back on the UI thread, it parses the reply, uppercases each field, keeps the values in this
 * fragment's fields and fills the text views. Flag fields arrive as "1" or "0" and are shown as
 * YES or NO. The driver and taxi picture URLs are saved to preferences and read back to load both
 * images. The update button passes the stored fields to UpdateProfile_Activity as intent extras.
 */
package com.cyneza.transeights.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.ImageLoadingListener;
import com.cyneza.connection.AlertDialogManager;
import com.cyneza.layout.RoundedImageView;
import com.cyneza.transeights.R;
import com.cyneza.transeights.UpdateProfile_Activity;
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

/**
 * Lint's DefaultLocale check is suppressed because every toUpperCase call below uses the device's
 * default locale.
 */
@SuppressLint("DefaultLocale")
public class ProfileFragment extends Fragment {

	/**
	 * Shared image loader singleton, fetched again in onCreateView and onResume; onPostExecute
	 * initialises it before each displayImage call.
	 */
	ImageLoader imageLoader;
	RoundedImageView imageView, imageTaxi;
	ProgressBar progressBarDriver, progressBarTaxi, progressBar;
	/**
	 * Built with a stub image, R.drawable.man, which both RoundedImageViews show while their
	 * picture loads.
	 */
	private DisplayImageOptions options;

	TextView text_username, text_mobile, text_email, text_address, text_City,
			text_country, text_state, txt_zip_code,
			txt_vehicle, txt_licence_plate_no, txt_driving_licence_no ,txt_texi_licence , txt_pets_allowed , txt_wheel_chair , txt_passenger ;
	public static final String PREFS_NAME = "GCMPreference";

	ImageView iv_updateprofile;

	public SharedPreferences mPrefs;

	/**
	 * Profile values are written only by a successful ProfileTask and read by update(). Before the
	 * first success they are "" here, while imageUri, state, country and imageUriTaxi are null.
	 */
	String fname = "", phone = "", city = "", zipCode = "", vehicle = "",
			licence_plate_no = "", driving_licence_no = "";

	String lname = "", email = "", address = "", gender = "";

	String imageUri, state, country, imageUriTaxi , texi_licence = "" , pets_allowed = "" , wheel_chair = "" , passenger = "";
	
	/**
	 * Assigned in the constructor, so background work in ProfileTask can use it before any view
	 * exists.
	 */
	SharedPrefrenceManager prefobj ;
	
	 AlertDialogManager alert = new AlertDialogManager();

	public ProfileFragment() {
		prefobj = SharedPrefrenceManager.getInstance();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the Fragment framework adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.profile_new, container,false);

		mPrefs = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		imageView = (RoundedImageView) rootView.findViewById(R.id.imageDriver);
		imageTaxi = (RoundedImageView) rootView.findViewById(R.id.imageTaxi);
		text_username = (TextView) rootView.findViewById(R.id.text_username);
		text_mobile = (TextView) rootView.findViewById(R.id.text_mobile);
		text_email = (TextView) rootView.findViewById(R.id.text_email);
		text_address = (TextView) rootView.findViewById(R.id.text_address);
		text_City = (TextView) rootView.findViewById(R.id.text_City);
		txt_zip_code = (TextView) rootView.findViewById(R.id.txt_zip_code);
		txt_vehicle = (TextView) rootView.findViewById(R.id.txt_vehicle);
		txt_licence_plate_no = (TextView) rootView.findViewById(R.id.txt_licence_plate_no);
		txt_driving_licence_no = (TextView) rootView.findViewById(R.id.txt_driving_licence_no);
		txt_texi_licence = (TextView) rootView.findViewById(R.id.txt_texi_licence);
		txt_pets_allowed = (TextView) rootView.findViewById(R.id.txt_pets_allowed);
		txt_wheel_chair = (TextView) rootView.findViewById(R.id.txt_wheel_chair);
		txt_passenger = (TextView) rootView.findViewById(R.id.txt_passenger);
		text_state = (TextView) rootView.findViewById(R.id.text_state);
		text_country = (TextView) rootView.findViewById(R.id.text_country);

		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
		progressBarTaxi = (ProgressBar) rootView.findViewById(R.id.progressBarTaxi);
		progressBarDriver = (ProgressBar) rootView.findViewById(R.id.progressBarDriver);

		iv_updateprofile = (ImageView) rootView.findViewById(R.id.img_updateprofile);

		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.man).build();
		imageLoader = ImageLoader.getInstance();

		// The request starts before the click listener is set, so update() may run before any
		// reply and pass the initial empty values.
		ProfileTask profileTask = new ProfileTask();
		profileTask.execute(WebServicesUrl.PROFILE);

		iv_updateprofile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				update();
			}

		});
		
		return  rootView;
	}

	/**
	 * Copies the most recently parsed fields into extras and opens the edit screen. Every value is
	 * the uppercased server string, so a first name sent as "john" arrives as "JOHN".
	 */
	private void update() {

		Intent intent = new Intent(getActivity(), UpdateProfile_Activity.class);

		intent.putExtra("KEY_FNAME", fname);

		intent.putExtra("KEY_LNAME", lname);

		intent.putExtra("KEY_PHONE", phone);

		intent.putExtra("KEY_EMAIL", email);

		intent.putExtra("KEY_ADDRESS", address);

		intent.putExtra("KEY_CITY", city);	

		intent.putExtra("KEY_GENDER", gender);	

		intent.putExtra("IMAGE_URI", imageUri);
		
		intent.putExtra("STATE", state);
		
		intent.putExtra("COUNTRY", country);

		intent.putExtra("IMAGE_URI_Taxi", imageUriTaxi);

		intent.putExtra("POSTAL_CODE", zipCode);

		intent.putExtra("VEHICLE_TYPE", vehicle);

		intent.putExtra("LICENCE_PLATE_NO", licence_plate_no);

		intent.putExtra("DRIVING_LICENCE_NO", driving_licence_no);
		
		intent.putExtra("TAXI_LICENCE", texi_licence);
		
		intent.putExtra("PETS_ALLOWED", pets_allowed);
		
		intent.putExtra("WHEEL_CHAIR", wheel_chair);
		
		intent.putExtra("PASSENGER", passenger);
		
		startActivity(intent);
		
		// Must follow startActivity directly, because the transition only applies to the activity
		// just started.
		getActivity().overridePendingTransition(R.anim.push_in, R.anim.push_out);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.man).build();
		imageLoader = ImageLoader.getInstance();
		
		ProfileTask profileTask = new ProfileTask();
		profileTask.execute(WebServicesUrl.PROFILE);
	}
	
	 /**
	  * Takes the service URL as its only parameter and hands the raw HttpResponse to
	  * onPostExecute. A null response means the request failed.
	  */
	 class ProfileTask extends AsyncTask<String, Void, HttpResponse>{
		
		HttpResponse response ;
		
		String UserId ;
		
		/**
		 * Each ProfileTask instance is executed once, so this builder starts empty for every
		 * request.
		 */
		StringBuilder stringBuilder = new StringBuilder();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Stays visible until the last line of onPostExecute, which hides it whatever the
			// outcome.
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected HttpResponse doInBackground(String... urls) {
			HttpResponse response = null;
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(urls[0]);
				httpPost.setHeader("content-type", "application/json");
				// Only connecting is bounded, to 10000 ms (10 seconds). Reading the reply has no
				// limit set here.
				HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);
				JSONObject jsonObject = new JSONObject();
				// The body is {"id": <saved driver id>}, read from preferences with "" as the
				// default when no id is stored.
				jsonObject.put("id", prefobj.getSavedPrefrenceValue(getActivity(), "", KEYS.DRIVER_ID));
				Log.d("JSON", jsonObject.toString());
				StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
				httpPost.setEntity(entity);
				response = httpClient.execute(httpPost);
				// read the reply here, off the UI thread; this closes its stream
				response.setEntity(new BufferedHttpEntity(response.getEntity()));
				// Called after the entity is buffered, so the body is already in memory when the
				// connection manager releases the connection.
				httpClient.getConnectionManager().shutdown();
				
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
			
			// Still null after any caught exception, which makes onPostExecute skip parsing and
			// just hide the progress bar.
			return response;
		}
		
		@Override
		protected void onPostExecute(HttpResponse response) {
		
			if (response != null) {
				try {
					InputStream inputStream = response.getEntity().getContent();
					BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
					String line = "";
					// readLine drops the line breaks, so a body sent over several lines is joined
					// into one string before parsing.
					while ((line = bufferedReader.readLine()) != null)
						stringBuilder.append(line);
					inputStream.close();
					Log.i("response", stringBuilder.toString());
	
					try {
						// A body whose top level is not an object fails this cast with a
						// ClassCastException. The outer catch takes it with the same alert as a
						// JSONException, unless the screen was left.
						JSONObject jsonObject = (JSONObject)new JSONTokener(stringBuilder.toString()).nextValue();
						
						// Any other "data" value leaves the fields and views unchanged; only the
						// progress bar is hidden.
						if (jsonObject.getString("data").equals("success")) {

							// getString throws JSONException for a missing key. Fields assigned
							// before that key keep their new values, but none of the setText calls
							// below run.
							fname = jsonObject.getString("firstname").toUpperCase();
							lname = jsonObject.getString("lastname").toUpperCase();
							phone = jsonObject.getString("phone").toUpperCase();
							email = jsonObject.getString("email").toUpperCase();
							address = jsonObject.getString("address").toUpperCase();
							city = jsonObject.getString("city").toUpperCase();
							zipCode = jsonObject.getString("postal_code").toUpperCase();
							country = jsonObject.getString("Country").toUpperCase();
							state = jsonObject.getString("state").toUpperCase();
							driving_licence_no = jsonObject.getString("Driving_License_Number").toUpperCase();
							texi_licence = jsonObject.getString("taxi_license").toUpperCase();
							vehicle = jsonObject.getString("chose_vehicle").toUpperCase();
							pets_allowed = jsonObject.getString("pets_allowed").toUpperCase();
							wheel_chair = jsonObject.getString("wheel_chair_assessible").toUpperCase();
							passenger = jsonObject.getString("passangers_allowed").toUpperCase();
							licence_plate_no = jsonObject.getString("license_plate_number").toUpperCase();
							gender = jsonObject.getString("gender").toUpperCase();

							text_username.setText(fname + " " + lname);
							text_mobile.setText(phone);
							text_email.setText(email);
							text_address.setText(address);
							text_City.setText(city);
							txt_zip_code.setText(zipCode);
							txt_vehicle.setText(vehicle);
							txt_licence_plate_no.setText(licence_plate_no);
							txt_driving_licence_no.setText(driving_licence_no);
							txt_passenger.setText(passenger);
							text_country.setText(country);
							text_state.setText(state);
							
							// Uppercasing leaves digits unchanged, so "1" and "0" still match. Any
							// other value leaves the view's previous text in place.
							if(texi_licence.equals("1"))
							{
								txt_texi_licence.setText("YES");
							}
							else if(texi_licence.equals("0"))
							{
								txt_texi_licence.setText("NO");
							}
							
							if(pets_allowed.equals("1"))
							{
								txt_pets_allowed.setText("YES");
							}
							else if(pets_allowed.equals("0"))
							{
								txt_pets_allowed.setText("NO");
							}
							
							if(wheel_chair.equals("1"))
							{
								txt_wheel_chair.setText("YES");
							}
							else if(wheel_chair.equals("0"))
							{
								txt_wheel_chair.setText("NO");
							}
							imageUri = jsonObject.getString("driver_pic");
							imageUriTaxi = jsonObject.getString("taxi_pic");
							
							// The URLs are saved and then read back for displayImage, so the
							// loaded picture is always the one just stored.
							prefobj.setPrefrenceValue(getActivity(), imageUri, KEYS.DRIVER_URL);
							prefobj.setPrefrenceValue(getActivity(), imageUriTaxi ,KEYS.TAXI_URL);
							
							if (imageView != null) {
								if (imageUri != null) {
									

									Log.d("ImageLoader", "Activated");
									
									 imageLoader.init(ImageLoaderConfiguration
											.createDefault(getActivity()));
									 imageLoader.displayImage(prefobj.getSavedPrefrenceValue(getActivity(), "", KEYS.DRIVER_URL),imageView, options,
											 new ImageLoadingListener() {
												
												@Override
												public void onLoadingStarted() {
													// Runs at the start of each load and empties the
													// loader's whole memory cache, dropping the cached
													// driver and taxi bitmaps alike.
													imageLoader.clearMemoryCache();
													
													// The driver spinner is shown here and hidden on
													// failure or completion, so it tracks this one image
													// only.
													progressBarDriver.setVisibility(View.VISIBLE);
												}
												@Override
												public void onLoadingFailed() {
													progressBarDriver.setVisibility(View.INVISIBLE);
												}
												
												@Override
												public void onLoadingComplete() {
													progressBarDriver.setVisibility(View.INVISIBLE);
												}
											});
									 
								} else {
									imageView.setImageResource(R.drawable.man);
								} 
							}
							if (imageTaxi != null) {
								if (imageUriTaxi != null) {
									

									
									Log.d("ImageViewLoader", "TaxiActivared");
									
									 // Same sequence as for the driver picture, but with the taxi
									 // URL key, the taxi spinner and R.drawable.index as the
									 // fallback.
									 imageLoader.init(ImageLoaderConfiguration
											.createDefault(getActivity()));
									 imageLoader.displayImage(prefobj.getSavedPrefrenceValue(getActivity(), "", KEYS.TAXI_URL), imageTaxi, options,
											 new ImageLoadingListener() {
												
												@Override
												public void onLoadingStarted() {
													imageLoader.clearMemoryCache();
													
													progressBarTaxi.setVisibility(View.VISIBLE);
												}
												@Override
												public void onLoadingFailed() {
													progressBarTaxi.setVisibility(View.INVISIBLE);
												}
												
												@Override
												public void onLoadingComplete() {
													progressBarTaxi.setVisibility(View.INVISIBLE);
												}
											});
								} else {
									imageTaxi.setImageResource(R.drawable.index);
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// Shown for malformed JSON and for any missing key in the success branch.
						alert.showAlertDialog(getActivity(), "Error!", "Server Error!", false);
					}

				}  catch (Exception e) 
				{
					e.printStackTrace();
					// Catches read errors and the ClassCastException noted above. The alert is
					// skipped when the fragment is no longer attached.
					if (getActivity() != null) alert.showAlertDialog(getActivity(), "Error!", "Server Error!", false);
				}

			}
			// Runs for a null response, for non-success replies and after either catch, so the
			// main spinner never stays on.
			progressBar.setVisibility(View.INVISIBLE);
		}
	}
}
