/*
 * Shared helpers for the Robolectric tests. One TaxiServer is started per test class, and the
 * helpers drive screens by typing, clicking, following started activities and closing alerts.
 * Server replies are handled only when the main looper is drained, so a check that depends on a
 * reply must go through waitFor rather than assert at once. Some helpers talk to the server
 * directly (post, registerDriver), and others read or write the app's saved preferences to set up
 * and check state.
 */
package com.cyneza.transeights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyneza.datewheel.DatePickerDailog;
import com.cyneza.datewheel.WheelView;
import com.cyneza.utils.KEYS;
import com.cyneza.utils.SharedPrefrenceManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.TaxiServer;

/** Runs the app under Robolectric against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

	/**
	 * Counter that, together with the clock digits, keeps names made by unique from repeating
	 * earlier ones in the same run.
	 */
	private static final AtomicInteger next = new AtomicInteger();
	/**
	 * Set before each test class runs; tests read its log to check the mails the server recorded.
	 */
	static TaxiServer server;

	@BeforeClass
	public static void startServer() throws IOException {
		server = TaxiServer.start();
	}

	/** Runs the main looper until the condition holds, as replies arrive from the server. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Ten-second limit; once it passes, the assertion fails the test instead of looping
		// forever on a reply that never comes.
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			// Idling runs work posted to the main thread, such as callbacks from background
			// requests; the short sleep gives other threads time to deliver.
			idle();
			Thread.sleep(10);
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for an alert with that message and closes it. */
	static void expectAlert(String message) throws InterruptedException {
		waitFor(() -> {
			// Only the most recent alert is checked, so an earlier alert left open can't satisfy a
			// wait for a later message.
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && dialog.isShowing()
					&& message.equals(String.valueOf(shadowOf(dialog).getMessage()));
		});
		// Pressing the positive button closes the alert; because it is no longer showing, a later
		// expectAlert won't match it again.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static void click(View root, int id) {
		root.findViewById(id).performClick();
		// Idling after the click lets handlers posted by the click run before the caller checks
		// the screen.
		idle();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Today moved by that many years, months and days. */
	static Calendar fromToday(int years, int months, int days) {
		// Fields are added in the order year, month, day. Adding a month to a month's last day
		// first clamps to the shorter month's end, and only then are the days added, so the order
		// changes the result.
		Calendar date = Calendar.getInstance();
		date.add(Calendar.YEAR, years);
		date.add(Calendar.MONTH, months);
		date.add(Calendar.DATE, days);
		return date;
	}

	/** Opens the date wheels from that field, turns them to the date and presses Done. */
	static DatePickerDailog pickDate(View form, int field, Calendar date) {
		click(form, field);
		DatePickerDailog dialog = (DatePickerDailog) ShadowDialog.getLatestDialog();
		WheelView year = (WheelView) dialog.findViewById(R.id.wheel_year);
		// The year wheel starts at the year in item 0, so the index is the offset from that year;
		// if item 0 is year Y, year Y+12 is index 12. The month index is the zero-based
		// Calendar.MONTH, and the day index is the day minus one.
		year.setCurrentItem(date.get(Calendar.YEAR) - Integer.parseInt(year.getAdapter().getItem(0)));
		((WheelView) dialog.findViewById(R.id.wheel_month)).setCurrentItem(date.get(Calendar.MONTH));
		((WheelView) dialog.findViewById(R.id.wheel_day)).setCurrentItem(date.get(Calendar.DATE) - 1);
		// Done lives in the dialog's own window, so the click goes through the dialog's decor
		// view, not the activity's.
		click(dialog.getWindow().getDecorView(), R.id.btn_done);
		return dialog;
	}

	static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setup() carries the activity through create, start, postCreate, resume and visible, so
		// its views exist when this returns.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Waits until the activity starts another screen and checks which. */
	static Intent nextStarted(Activity from, Class<? extends Activity> screen) throws InterruptedException {
		Intent[] started = new Intent[1];
		// getNextStartedActivity takes the intent off the queue, so the array cell keeps the first
		// non-null result found inside the lambda.
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		// The started intent names its target only by component, so class names are compared.
		assertEquals(screen.getName(), started[0].getComponent().getClassName());
		return started[0];
	}

	static <T extends Activity> T follow(Activity from, Class<T> screen) throws InterruptedException {
		// Robolectric does not launch started activities itself, so the next screen is built from
		// the intent the previous one started.
		return start(screen, nextStarted(from, screen));
	}

	/** Searches the list the activity opened, taps the first match and hands the result back. */
	static void pick(Activity from, Class<? extends CountryListActivity> screen, String search)
			throws InterruptedException {
		Intent request = nextStarted(from, screen);
		// The list is started with the request intent itself so its result can be routed back to
		// the opener with receiveResult.
		CountryListActivity list = start(screen, request);
		type(list, R.id.search, search);
		((ListView) list.findViewById(R.id.list)).performItemClick(null, 0, 0);
		assertTrue(list.isFinishing());
		// Hands the list's result code and data to the opener, as onActivityResult would deliver
		// them.
		shadowOf(from).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		idle();
	}

	static String unique(String prefix) {
		// For example, prefix "login", counter 3 and a clock remainder of 4217 give "login34217";
		// leading zeros of the remainder are dropped.
		return prefix + next.incrementAndGet() + System.nanoTime() % 100000;
	}

	/** A request of the test's own to the server stand-in. */
	static String post(String endpoint, JSONObject body) throws IOException {
		// The base address comes from the system property published under URL_PROPERTY;
		// setDoOutput makes the request a POST.
		HttpURLConnection connection = (HttpURLConnection) new URL(
				System.getProperty(TaxiServer.URL_PROPERTY) + endpoint).openConnection();
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = connection.getInputStream(); Scanner all = new Scanner(in, "UTF-8")) {
			// The \\A delimiter matches only at the start of input, so next() returns the whole
			// body as one token; an empty body throws NoSuchElementException.
			return all.useDelimiter("\\A").next();
		}
	}

	/** A registered driver with a phone number; returns the driver's id. */
	static String registerDriver(String email, String password, String phone) throws Exception {
		// Every detail is fixed except email, password and phone, so profile tests can expect
		// known city, vehicle and flag values.
		JSONObject driver = new JSONObject().put("email", email).put("create_password", password)
				.put("firstname", "Ann").put("lastname", "Lee").put("phone", phone)
				.put("city", "Toronto").put("Country", "Canada").put("state", "ONTARIO")
				.put("postal_code", "M5V").put("chose_vehicle", "Sedan").put("taxi_license", "1")
				.put("pets_allowed", "0").put("wheel_chair_assessible", "1");
		// The reply's id field is the driver id that tests compare with the saved DRIVER_ID.
		return new JSONObject(post("register", driver)).getString("id");
	}

	static String pref(String key) {
		// Returns the app's stored value for the key, or "" if it was never saved.
		return SharedPrefrenceManager.getInstance().getSavedPrefrenceValue(
				RuntimeEnvironment.getApplication(), "", key);
	}

	static void savePref(String key, String value) {
		SharedPrefrenceManager.getInstance().setPrefrenceValue(
				RuntimeEnvironment.getApplication(), value, key);
	}

	/** Opens a screen from the main screen's drawer. */
	static <T extends Fragment> T openMenuItem(Activity main, int position, Class<T> fragment) {
		((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, position, position);
		// Idling lets the fragment transaction started by the drawer click finish before
		// content_frame is read.
		idle();
		// cast throws ClassCastException if another screen is shown. It passes null through, so
		// entries that start an activity can use Fragment.class.
		return fragment.cast(main.getFragmentManager().findFragmentById(R.id.content_frame));
	}

	/** Logs in through Login_Activity and returns the main screen it opens. */
	static SlideDrawerActivity login(String email, String password) throws InterruptedException {
		// A null intent starts the screen as a plain launch.
		Login_Activity login = start(Login_Activity.class, null);
		type(login, R.id.edt_user_email, email);
		type(login, R.id.edt_password, password);
		click(login.getWindow().getDecorView(), R.id.btn_login);
		SlideDrawerActivity main = follow(login, SlideDrawerActivity.class);
		// Checks that the login stored the email in the preferences.
		assertEquals(email, pref(KEYS.EMAIL));
		return main;
	}
}
