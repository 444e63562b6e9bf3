/*
 * Tests the screens behind SlideDrawerActivity's drawer. Each test registers and logs in a fresh
 * driver, opens a drawer entry by position and checks what that screen loads from TaxiServer or
 * from device providers. Positions 1 to 7 show fragments in content_frame, 8 starts the video
 * screen and 9 returns to Login_Activity. Contacts answers phone and email queries with two fixed
 * people, so the contact book can be tested without a real address book.
 */
package com.cyneza.transeights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyneza.transeights.fragments.AboutAppFragment;
import com.cyneza.transeights.fragments.ChangeEmailMobile;
import com.cyneza.transeights.fragments.Comment_Fragment;
import com.cyneza.transeights.fragments.ContactBookFragment;
import com.cyneza.transeights.fragments.ForgetPasswordFragment;
import com.cyneza.transeights.fragments.HistoryFragment;
import com.cyneza.transeights.fragments.MakePaymentFragment;
import com.cyneza.transeights.fragments.ProfileFragment;
import com.cyneza.utils.KEYS;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

/** The main screen's drawer and each screen it opens. */
public class MainScreenTest extends AppTestSupport {

	/**
	 * The same message is shown for both email and mobile change requests.
	 */
	static final String CHANGE_SENT = "AN EMAIL WAS SEND TO YOUR EMAIL ADDRESS. PLEASE CHECK YOUR INBOX AND FOLLOW THE STEPS PROVIDED.";

	/**
	 * Set by loggedIn so a test can log in again or create orders and check mail for this driver.
	 */
	String email;
	String id;

	SlideDrawerActivity loggedIn() throws Exception {
		email = unique("main") + "@example.com";
		id = registerDriver(email, "secret", "15558880000");
		return login(email, "secret");
	}

	@Test
	public void drawerOpensEachScreenTheVideoAndLogsOut() throws Exception {
		SlideDrawerActivity main = loggedIn();
		// The profile is shown first, at position 0, so the loop starts at 1.
		assertTrue(main.getFragmentManager().findFragmentById(R.id.content_frame) instanceof ProfileFragment);
		@SuppressWarnings("unchecked")
		Class<? extends Fragment>[] screens = new Class[] { ProfileFragment.class, HistoryFragment.class, MakePaymentFragment.class,
				ContactBookFragment.class, Comment_Fragment.class, ChangeEmailMobile.class,
				ForgetPasswordFragment.class, AboutAppFragment.class };
		for (int position = 1; position < screens.length; position++) {
			Fragment screen = openMenuItem(main, position, screens[position]);
			if (screen instanceof HistoryFragment) {
				ListView history = (ListView) screen.getView().findViewById(R.id.contact_list);
				// History fills its list only after a server reply; waiting lets that request
				// finish before the next entry replaces the screen.
				waitFor(() -> history.getAdapter() != null);
			}
			// Each entry saves its position as the TAG preference and takes its action bar title
			// from MENU at the same index.
			assertEquals(String.valueOf(position), pref(KEYS.TAG));
			assertEquals(SlideDrawerActivity.MENU[position], main.getActionBar().getTitle());
		}
		// Entries 8 and 9 start activities instead of showing fragments, so Fragment.class accepts
		// whatever the content frame holds.
		openMenuItem(main, 8, Fragment.class);
		nextStarted(main, PlayerViewDemoActivity.class);
		openMenuItem(main, 9, Fragment.class);
		nextStarted(main, Login_Activity.class);
		// Logging in again shows that logging out left the account usable.
		login(email, "secret");
	}

	static String pngBase64(int width, int height) {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A blank bitmap of the given size; only its size matters, because the profile test tells
		// the photos apart by width.
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		return android.util.Base64.encodeToString(png.toByteArray(), android.util.Base64.DEFAULT);
	}

	@Test
	public void profileShowsTheRecordAndBothPhotos() throws Exception {
		email = unique("photo") + "@example.com";
		// Registered directly so both photos can be sent; no phone, city or vehicle is given here.
		post("register", new JSONObject().put("email", email).put("create_password", "secret")
				.put("firstname", "Ann").put("lastname", "Lee").put("pets_allowed", "0")
				.put("wheel_chair_assessible", "1").put("driver_pic", pngBase64(7, 5))
				.put("taxi_pic", pngBase64(3, 9)));
		View profile = login(email, "secret").getFragmentManager().findFragmentById(R.id.content_frame).getView();
		waitFor(() -> text(profile, R.id.text_username).equals("ANN LEE"));
		assertEquals("NO", text(profile, R.id.txt_pets_allowed));
		assertEquals("YES", text(profile, R.id.txt_wheel_chair));
		// Widths 7 and 3 tell the driver picture from the taxi picture, showing each one was
		// decoded into its own view.
		waitFor(() -> width(profile, R.id.imageDriver) == 7 && width(profile, R.id.imageTaxi) == 3);
		waitFor(() -> profile.findViewById(R.id.progressBarTaxi).getVisibility() == View.INVISIBLE);
	}

	static int width(View root, int id) {
		Object picture = ((ImageView) root.findViewById(id)).getDrawable();
		// Returns -1 while the view holds no bitmap, so waitFor keeps polling.
		return picture instanceof BitmapDrawable ? ((BitmapDrawable) picture).getBitmap().getWidth() : -1;
	}

	@Test
	public void editedProfileShowsWhenTheProfileReloads() throws Exception {
		loggedIn();
		// A second main screen, built without an intent after login; its controller is kept so the
		// screen can be paused and resumed.
		ActivityController<SlideDrawerActivity> controller = Robolectric.buildActivity(SlideDrawerActivity.class).setup();
		View profile = controller.get().getFragmentManager().findFragmentById(R.id.content_frame).getView();
		waitFor(() -> text(profile, R.id.text_City).equals("TORONTO"));
		click(profile, R.id.img_updateprofile);
		UpdateProfile_Activity update = follow(controller.get(), UpdateProfile_Activity.class);
		assertEquals("TORONTO", text(update.getWindow().getDecorView(), R.id.edt_city));
		assertTrue(((CheckBox) update.findViewById(R.id.chk_taxi_license)).isChecked());
		type(update, R.id.edt_city, "Ottawa");
		click(update.getWindow().getDecorView(), R.id.btn_save);
		waitFor(update::isFinishing);

		// Pausing and resuming makes the profile reload; the new city appears only after the
		// server replies.
		controller.pause().resume();
		waitFor(() -> text(profile, R.id.text_City).equals("OTTAWA"));
		assertEquals("SEDAN", text(profile, R.id.txt_vehicle));
	}

	@Test
	public void historyListsTheAcceptedRides() throws Exception {
		SlideDrawerActivity main = loggedIn();
		// Only this first order is accepted through driver_reply; the second is left unanswered,
		// so history should list exactly one ride.
		JSONObject offer = new JSONObject(server.createOrder(id, "1 King St", "43.64,-79.38",
				"Airport", "43.68,-79.61", "42.50")).getJSONObject("data");
		post("driver_reply", new JSONObject().put("driver_id", id).put("tid", offer.getString("tid"))
				.put("order_id", offer.getString("order_id")).put("status", "ACCEPT"));
		server.createOrder(id, "Airport", "43.68,-79.61", "Union", "43.64,-79.38", "40.00");

		// Leaving before the reply comes (the stand-in answers nothing while the test holds it):
		// the reply then finds no screen, and nothing breaks.
		Dialog loading;
		// The history request is sent and its loading dialog captured, then the comments screen
		// replaces history before any reply.
		synchronized (server) {
			openMenuItem(main, 1, HistoryFragment.class);
			loading = ShadowDialog.getLatestDialog();
			openMenuItem(main, 4, Comment_Fragment.class);
		}
		// Once the lock is released, the held reply arrives; the loading dialog closing shows it
		// was handled.
		waitFor(() -> !loading.isShowing());

		ListView list = (ListView) openMenuItem(main, 1, HistoryFragment.class).getView()
				.findViewById(R.id.contact_list);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("1 King St", text(row, R.id.location_pick));
		assertEquals("Airport", text(row, R.id.location_dest));
		// The fare is shown with a dollar sign and a space in front of the server's string.
		assertEquals("$ 42.50", text(row, R.id.fare_text));
	}

	@Test
	public void commentIsSentAndAnEmptyOneRefused() throws Exception {
		View comments = openMenuItem(loggedIn(), 4, Comment_Fragment.class).getView();
		click(comments, R.id.imssubmit);
		expectAlert("PLEASE ENTER COMMENTS/SUGGESTIONS");
		((TextView) comments.findViewById(R.id.edtComment)).setText("Great app");
		click(comments, R.id.imssubmit);
		expectAlert("SUCCESS");
		// A successful send clears the comment field.
		assertEquals("", text(comments, R.id.edtComment));
	}

	@Test
	public void emailOrMobileChangeMailsTheDriver() throws Exception {
		View change = openMenuItem(loggedIn(), 5, ChangeEmailMobile.class).getView();
		click(change, R.id.button_email);
		expectAlert(CHANGE_SENT);
		assertTrue(server.log.contains("Mail to " + email + ": follow this link to change your email address"));
		click(change, R.id.button_mobile);
		expectAlert(CHANGE_SENT);
		assertTrue(server.log.contains("Mail to " + email + ": follow this link to change your mobile number"));

		// With the saved mobile number changed, the same request is refused.
		savePref(KEYS.MOBILE_NO, "15550000000");
		click(change, R.id.button_mobile);
		expectAlert("NOT SUCCESS");
	}

	@Test
	public void passwordResetFromTheMenuShowsTheSentMail() throws Exception {
		View reset = openMenuItem(loggedIn(), 6, ForgetPasswordFragment.class).getView();
		((TextView) reset.findViewById(R.id.edt_email)).setText(email);
		click(reset, R.id.btn_resetPass);
		waitFor(() -> reset.findViewById(R.id.text_change).getVisibility() == View.VISIBLE);
		TextView sent = (TextView) reset.findViewById(R.id.text_change);
		assertTrue(sent.getText().toString().startsWith("AN EMAIL WAS SEND TO " + email));
		assertEquals(0xFFFFD54F, sent.getCurrentTextColor());
		// The email field is hidden once the sent message shows.
		assertEquals(View.INVISIBLE, reset.findViewById(R.id.edt_email).getVisibility());
	}

	@Test
	public void aboutIsJustifiedWithALink() throws Exception {
		View about = openMenuItem(loggedIn(), 7, AboutAppFragment.class).getView();
		TextView text = (TextView) about.findViewById(R.id.textviewEx1);
		assertEquals(Layout.JUSTIFICATION_MODE_INTER_WORD, text.getJustificationMode());
		// The about text must be justified and long enough to span several lines.
		assertTrue(text.getText().length() > 100);
		Spanned link = (Spanned) ((TextView) about.findViewById(R.id.textviewEx2)).getText();
		// The second view's text carries a URLSpan, and the target of its first span is checked.
		assertEquals("http://www.northwind.example",
				link.getSpans(0, link.length(), URLSpan.class)[0].getURL());
	}

	@Test
	public void videoShowsTheCuedVideoAndBackReturnsToTheMainScreen() throws Exception {
		SlideDrawerActivity main = loggedIn();
		openMenuItem(main, 8, Fragment.class);
		PlayerViewDemoActivity video = follow(main, PlayerViewDemoActivity.class);
		// The player view's text is expected to hold VIDEO followed by the id the screen cues.
		assertEquals("VIDEO " + PlayerViewDemoActivity.VIDEO_ID, text(video.getWindow().getDecorView(), R.id.youtube_view));
		assertEquals("8", pref(KEYS.TAG));
		video.onBackPressed();
		nextStarted(video, SlideDrawerActivity.class);
		// Opening the video saves 8 as TAG, and going back to the main screen resets it to 0.
		assertEquals("0", pref(KEYS.TAG));
	}

	/** The phone's contact book: Ann with an email address, Bob without. */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			// Needs no setup; returning true reports the provider as loaded.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Columns follow the caller's projection, so row values must match the order
			// ContactBookFragment requests: contact id, name, number.
			MatrixCursor cursor = new MatrixCursor(projection);
			if (uri.equals(Phone.CONTENT_URI)) {
				// The first person has contact id 2, the only id the email branch answers.
				cursor.addRow(new Object[] { "2", "Ann", "+15550102" });
				cursor.addRow(new Object[] { "1", "Bob", "+15550101" });
			} else if (uri.equals(Email.CONTENT_URI) && args[0].equals("2")) {
				cursor.addRow(new Object[] { "ann@example.com" });
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// The contact book only reads, so type lookups and writes return neutral values.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void contactIsInvitedBySmsOrEmail() throws Exception {
		// Registered under the contacts authority before login, so the contact book's queries
		// reach this provider.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		SlideDrawerActivity main = loggedIn();
		ListView contacts = (ListView) openMenuItem(main, 3, ContactBookFragment.class).getView()
				.findViewById(R.id.contact_list);
		// Two rows, one per phone number; row 1 has an empty email and shows placeholder text
		// instead.
		assertEquals(2, contacts.getAdapter().getCount());
		assertEquals("Email Address Not Available",
				text(contacts.getAdapter().getView(1, null, contacts), R.id.email));
		// Tapping row 0 opens the invite screen with that contact's extras; its controller is kept
		// so the screen can be destroyed later.
		contacts.performItemClick(null, 0, 0);
		ActivityController<SMS_Email_Activity> inviting = Robolectric.buildActivity(SMS_Email_Activity.class,
				nextStarted(main, SMS_Email_Activity.class)).setup();
		SMS_Email_Activity invite = inviting.get();
		View screen = invite.getWindow().getDecorView();
		assertEquals("ann@example.com", text(screen, R.id.email));

		// Sending twice and confirming each dialog checks that the sent and delivered receivers
		// are registered once, not once per send.
		for (int send = 0; send < 2; send++) {
			click(screen, R.id.sms);
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
		}
		// The SMS goes to the number from the tapped row.
		assertEquals("+15550102", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		assertEquals(1, app.getReceiversForIntent(new Intent("SMS_SENT")).size());
		assertEquals(1, app.getReceiversForIntent(new Intent("SMS_DELIVERED")).size());
		click(screen, R.id.btn_email);
		// The email button starts a chooser that wraps the mail intent, whose EXTRA_EMAIL holds
		// the contact's address.
		Intent chooser = shadowOf(invite).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("ann@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// Destroying the invite screen must unregister both SMS receivers.
		inviting.destroy();
		assertFalse(app.hasReceiverForIntent(new Intent("SMS_SENT")) || app.hasReceiverForIntent(new Intent("SMS_DELIVERED")));
	}
}
