/*
 * Lets a driver send a free-text comment to a web service and reports the outcome in a dialog.
 * onCreateView builds the form and wires the submit image; a click with non-blank text starts
 * CommentTask, which posts the driver id read from shared preferences together with the trimmed
 * text as JSON. The reply is buffered on the worker thread and parsed on the UI thread. There a
 * "data" value of "Success" clears the field, and every other outcome shows an error dialog.
 */
package com.cyneza.transeights.fragments;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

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

public class Comment_Fragment extends Fragment{

	/**
	 * Kept as a field so the same enlarged hint can be set again after a successful send clears
	 * the text.
	 */
	SpannableString span;
	EditText edtComment;
	ImageView imssubmit;


	SharedPrefrenceManager prefobj;
	AlertDialogManager alert;

	/**
	 * Both helpers are set up here, before any view exists, so the click handler and the task can
	 * use them later.
	 */
	public Comment_Fragment() {
		prefobj=SharedPrefrenceManager.getInstance();
		alert=new AlertDialogManager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.comment_layout, container,
				false); 

		edtComment = (EditText) rootView.findViewById(R.id.edtComment);
		String strHint="COMMENTS/SUGGESTIONS";
		span = new SpannableString(strHint);
		// Scales the hint to 1.5 times the field's text size over its whole length;
		// EXCLUSIVE_EXCLUSIVE means text inserted at either end would not take on the span.
		span.setSpan(new RelativeSizeSpan(1.5f), 0, strHint.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		edtComment.setHint(span);

		imssubmit = (ImageView) rootView.findViewById(R.id.imssubmit);

		imssubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimming first means a comment made only of spaces or line breaks counts as
				// empty, so no request is made for it.
				if(edtComment.getText().toString().trim().length()<=0){
					alert.showAlertDialog(getActivity(), "ERROR!", "PLEASE ENTER COMMENTS/SUGGESTIONS", false);
				}else{

				// A new task is created per click, since an AsyncTask instance can be executed
				// only once.
				CommentTask cTask=new CommentTask();
				cTask.execute(WebServicesUrl.COMMENT);
				}
			}
		});




		return rootView;
	}


	/**
	 * Sends the comment off the UI thread. The result is null whenever any exception occurred, and
	 * onPostExecute then shows the failure dialog.
	 */
	class CommentTask extends AsyncTask<String, Void, HttpResponse> {
		/**
		 * Stays null if the request throws before execute returns, and that null is what makes
		 * onPostExecute show the failure dialog.
		 */
		HttpResponse response;
		StringBuilder stringBuilder = new StringBuilder();

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected HttpResponse doInBackground(String... url) {

			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost request = new HttpPost(url[0]);
				request.setHeader("content-type", "application/json");
				// Only the connect phase is limited, to 10000 ms (ten seconds); no timeout for
				// reading the reply is set here.
				HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 10000);
				JSONObject object = new JSONObject();
				// The id comes from the saved preferences under KEYS.DRIVER_ID, and the comment
				// text is read from the field on this background thread.
				object.put("id", prefobj.getSavedPrefrenceValue(getActivity(), "", KEYS.DRIVER_ID));
				
				object.put("comment",edtComment.getText().toString().trim());

				Log.d("JSON", object.toString());

				// Encoding the body as UTF-8 keeps non-ASCII characters in the comment intact on
				// the wire.
				StringEntity se = new StringEntity(object.toString(),"UTF-8");
				request.setEntity(se);

				response = httpclient.execute(request);
				// read the reply here, off the UI thread; this closes its stream
				response.setEntity(new BufferedHttpEntity(response.getEntity()));
				// The client is shut down only after the body is buffered, so the reply is already
				// in memory when onPostExecute reads it.
				httpclient.getConnectionManager().shutdown();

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

		protected void onPostExecute(HttpResponse httpResponse) {


			if (httpResponse != null) {

				try {

					final InputStream inputStream = httpResponse.getEntity().getContent();

					BufferedReader bufferedReader = new BufferedReader(
							new InputStreamReader(inputStream));
					String line;

					// readLine drops line breaks, so a reply split over several lines is joined
					// before parsing, e.g. {"data": and "Success"} become one object.
					while ((line = bufferedReader.readLine()) != null) {
						stringBuilder.append(line);
					}
					inputStream.close();
					Log.i("response", stringBuilder.toString());



         try {

        	    // Expects a JSON object with a "data" field. A reply that is not an object falls
        	    // to the outer catch, which shows the failure dialog too.
        	    JSONObject j =(JSONObject) new JSONTokener(stringBuilder.toString()).nextValue();
                String status = j.getString("data");
				// The comparison is exact and case-sensitive, so "success" or " Success" counts as
				// a failure.
				if(status.equals("Success")){
					edtComment.setText("");
					edtComment.setHint(span);
					alert.showAlertDialog(getActivity(), "SUCCESS", "SUCCESS", true);

				}
				else{
					
					alert.showAlertDialog(getActivity(), "ERROR!", "NOT SUCCESS", false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A reply object that has no "data" field ends up here.
				alert.showAlertDialog(getActivity(), "ERROR!", "NOT SUCCESS", false);
			}
			}catch (Exception e) {
				e.printStackTrace();
				if (getActivity() != null) alert.showAlertDialog(getActivity(), "ERROR!", "NOT SUCCESS", false);
			}

		} else if (getActivity() != null) {
			alert.showAlertDialog(getActivity(), "ERROR!", "NOT SUCCESS", false);
		}
		}

	}
}
