/*
 * Walks the three sign-up screens: account, then personal details, then vehicle details, where the
 * driver is registered and the fee screen opens. fillAccount, takePicture, fillVehicle and
 * savedSignUp put each screen into a known state. savedSignUp also lets later screens and
 * PaymentTest start without going through the earlier ones. Validation tests break one field at a
 * time and expect that field's alert, and no next screen is started on a refusal. The registration
 * test reads the stored profile back from the server.
 */
package com.cyneza.transeights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import com.cyneza.utils.KEYS;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

/** The account, personal details and vehicle details, then the registration. */
public class SignUpTest extends AppTestSupport {

	/**
	 * Fills every account field with valid values; index 2 of the question spinner is the pet
	 * question the first test expects to be saved.
	 */
	static void fillAccount(Activity account, String email) {
		type(account, R.id.edt_first_name, "Ann");
		type(account, R.id.edt_last_name, "Lee");
		type(account, R.id.edt_email_id, email);
		type(account, R.id.edt_password, "secret");
		type(account, R.id.edt_conform_password, "secret");
		((Spinner) account.findViewById(R.id.edt_security_que)).setSelection(2);
		type(account, R.id.edt_answer, "Rex");
		// Lets the spinner's selection callback run before the form is checked.
		idle();
	}

	@Test
	public void accountFormSavesTheAccountAndOpensPersonalDetails() throws Exception {
		New_UserActivity newUser = start(New_UserActivity.class, null);
		click(newUser.getWindow().getDecorView(), R.id.btn_create);
		CreateAcount_Activity account = follow(newUser, CreateAcount_Activity.class);
		fillAccount(account, "ann.lee@mail-2.example.co.uk");
		click(account.getWindow().getDecorView(), R.id.btn_next);
		nextStarted(account, PersonalDetail_Activity.class);
		assertEquals("ann.lee@mail-2.example.co.uk", pref(KEYS.EMAIL));
		assertEquals("secret", pref(KEYS.PASSWORD));
		// The saved security question is the spinner text, not its index.
		assertEquals("What was the name of your first pet?", pref(KEYS.SECURITY_QUE));
	}

	@Test
	public void accountFieldsAreCheckedInTurn() throws Exception {
		CreateAcount_Activity account = start(CreateAcount_Activity.class, null);
		View form = account.getWindow().getDecorView();
		// Each row holds a field id name, the bad value typed into it and the alert that must
		// follow.
		String[][] steps = { { "edt_first_name", "", "PLEASE ENTER FIRST NAME" },
				{ "edt_email_id", "ann@example", "INVALID EMAIL ADDRESS" },
				{ "edt_password", "abc", "PASSWORD SHOULD BE ATLEAST 4 CHARACTERS LONG" },
				{ "edt_conform_password", "secreT", "PASSWORD NOT MATCH" } };
		for (String[] step : steps) {
			// Refills the whole form each round so only the one bad field fails.
			fillAccount(account, "ann@example.com");
			// Looks the view id up by name, since the table holds names rather than R.id values.
			type(account, account.getResources().getIdentifier(step[0], "id", account.getPackageName()), step[1]);
			click(form, R.id.btn_next);
			expectAlert(step[2]);
		}
		fillAccount(account, "ann@example.com");
		((Spinner) account.findViewById(R.id.edt_security_que)).setSelection(0);
		idle();
		click(form, R.id.btn_next);
		expectAlert("PLEASE CHOOSE SECURITY QUESTION");
		fillAccount(account, "ann@example.com");
		// A single space counts as no answer.
		type(account, R.id.edt_answer, " ");
		click(form, R.id.btn_next);
		expectAlert("PLEASE ENTER ANSWER");
		assertNull(shadowOf(account).getNextStartedActivity());
	}

	/**
	 * Taps the image, answers the picture dialog, and hands back a picture as that source does;
	 * with width 0, the camera saves nothing and the gallery gives a file that is no picture.
	 */
	static void takePicture(PersonalDetail_Activity details, int image, int button, int width) throws IOException {
		// Taps the image view, which opens a dialog asking for the picture source.
		click(details.getWindow().getDecorView(), image);
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
		// The intent the button fired; a camera request carries EXTRA_OUTPUT, a gallery request
		// does not.
		Intent request = shadowOf(details).getNextStartedActivity();
		Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera saves to the requested file; for the gallery a file in the cache directory
		// stands in for the picked image.
		File picture = output != null ? new File(output.getPath()) : new File(details.getCacheDir(), "picked.png");
		// For the camera with width 0 no file is written at all; for the gallery with width 0 an
		// empty file is written, which is not a valid image.
		if (output == null || width > 0) {
			picture.getParentFile().mkdirs();
			try (OutputStream out = new FileOutputStream(picture)) {
				if (width > 0) {
					// A width by 10 pixel PNG lets savedWidth identify which picture was kept.
					Bitmap.createBitmap(width, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
				}
			}
		}
		// The camera result carries no data, since the picture is already in place; the gallery
		// result carries the file's Uri.
		shadowOf(details).receiveResult(request, Activity.RESULT_OK,
				output != null ? null : new Intent().setData(Uri.fromFile(picture)));
		idle();
	}

	static int savedWidth(String key) {
		// The saved picture is a Base64 PNG in the preferences, decoded here to read its width.
		byte[] png = Base64.decode(pref(key), Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(png, 0, png.length).getWidth();
	}

	@Test
	public void personalDetailsTakeAnAdultBirthDatePhotosAndAStateFromTheList() throws Exception {
		// With Canada saved, the state is picked from a list rather than typed.
		savePref(KEYS.COUNTRY, "Canada");
		ShadowBitmapFactory.setAllowInvalidImageData(false); // what is no picture decodes to null
		PersonalDetail_Activity details = start(PersonalDetail_Activity.class, null);
		View form = details.getWindow().getDecorView();
		// Four pictures: for each image one valid picture and one failed one, in opposite orders
		// for the two images.
		takePicture(details, R.id.img_taxi, AlertDialog.BUTTON_NEGATIVE, 0);
		takePicture(details, R.id.img_driver, AlertDialog.BUTTON_POSITIVE, 40);
		takePicture(details, R.id.img_taxi, AlertDialog.BUTTON_NEGATIVE, 30);
		takePicture(details, R.id.img_driver, AlertDialog.BUTTON_POSITIVE, 0);
		// A date exactly thirty years back is accepted, and the field starts with that year.
		pickDate(form, R.id.edt_date, fromToday(-30, 0, 0));
		int year = Calendar.getInstance().get(Calendar.YEAR) - 30;
		assertEquals(String.valueOf(year), text(form, R.id.edt_date).substring(0, 4));

		click(form, R.id.txt_state);
		// Typing "ont" in the state list and picking the result fills the state field with the
		// upper-case name.
		pick(details, StateList_Activity.class, "ont");
		assertEquals("ONTARIO", text(form, R.id.txt_state));
		type(details, R.id.edt_permanent_add, "1 King St");
		type(details, R.id.edt_city, "Toronto");
		type(details, R.id.edt_postal_code, "M5V");
		type(details, R.id.edt_driving_license_no, "D123");
		click(form, R.id.btn_next);
		nextStarted(details, OtherDetail_Activity.class);
		assertEquals("ONTARIO", pref(KEYS.STATE));
		assertEquals(text(form, R.id.edt_date), pref(KEYS.DOB));
		// The driver image is expected to be 256 pixels wide; the taxi image keeps the valid
		// 30-pixel picture taken after the failed one.
		assertEquals(256, savedWidth(KEYS.DRIVER_IMAGE_STRING));
		assertEquals(30, savedWidth(KEYS.TAXI_IMAGE_STRING));
	}

	@Test
	public void personalDetailsRefuseAMinorAndEmptyFields() throws Exception {
		// With India saved, the state is a text field and the list link is hidden.
		savePref(KEYS.COUNTRY, "India");
		PersonalDetail_Activity details = start(PersonalDetail_Activity.class, null);
		View form = details.getWindow().getDecorView();
		assertEquals(View.VISIBLE, form.findViewById(R.id.edt_state).getVisibility());
		assertEquals(View.INVISIBLE, form.findViewById(R.id.txt_state).getVisibility());

		// One day short of eighteen is refused, and the date field shows the refusal text.
		pickDate(form, R.id.edt_date, fromToday(-18, 0, 1));
		assertEquals("YOU MUST BE 18 OR OLDER TO BE ELIGIBLE.", text(form, R.id.edt_date));
		click(form, R.id.btn_next);
		// Going on with the refusal still in place shows it again as a toast.
		assertEquals("YOU MUST BE 18 OR OLDER TO BE ELIGIBLE.", ShadowToast.getTextOfLatestToast());

		// Exactly eighteen today is accepted and shown as yyyy-MM-dd.
		Calendar eighteenToday = fromToday(-18, 0, 0);
		pickDate(form, R.id.edt_date, eighteenToday);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(eighteenToday.getTime()),
				text(form, R.id.edt_date));
		click(form, R.id.btn_next);
		// With the age fixed, the empty address is the next check.
		expectAlert("PLEASE ENTER ADDRESS");
		assertNull(shadowOf(details).getNextStartedActivity());
	}

	@Test
	public void stateListFollowsTheCountryAndFilters() {
		Intent canada = new Intent().putExtra("COUNTRY", "CANADA");
		// The Canadian list holds 13 entries, so the country extra picks the list.
		assertEquals(13, ((ListView) start(StateList_Activity.class, canada).findViewById(R.id.list))
				.getAdapter().getCount());

		// The country is matched without regard to case, as "CANADA" and "united states" both
		// work.
		StateList_Activity states = start(StateList_Activity.class,
				new Intent().putExtra("COUNTRY", "united states"));
		ListView list = (ListView) states.findViewById(R.id.list);
		assertEquals(51, list.getAdapter().getCount());
		type(states, R.id.search, "new");
		// Four US states match "new".
		assertEquals(4, list.getAdapter().getCount());
		// Position 3 of the filtered list is expected to hand back New York.
		list.performItemClick(null, 3, 3);
		assertEquals(Activity.RESULT_OK, shadowOf(states).getResultCode());
		assertEquals("New York", shadowOf(states).getResultIntent().getStringExtra("state"));
	}

	/** Preferences as the earlier sign-up screens leave them. */
	static void savedSignUp(String email) {
		// Values as the account and personal-details screens would save them.
		String[][] saved = { { KEYS.FNAME, "Ann" }, { KEYS.LNAME, "Lee" }, { KEYS.EMAIL, email },
				{ KEYS.PASSWORD, "secret" }, { KEYS.MOBILE_NO, "15551230000" },
				{ KEYS.DOB, "1990-05-01" }, { KEYS.ADDRESS, "1 King St" }, { KEYS.CITY, "Toronto" },
				{ KEYS.STATE, "ONTARIO" }, { KEYS.COUNTRY, "Canada" }, { KEYS.POSTAL_CODE, "M5V" },
				{ KEYS.LICENSE_NUMBER, "D123" }, { KEYS.DRIVER_IMAGE_STRING, "" },
				{ KEYS.TAXI_IMAGE_STRING, "" } };
		for (String[] pref : saved) {
			savePref(pref[0], pref[1]);
		}
	}

	static void fillVehicle(Activity vehicle) {
		type(vehicle, R.id.edt_vehicle, "Sedan");
		type(vehicle, R.id.edt_plate, "ABC 123");
		type(vehicle, R.id.edt_passengers, "4");
		((CheckBox) vehicle.findViewById(R.id.chk_pets)).setChecked(true);
	}

	@Test
	public void vehicleDetailsRegisterTheDriverAndOpenTheFee() throws Exception {
		String email = unique("reg") + "@example.com";
		savedSignUp(email);
		OtherDetail_Activity vehicle = start(OtherDetail_Activity.class, null);
		fillVehicle(vehicle);
		// Registering needs every preference savedSignUp wrote.
		click(vehicle.getWindow().getDecorView(), R.id.btn_register);
		nextStarted(vehicle, PaymentActivity.class);

		// Reads the stored profile back by the id the registration saved.
		JSONObject profile = new JSONObject(post("get_profile_by_id",
				new JSONObject().put("id", pref(KEYS.DRIVER_ID))));
		assertEquals(email, profile.getString("email"));
		assertEquals("ONTARIO", profile.getString("state"));
		assertEquals("Sedan", profile.getString("chose_vehicle"));
		assertEquals("1", profile.getString("pets_allowed"));
		// Taxi licence was never ticked, so it is stored as "0".
		assertEquals("0", profile.getString("taxi_license"));
		assertEquals("4", profile.getString("passangers_allowed"));
	}

	@Test
	public void vehicleDetailsRefuseEmptyFieldsAndATakenEmail() throws Exception {
		String email = unique("taken") + "@example.com";
		// The email is taken on the server before this sign-up tries it.
		registerDriver(email, "other", "15550001111");
		savedSignUp(email);
		OtherDetail_Activity vehicle = start(OtherDetail_Activity.class, null);
		View form = vehicle.getWindow().getDecorView();
		// With the form empty, the vehicle type is the first check.
		click(form, R.id.btn_register);
		expectAlert("PLEASE ENTER VEHICLE TYPE");
		fillVehicle(vehicle);
		type(vehicle, R.id.edt_passengers, "");
		click(form, R.id.btn_register);
		expectAlert("PLEASE ENTER PASSENGERS ALLOWED");
		type(vehicle, R.id.edt_passengers, "4");
		click(form, R.id.btn_register);
		// Once all fields pass, the server refuses the taken email.
		expectAlert("EMAIL ALREADY REGISTERED");
		assertNull(shadowOf(vehicle).getNextStartedActivity());
	}
}
