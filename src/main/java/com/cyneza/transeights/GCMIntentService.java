/*
 * Receives push messages through the GCM library, turns their JSON payload into system
 * notifications, and reports registration and error events. Registration saves the device token
 * under "RegId" in the "GCMPreference" preferences, which the login screen sends to the server.
 * For trip assignment messages, readAndParseJSON copies the payload into instance fields and then
 * calls sendNotification, which reads those same fields to build the extras for
 * NotificationActivity, so the fields must be set before the notification is posted. Completion
 * messages go to sendDoneNotification, which posts a text-only notification that opens no screen.
 */
package com.cyneza.transeights;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gcm.GCMBaseIntentService;
import com.cyneza.connection.ConnectionDetector;
import com.cyneza.utils.KEYS;
import com.cyneza.utils.SharedPrefrenceManager;

import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {

	static final String INTENT_FILTER_ACCEPT = "com.cyneza.transeights.ACCEPT";
	static final String INTENT_FILTER_DECLINE = "com.cyneza.transeights.DECLINE";


	/**
	 * Preference helper that assignment messages use to store the trip and order IDs under
	 * KEYS.TID and KEYS.ORDER_ID.
	 */
	SharedPrefrenceManager prefobj = SharedPrefrenceManager.getInstance();
	private static final String TAG = "GCMIntentService";
	/**
	 * Every notification is posted under this one ID, so a new notification replaces the previous
	 * one instead of stacking.
	 */
	public static final int NOTIFICATION_ID = 0;
	public static final String PREFS_NAME = "GCMPreference";
	NotificationCompat.Builder builder;
	SharedPreferences pref;
	int ToastTime = 2000;
	private NotificationManager mNotificationManager;

	/**
	 * Filled by readAndParseJSON and read afterwards by sendNotification; an assignment message
	 * overwrites all of them, while a completion message overwrites only msg.
	 */
	String msg;
	String id;
	String tid;
	String s_latitude;
	String s_longitude;
	String d_latitude;
	String d_longitude;
	String message;
	String order_id;
	String add_from;
	String add_to;
	ConnectionDetector connectionDetector;
	String source_LL;
	String dest_LL;


	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	/**
	 * Saves the token with commit(), which writes synchronously, under "RegId" in the same
	 * preference file Login_Activity reads when it builds its login request.
	 */
	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(TAG, "Device registered: regId = " + registrationId);
		System.out.println(">>>>>>>>>>>>>GCM Registered>>>>>>>>>>>>");
		System.out.println("GCM KEY:: " + registrationId);
		CommonUtilities.displayMessage(context, "Registered GCM");
		pref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("RegId", registrationId);
		editor.commit();
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "Device unregistered");
		CommonUtilities.displayMessage(context, "Device unregistered");
	}

	/**
	 * The intent is expected to carry extras; the payload arrives as a JSON string in the
	 * "message" extra, and readAndParseJSON does the rest.
	 */
	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.d("onMessage", "Received message");
		Log.d("GCM ON MESSAGE", intent.toString());
		Bundle message = intent.getExtras();
		Log.d("message  ", " " + message.toString());
		String msg = message.getString("message");
		System.out.println(">>>>>>>>>>>>>GCM Messege>>>>>>>>>>>>>>>>>" + msg);
		readAndParseJSON(msg, context);
	}

	/**
	 * Expects a JSON object with a nested "data" object whose "noti" field, compared without case,
	 * picks the branch; the two "assignment_done" kinds behave identically, as do the two
	 * "assign_driver" kinds, and any other value is ignored. A missing key, a malformed JSON
	 * string or a coordinate pair without a comma throws, is caught below and only printed, so no
	 * notification is posted.
	 */
	public void readAndParseJSON(String msg, Context context) {

		try {
			JSONObject jsonObject = new JSONObject(msg);
			JSONObject data = jsonObject.getJSONObject("data");
			String noti = data.getString("noti");
			if (noti.equalsIgnoreCase("DRIVER_assignment_done")) {
				this.msg = data.getString("message");

				Log.i("noti. message", this.msg);
				// An empty message text suppresses the notification, though this.msg has already
				// been overwritten.
				if(!this.msg.equals("")){
					sendDoneNotification(this.msg, context);
				}
			}else if (noti.equalsIgnoreCase("USER_assignment_done")) {
				this.msg = data.getString("message");

				Log.i("noti. message", this.msg);
				if(!this.msg.equals("")){
					sendDoneNotification(this.msg, context);
				}
			}else if (noti.equalsIgnoreCase("DRIVER_assign_driver")) {
				this.msg = data.getString("message");
				this.id = data.getString("id");
				tid = data.getString("tid");
				source_LL =data.getString("source_ll");
				// "source_ll" holds a "latitude,longitude" pair, e.g. "12.97,77.59" gives
				// s_latitude "12.97" and s_longitude "77.59"; without a comma, source[1] throws
				// and the whole message is dropped.
				String[] source = source_LL.split(",");
				s_latitude=source[0];
				s_longitude=source[1];
				dest_LL =data.getString("dest_ll");
				String[] dest = dest_LL.split(",");
				d_latitude=dest[0];
				d_longitude=dest[1];
				add_to = data.getString("address_to");
				add_from =data.getString("address_from");
				order_id =data.getString("order_id");
				// Builds the notification body, e.g. message "New trip", from "Stop A", to "Stop
				// B" gives "New trip,\nFrom: Stop A,\nTo: Stop B".
				message = this.msg+",\nFrom: "+add_from+",\nTo: "+add_to;
				// The trip and order IDs are saved before the notification is shown, so they
				// persist even if the user never opens it.
				prefobj.setPrefrenceValue(context, tid,  KEYS.TID);
				prefobj.setPrefrenceValue(context, order_id,  KEYS.ORDER_ID);

				Log.i("noti. message", this.msg);
				Log.i("id message", this.id);
				Log.i("tid message", this.tid);
				Log.i("source_Latitude", this.s_latitude);
				Log.i("source_Longitude", this.s_longitude);
				Log.i("destination_Latitude", this.d_latitude);
				Log.i("destination_Longitude", this.d_longitude);
				Log.i("address from", this.add_from);
				Log.i("address to", this.add_to);
				// The check is on the raw message text, not on the composed body, which always
				// contains at least the From/To labels.
				if(!this.msg.equals("")){
					sendNotification(message, context);
				}
			}else if (noti.equalsIgnoreCase("USER_assign_driver")) {
				// Same steps as the driver branch above.
				this.msg = data.getString("message");
				this.id = data.getString("id");
				tid = data.getString("tid");
				source_LL =data.getString("source_ll");
				String[] source = source_LL.split(",");
				s_latitude=source[0];
				s_longitude=source[1];
				dest_LL =data.getString("dest_ll");
				String[] dest = dest_LL.split(",");
				d_latitude=dest[0];
				d_longitude=dest[1];
				add_to = data.getString("address_to");
				add_from =data.getString("address_from");
				order_id =data.getString("order_id");
				message = this.msg+",\nFrom: "+add_from+",\nTo: "+add_to;
				prefobj.setPrefrenceValue(context, tid,  KEYS.TID);
				prefobj.setPrefrenceValue(context, order_id,  KEYS.ORDER_ID);

				Log.i("noti. message", this.msg);
				Log.i("id message", this.id);
				Log.i("tid message", this.tid);
				Log.i("source_Latitude", this.s_latitude);
				Log.i("source_Longitude", this.s_longitude);
				Log.i("destination_Latitude", this.d_latitude);
				Log.i("destination_Longitude", this.d_longitude);
				Log.i("address from", this.add_from);
				Log.i("address to", this.add_to);
				if(!this.msg.equals("")){
					sendNotification(message, context);
				}


			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i(TAG, "Received deleted messages notification");
	}

	@Override
	public void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
		if ("ACCOUNT_MISSING".equalsIgnoreCase(errorId)) {
			Toast.makeText(
					context,
					"Push Messages are not available because of ACCOUNT_MISSING ",
					ToastTime).show();

		}
		// Shown for every error, including ACCOUNT_MISSING after its toast.
		CommonUtilities.displayMessage(context,getString(R.string.gcm_error, errorId));
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.i(TAG, "Received recoverable error: " + errorId);
		CommonUtilities.displayMessage(context,getString(R.string.gcm_recoverable_error, errorId));
		// The base class's return value is passed through unchanged, so its retry decision stands.
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Counter shown as the notification number by both senders; it is an instance field, so it
	 * starts at zero for each new service instance.
	 */
	private int count = 0;

	// Put the message into a notification and post it.
	private void sendNotification(final String msg, final Context context) {
		// The extras below carry the trip fields from readAndParseJSON plus the composed text,
		// which NotificationActivity shows from "MESSAGE" and forwards as a whole.
		Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		mNotificationManager = (NotificationManager)
				this.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent accept_intent = new Intent(this, NotificationActivity.class);
		accept_intent.putExtra("TAG_ACCEPT", "ACCEPT");
		accept_intent.putExtra("ID", this.id);
		accept_intent.putExtra("TID", this.tid);
		accept_intent.putExtra("MESSAGE",msg);
		accept_intent.putExtra("SOURCE_LATITUDE",this.s_latitude);
		accept_intent.putExtra("SOURCE_LONGITUDE",this.s_longitude);
		accept_intent.putExtra("DEST_LATITUDE",this.d_latitude);
		accept_intent.putExtra("DEST_LONGITUDE",this.d_longitude);
		accept_intent.putExtra("ORDER_ID",this.order_id);
		// With this action and request code 0, every assignment maps to one shared PendingIntent,
		// and FLAG_UPDATE_CURRENT replaces its extras with the newest trip's.
		accept_intent.setAction("Accept Result");

		//get the PendingIntent object
		PendingIntent piAcceptIntent = PendingIntent.getActivity(this, 0, accept_intent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(this)
						.setSmallIcon(R.drawable.ic_launcher)
						.setContentTitle("Trans8 Notification")
						.setSound(alarmSound)
						.setAutoCancel(true)
						.setNumber(++count)
						.setContentText("New Notification From Trans8")
						.setStyle(new NotificationCompat.BigTextStyle()
								.bigText(msg))
						.setContentIntent(piAcceptIntent);

		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}
	/**
	 * Posts the same styled notification but with no content intent, so it only shows the text; it
	 * shares NOTIFICATION_ID and the counter with sendNotification, so it replaces a pending
	 * assignment notification.
	 */
	private void sendDoneNotification(final String msg, final Context context) {
		Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		mNotificationManager = (NotificationManager)
				this.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(this)
						.setSmallIcon(R.drawable.ic_launcher)
						.setContentTitle("Trans8 Notification")
						.setSound(alarmSound)
						.setAutoCancel(true)
						.setNumber(++count)
						.setContentText("New Notification From Trans8")
						.setStyle(new NotificationCompat.BigTextStyle()
								.bigText(msg));

		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}
}
