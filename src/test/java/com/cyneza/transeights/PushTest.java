/*
 * Exercises push handling and location reporting. push imitates the broadcast the push service
 * delivers and then runs GCMIntentService by hand, because a service the app starts is only
 * recorded here, not run. answer opens a ride offer from its notification and presses accept or
 * decline in the dialog that follows. Effects on the server side are checked through the driver's
 * history, the server log and the position the server stores. The last two tests cover a
 * finished-assignment notification and SingleItemView showing the country it was given.
 */
package com.cyneza.transeights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;

import com.cyneza.connection.LocationIntentService;
import com.cyneza.utils.KEYS;
import com.cyneza.utils.SingleItemView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Push registration and ride offers, location reports, one country shown. */
public class PushTest extends AppTestSupport {


	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the next service the app started, after checking which it is. */
	static <T extends IntentService> void runStartedService(Class<T> service) {
		// Skips any other services the app started before the one wanted, dropping them from the
		// queue.
		Intent started = shadowOf(app()).getNextStartedService();
		while (started != null && !started.getComponent().getClassName().equals(service.getName())) {
			started = shadowOf(app()).getNextStartedService();
		}
		// Builds the service with the found intent, creates it and handles that intent
		// synchronously.
		Robolectric.buildIntentService(service, started).create().handleIntent();
	}

	/** What the push service delivers for a message sent to this device. */
	static void push(String message) {
		// Addressed to the app's own package and with its package as category, like a delivery
		// from the push service; the payload is in the "message" extra.
		app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.setPackage(app().getPackageName()).addCategory(app().getPackageName())
				.putExtra("message", message));
		// Lets the receiver run on the main looper so it can start the service before it is looked
		// up.
		idle();
		runStartedService(GCMIntentService.class);
	}

	static Notification lastNotification() {
		List<Notification> posted = shadowOf((NotificationManager) app()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		// The newest posted notification; with none posted, get(-1) throws.
		return posted.get(posted.size() - 1);
	}

	@Test
	public void registrationIdIsSavedAtStartAndSentByLogin() throws Exception {
		// Starting the first screen kicks off push registration through GCMIntentService.
		start(VerifyPhone_Activity.class, null);
		runStartedService(GCMIntentService.class);
		// The registration id is stored in the "GCMPreference" file under "RegId".
		String regId = app().getSharedPreferences("GCMPreference", 0).getString("RegId", "");
		assertTrue(regId.startsWith("standin-"));

		String email = unique("push") + "@example.com";
		String id = registerDriver(email, "secret", "15559990000");
		// Logging in sends the registration id to the server.
		login(email, "secret");
		server.createOrder(id, "A", "1,2", "B", "3,4", "10.00");
		// Creating an order makes the server push to that id, and the last log line proves which
		// id it used.
		assertTrue(server.log.get(server.log.size() - 1).startsWith("Push to " + regId + ":"));
	}

	/** Opens the offer from its notification and answers it. */
	static SlideDrawerActivity answer(String message, boolean accept) throws Exception {
		// Pushes the offer message and then inspects the notification it produced.
		push(message);
		Notification offer = lastNotification();
		// The big text ends with the pickup and drop-off names, one per line.
		assertTrue(offer.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString()
				.endsWith(",\nFrom: 1 King St,\nTo: Airport"));
		// The intent the notification would open when tapped.
		Intent tapped = shadowOf(offer.contentIntent).getSavedIntent();
		NotificationActivity notification = start(NotificationActivity.class, tapped);
		ShadowAlertDialog.getLatestAlertDialog()
				.getButton(accept ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		// Either answer leads on to the drawer activity.
		return follow(notification, SlideDrawerActivity.class);
	}

	/**
	 * The driver's past rides as the server lists them.
	 */
	static JSONArray history(String id) throws Exception {
		return new JSONArray(post("driver_history_by_id", new JSONObject().put("id", id)));
	}

	@Test
	public void acceptedRideOfferReachesTheServerAndTheHistory() throws Exception {
		String email = unique("ride") + "@example.com";
		String id = registerDriver(email, "secret", "15559990001");
		login(email, "secret");
		// createOrder returns the push message, which is then answered with accept.
		answer(server.createOrder(id, "1 King St", "43.64,-79.38", "Airport", "43.68,-79.61", "42.50"), true);
		expectAlert("RIDE ACCEPTED");
		// The accepted ride shows up in history with its price.
		assertEquals("42.50", history(id).getJSONObject(0).getString("pre_price"));
	}

	@Test
	public void declinedOfferCannotBeAcceptedButTheNextOfferCan() throws Exception {
		String email = unique("decline") + "@example.com";
		String id = registerDriver(email, "secret", "15559990002");
		login(email, "secret");
		String offer = server.createOrder(id, "1 King St", "43.64,-79.38", "Airport", "43.68,-79.61", "30.00");
		answer(offer, false);
		expectAlert("RIDE DECLINED");
		// Pushing the same, already declined offer again and accepting it is refused by the
		// server.
		answer(offer, true);
		expectAlert("RIDE IS NO LONGER AVAILABLE");
		answer(server.createOrder(id, "1 King St", "43.64,-79.38", "Airport", "43.68,-79.61", "35.00"), true);
		expectAlert("RIDE ACCEPTED");
		// Only the second offer ends up in history.
		assertEquals(1, history(id).length());
		assertEquals("35.00", history(id).getJSONObject(0).getString("pre_price"));
	}

	@Test
	public void finishedAssignmentIsNotified() throws Exception {
		// An assignment-done push shows its message but offers nothing to tap.
		push("{\"data\":{\"noti\":\"DRIVER_assignment_done\",\"message\":\"Ride finished\"}}");
		Notification done = lastNotification();
		assertEquals("Ride finished", done.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		assertNull(done.contentIntent);
	}

	@Test
	public void locationFixIsReportedToTheServerAndNoted() throws Exception {
		String email = unique("where") + "@example.com";
		String id = registerDriver(email, "secret", "15559990003");
		// Credentials are saved as after a login, with no login screen involved.
		savePref(KEYS.EMAIL, email);
		savePref(KEYS.PASSWORD, "secret");
		LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setLocationEnabled(true);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// A fix is set before the screen starts, so the app picks it up at start and saves its
		// latitude.
		shadowOf(locations).simulateLocation(fix(43.65, -79.38));
		start(VerifyPhone_Activity.class, null);
		assertEquals("43.65", pref(KEYS.LATITUDE));

		// A new fix makes the app start LocationIntentService, which is run by hand below.
		shadowOf(locations).simulateLocation(fix(43.7, -79.4));
		idle();
		runStartedService(LocationIntentService.class);
		// The server stores the reported position as "latitude,longitude".
		waitFor(() -> "43.7,-79.4".equals(server.position(id)));
		// A one-slot array lets the polling lambda keep the listing, as captured locals can't be
		// reassigned.
		File[][] notes = new File[1][];
		// Exactly one .txt note must appear in external storage; the assertion after it checks the
		// text it holds.
		waitFor(() -> (notes[0] = Environment.getExternalStorageDirectory()
				.listFiles((dir, name) -> name.endsWith(".txt"))).length == 1);
		assertEquals("Location Responce: {\"data\":\"success\"}",
				new String(Files.readAllBytes(notes[0][0].toPath()), "UTF-8"));
	}

	static Location fix(double latitude, double longitude) {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		// Sets the time to now so the fix carries a current timestamp.
		fix.setTime(System.currentTimeMillis());
		return fix;
	}

	@Test
	public void singleItemShowsTheCountryPassedIn() {
		SingleItemView item = start(SingleItemView.class, new Intent().putExtra("country", "Canada"));
		assertEquals("Canada", text(item.getWindow().getDecorView(), R.id.country));
	}
}
