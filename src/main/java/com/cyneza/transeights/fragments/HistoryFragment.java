/*
 * Loads the driver's trip history from a web service and shows it in a list. onCreateView sets up
 * a progress dialog and starts HistoryTask, which posts the saved driver id as JSON, reads the
 * whole reply into a string on the worker thread and returns null on any exception. onPostExecute
 * dismisses the dialog and parses the reply as a JSON array of trips into HistoryListBean items.
 * It then sets a new HistoryAdapter over arraylist, the list shared by the fragment and its task.
 */
package com.cyneza.transeights.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cyneza.adapter.HistoryAdapter;
import com.cyneza.connection.AlertDialogManager;
import com.cyneza.transeights.R;
import com.cyneza.utils.HistoryListBean;
import com.cyneza.utils.KEYS;
import com.cyneza.utils.SharedPrefrenceManager;
import com.cyneza.utils.WebServicesUrl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HistoryFragment extends Fragment {

	HistoryAdapter mHistoryAdapter;
	ProgressDialog progressbar;
	ListView listView;

	AlertDialogManager alert=new AlertDialogManager();
	SharedPrefrenceManager prefobj;
	/**
	 * Created once in the constructor and reused by every task; it is cleared just before a parsed
	 * reply's trips are added.
	 */
	ArrayList<HistoryListBean> arraylist;

	public HistoryFragment() {
		prefobj=SharedPrefrenceManager.getInstance();
		arraylist=new ArrayList<HistoryListBean>();
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(
				R.layout.fragment_contact_book, container, false);

		// Needs the Activity as its context, so it is made here rather than in the constructor.
		progressbar=new ProgressDialog(getActivity());
		progressbar.setMessage("Loading Please Wait...");

		// Started before listView is assigned; this works because onPostExecute, which uses
		// listView, runs on the UI thread only after onCreateView has returned.
		HistoryTask hTask=new HistoryTask();
		hTask.execute(WebServicesUrl.DRIVER_HISTORY);
		listView = (ListView) rootView.findViewById(R.id.contact_list);

		return rootView;
	}




	class HistoryTask extends AsyncTask<String, Void, String> {
		HttpResponse response;

		StringBuilder stringBuilder = new StringBuilder();

		protected void onPreExecute() {
			super.onPreExecute();
			progressbar.show();
		}

		@Override
		protected String doInBackground(String... url) {
			// Stays null on every exception path, which is how failure reaches onPostExecute.
			String res = null;

			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost request = new HttpPost(url[0]);
				request.setHeader("content-type", "application/json");
				HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 10000);
				




				JSONObject object = new JSONObject();

				Log.d("JSON", object.toString());
				// The id comes from the saved preferences under KEYS.DRIVER_ID.
				object.put("id",prefobj.getSavedPrefrenceValue(getActivity(), "", KEYS.DRIVER_ID));

				StringEntity se = new StringEntity(object.toString(),
						"UTF-8");
				request.setEntity(se);

				response = httpclient.execute(request);
				// read the whole reply first; this closes its stream even if reading fails
				response.setEntity(new BufferedHttpEntity(response.getEntity()));
				httpclient.getConnectionManager().shutdown();

				// After buffering, the content is read from memory, so it is still available
				// although the connection manager was shut down.
				final InputStream inputStream = response
						.getEntity().getContent();

				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(inputStream));
				String line;

				// readLine drops line breaks, so the reply is joined into one string before
				// parsing.
				while ((line = bufferedReader.readLine()) != null) {
					stringBuilder.append(line);
				}
				inputStream.close();


			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
				// dialogs must be shown from the UI thread, and only while the screen is shown
				final Activity activity = getActivity();
				if (activity != null) activity.runOnUiThread(new Runnable() {
					public void run() {
						alert.showAlertDialog(activity, "Internet Connection Error", "Your Internet speed is low please try again latter", false);
					}
				});
				// Returning null skips parsing; onPostExecute still dismisses the progress dialog
				// and sets an adapter over the current list.
				return res;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				return res;
			} catch (IOException e) {
				e.printStackTrace();
				return res;
			} catch (Exception e) {
				e.printStackTrace();
				return res;
			}
			// Reached only when no exception occurred, so an empty reply yields "" rather than
			// null.
			res = stringBuilder.toString();
			return res;

		}

		protected void onPostExecute(String httpResponse) {

			// Done before the activity check so the progress dialog is dismissed on every path.
			if(progressbar.isShowing()){
				progressbar.dismiss();
			}
			// The user may have left this screen before the reply came.
			if (getActivity() == null) {
				return;
			}
			if(httpResponse!=null){

				try {
					
					Log.i("history response", ""+ stringBuilder.toString());
					// Parses the text collected in stringBuilder, the same text that was returned;
					// the reply must be a JSON array, otherwise the cast throws and the outer
					// catch shows "Server Error!".
					JSONArray jArray = (JSONArray) new JSONTokener(stringBuilder.toString()).nextValue();
					arraylist.clear();      
					// Each element needs pre_price, address_from and address_to; one missing any
					// of them is skipped with a dialog while the rest are still added, so three
					// trips with the second lacking "address_to" give a list of two.
					for (int i = 0; i < jArray.length(); i++) {
						try {
							JSONObject object = jArray.getJSONObject(i);
							String price=object.getString("pre_price");
							String address_from=object.getString("address_from");
							String address_to=object.getString("address_to");

							// The bean takes from, to, then price, which differs from the order
							// the fields are read above.
							arraylist.add( new HistoryListBean(address_from,address_to,price));

						} catch (JSONException e) {
							e.printStackTrace();
							alert.showAlertDialog(getActivity(), "Error!", "Server Error!", false);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					alert.showAlertDialog(getActivity(), "Error!", "Server Error!", false);
				}
			}
			// Runs even when the reply was null or failed to parse, so the list then shows
			// whatever arraylist holds, which is empty on the first load.
			mHistoryAdapter = new HistoryAdapter(getActivity(), arraylist);
			listView.setAdapter(mHistoryAdapter);

		}

	}

}
