/*
 * Sends one HTTP POST of a JSON body on a background thread, reads the whole reply as text and
 * parses it. The subclass gets the parsed object, or null on any failure, in onPostExecute on the
 * UI thread. The body is fixed when the task is built; the URL is given to execute.
 */
package com.cyneza.connection;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Posts a JSON body to the server, as the screens do, and hands the reply object to
 * onPostExecute: null when the server could not be reached or the reply is not an object.
 */
public abstract class JsonPostTask extends AsyncTask<String, Void, JSONObject> {

	private final JSONObject body;

	public JsonPostTask(JSONObject body) {
		this.body = body;
	}

	@Override
	protected JSONObject doInBackground(String... urls) {
		try {
			HttpClient client = new DefaultHttpClient();
			// Only the first URL passed to execute is used.
			HttpPost post = new HttpPost(urls[0]);
			post.setHeader("content-type", "application/json");
			// This ten-second limit covers opening the connection only.
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
			post.setEntity(new StringEntity(body.toString(), "UTF-8"));
			HttpResponse response = client.execute(post);

			InputStream in = response.getEntity().getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			StringBuilder stringBuilder = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				stringBuilder.append(line);
			}
			in.close();
			Log.i("response", stringBuilder.toString());
			// A reply that parses to an array or a bare value fails the cast. Like an empty or
			// malformed body, it ends in the catch below.
			return (JSONObject) new JSONTokener(stringBuilder.toString()).nextValue();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected abstract void onPostExecute(JSONObject json);
}
