/*
 * Receives location updates on a worker thread, saves the latitude and longitude to shared
 * preferences, and posts them as JSON to the location web service along with the saved email and
 * password. updateLocation must store the coordinates before it starts LocationTask, because the
 * task reads them back from preferences rather than from the Location. The task buffers the reply
 * in doInBackground. onPostExecute then reads the reply, prints it and records it in a text file
 * on external storage through generateNoteOnSD.
 */
package com.cyneza.connection;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.cyneza.utils.KEYS;
import com.cyneza.utils.SharedPrefrenceManager;
import com.cyneza.utils.WebServicesUrl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

public class LocationIntentService extends IntentService {

	public static final String LOCATION_UPDATE_INTENT_SERVICE = "LocationIntentService";

	static String regUserId = "";
	public static final String PREFS_NAME = "ZombieHunterPref";

	SharedPrefrenceManager prefobj;

	/**
	 * Android creates services through this no-argument constructor, so the preferences helper is
	 * fetched here.
	 */
	public LocationIntentService() {
		super(LOCATION_UPDATE_INTENT_SERVICE);
		prefobj = SharedPrefrenceManager.getInstance();
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		// The incoming intent must carry a Location under this extra key; updateLocation reads its
		// coordinates directly.
		Location currentLocation = intent
				.getParcelableExtra("com.google.android.location.LOCATION");

		updateLocation(currentLocation);
	}

	// Writes the body to a text file on external storage, prefixed by the file's current first line
	public void generateNoteOnSD(String sFileName, String sBody) {
		try {
			File root = new File(Environment.getExternalStorageDirectory()
					.toString());
			if (!root.exists()) {
				root.mkdirs();
			}
			// The name gets a .txt suffix, e.g. Trans8Location becomes Trans8Location.txt in the
			// storage root.
			File noteFile = new File(root, sFileName + ".txt");
			if (noteFile.exists()) {
				BufferedReader in = new BufferedReader(
						new FileReader(noteFile));
				StringBuffer storedString = new StringBuffer();
				String strLine;

				try {
					if ((strLine = in.readLine()) != null) {
						storedString.append(strLine);
					}

					// FileWriter opened without append overwrites the file, so everything after
					// the old first line is dropped.
					sBody = strLine + " " + sBody;
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			FileWriter writer = new FileWriter(noteFile);
			writer.append(sBody);
			writer.flush();
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private void updateLocation(Location currentLocation) {

		// Double.toString keeps the full value as text, e.g. 12.9716 stays 12.9716, because
		// preferences take the coordinates as strings.
		String userLatitude = Double.toString(currentLocation.getLatitude());
		String userLongitude = Double.toString(currentLocation.getLongitude());

		prefobj.setPrefrenceValue(getApplicationContext(), userLatitude,
				KEYS.LATITUDE);
		prefobj.setPrefrenceValue(getApplicationContext(), userLongitude,
				KEYS.LONGITUDE);

		LocationTask task = new LocationTask();

		task.execute(WebServicesUrl.LOCATION);

	}

	class LocationTask extends AsyncTask<String, Void, HttpResponse> {

		/**
		 * Set only when execute returns; if the request throws first, this stays null and
		 * onPostExecute does nothing.
		 */
		HttpResponse response;
		StringBuilder stringBuilder = new StringBuilder();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected HttpResponse doInBackground(String... url) {
			try {

				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url[0]);
				httpPost.setHeader("content-type", "application/json");
				HttpConnectionParams
						.setConnectionTimeout(httpClient.getParams(), 10000);
				JSONObject json = new JSONObject();

				json.put("email", prefobj.getSavedPrefrenceValue(
						getApplicationContext(), "", KEYS.EMAIL));

				json.put("create_password", prefobj.getSavedPrefrenceValue(
						getApplicationContext(), "", KEYS.PASSWORD));

				json.put("latitude", prefobj.getSavedPrefrenceValue(
						getApplicationContext(), "", KEYS.LATITUDE));

				json.put("longitude", prefobj.getSavedPrefrenceValue(
						getApplicationContext(), "", KEYS.LONGITUDE));

				// The logged copy is parsed from the JSON text, so removing the password does not
				// change the body that is sent.
				JSONObject logged = new JSONObject(json.toString());
				logged.remove("create_password");
				Log.d("Location JSON", logged.toString());

				StringEntity se = new StringEntity(json.toString(), "UTF-8");
				httpPost.setEntity(se);

				response = httpClient.execute(httpPost);
				// read the reply here, off the UI thread; this closes its stream
				response.setEntity(new BufferedHttpEntity(response.getEntity()));
				// Shutting the client down here works only because the entity was already
				// buffered; onPostExecute reads from that in-memory copy.
				httpClient.getConnectionManager().shutdown();

				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(HttpResponse response) {

			try {
				if (response != null) {

					InputStream inputStream = response.getEntity().getContent();
					BufferedReader bufferedReader = new BufferedReader(
							new InputStreamReader(inputStream));
					String stringReadLine = null;

					// Lines are joined with no separator, so a multi-line reply becomes one line
					// in the printout and in the note.
					while ((stringReadLine = bufferedReader.readLine()) != null) {
						stringBuilder.append(stringReadLine);
					}
					inputStream.close();
					System.out.println("Location Responce: "
							+ stringBuilder.toString());
					generateNoteOnSD("Trans8Location",
							"Location Responce: " + stringBuilder.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
