/*
 * Covers the phone-number screen, the country list and the SMS code screen, reading each code from
 * the SMS lines the test server logs. codeSentTo finds the latest code sent to a number, and
 * newNumber makes a fresh ten-digit number. submitNumber fills in the phone screen with India and
 * code 91 directly instead of going through the list. The tests check the refusals, the
 * already-verified path, a correct code leading to the new-user screen, and wrong codes being
 * counted in the local database.
 */
package com.cyneza.transeights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.cyneza.sqlite.Contact;
import com.cyneza.sqlite.DatabaseHandler;
import com.cyneza.utils.KEYS;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** A phone number is verified with the code the server sends by SMS. */
public class PhoneVerificationTest extends AppTestSupport {

	/** The code in the server's latest SMS to that number. */
	static String codeSentTo(String phone) {
		// Scans the whole log and keeps overwriting code, so the last matching line, the newest
		// SMS, wins.
		String code = null;
		// Iterates under the log's lock so lines the server appends meanwhile can't interleave
		// with the loop.
		synchronized (server.log) {
			for (String line : server.log) {
				if (line.startsWith("SMS to " + phone + ":")) {
					// The code is taken as the last four characters of the SMS line.
					code = line.substring(line.length() - 4);
				}
			}
		}
		// Fails the test if the number never got an SMS.
		assertNotNull("no SMS to " + phone, code);
		return code;
	}

	static String newNumber() {
		// Ten digits starting with 98, padded with zeros and cut to length; a unique part of 7
		// gives "9870000000".
		return ("98" + unique("") + "0000000000").substring(0, 10);
	}

	/** Posts a number from the phone screen, the country typed in as the list would set it. */
	static VerifyPhone_Activity submitNumber(String number) {
		VerifyPhone_Activity verify = start(VerifyPhone_Activity.class, null);
		// Sets the country and dialling code as text, as picking from the list would leave them.
		type(verify, R.id.spinner_country, "India");
		type(verify, R.id.edt_code, "91");
		type(verify, R.id.edt_phone_no, number);
		click(verify.getWindow().getDecorView(), R.id.btn_ok);
		return verify;
	}

	@Test
	public void countryFromTheListThenNumberGetsAnSmsCode() throws Exception {
		VerifyPhone_Activity verify = start(VerifyPhone_Activity.class, null);
		// Tapping the country field opens the country list.
		click(verify.getWindow().getDecorView(), R.id.spinner_country);
		pick(verify, CountryListActivity.class, "indi");
		assertEquals("91", text(verify.getWindow().getDecorView(), R.id.edt_code));
		// The chosen country is also saved to preferences.
		assertEquals("India", pref(KEYS.COUNTRY));

		String number = newNumber();
		type(verify, R.id.edt_phone_no, number);
		click(verify.getWindow().getDecorView(), R.id.btn_ok);
		SMS_Verification_Activity sms = follow(verify, SMS_Verification_Activity.class);
		assertEquals("+91" + number, text(sms.getWindow().getDecorView(), R.id.txt_plus));
		// Only checks that an SMS reached the number in full international form.
		codeSentTo("+91" + number);
	}

	@Test
	public void numberIsRefusedWithoutCountryOrTenDigitsAndAVerifiedOneGoesOn() throws Exception {
		VerifyPhone_Activity verify = start(VerifyPhone_Activity.class, null);
		// A valid number is still refused while no country is set.
		type(verify, R.id.edt_phone_no, "9876543210");
		click(verify.getWindow().getDecorView(), R.id.btn_ok);
		expectAlert("PLEASE SELECT COUNTRY");
		type(verify, R.id.spinner_country, "India");
		// The space makes the field 11 characters, so a number with a space is refused as not 10
		// digits.
		type(verify, R.id.edt_phone_no, "98765 43210");
		click(verify.getWindow().getDecorView(), R.id.btn_ok);
		expectAlert("NUMBER SHOULD BE 10 DIGITS LONG");

		String number = newNumber();
		// Verifies the number directly on the server, so the phone screen then finds it already
		// verified.
		post("submit_mobileverify", new JSONObject().put("mobile_no", "+91" + number));
		post("do_mobileverify", new JSONObject().put("v_id", codeSentTo("+91" + number)));
		verify = submitNumber(number);
		expectAlert("NUMBER IS ALREADY VERIFIED, PRESS OK TO CONTINUE...");
		nextStarted(verify, New_UserActivity.class);
	}

	@Test
	public void countryListFiltersAndHandsBackCodeAndCountry() {
		CountryListActivity list = start(CountryListActivity.class, null);
		ListView view = (ListView) list.findViewById(R.id.list);
		type(list, R.id.search, "ind");
		// "ind" matches two countries.
		assertEquals(2, view.getAdapter().getCount());
		// Position 1 is the second match, which the test expects to be Indonesia with code 62.
		view.performItemClick(null, 1, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		Intent result = shadowOf(list).getResultIntent();
		assertEquals("62", result.getStringExtra("code"));
		assertEquals("Indonesia", result.getStringExtra("country"));
	}

	@Test
	public void rightSmsCodeOpensNewUserScreen() throws Exception {
		String number = newNumber();
		SMS_Verification_Activity sms = follow(submitNumber(number), SMS_Verification_Activity.class);
		type(sms, R.id.edt_code, codeSentTo("+91" + number));
		click(sms.getWindow().getDecorView(), R.id.btn_submitcode);
		// Waits for the success header, which appears after the server has accepted the code.
		waitFor(() -> sms.findViewById(R.id.header).getVisibility() == View.VISIBLE);
		assertEquals("SMS VERIFICATION SUCCESS.", text(sms.getWindow().getDecorView(), R.id.textview));
		// Advances the main looper's clock by one second, giving the screen's delayed move to the
		// new-user screen time to run before it is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		nextStarted(sms, New_UserActivity.class);
	}

	@Test
	public void wrongSmsCodeIsRefusedAndRecorded() throws Exception {
		String number = newNumber();
		SMS_Verification_Activity sms = follow(submitNumber(number), SMS_Verification_Activity.class);
		// An empty code is refused before anything is recorded, so no contact row exists yet.
		click(sms.getWindow().getDecorView(), R.id.btn_submitcode);
		expectAlert("PLEASE ENTER YOUR VERIFICATION CODE HERE...");
		DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
		assertNull(db.getContact("+91" + number));

		for (int attempt = 1; attempt <= 2; attempt++) {
			// A code of zeros that is not the one sent.
			type(sms, R.id.edt_code, "0000");
			click(sms.getWindow().getDecorView(), R.id.btn_submitcode);
			expectAlert("WRONG VERIFICATION CODE");
		}
		// Each wrong code bumps the count on the contact stored for the number.
		Contact recorded = db.getContact("+91" + number);
		assertEquals(2, recorded.get_count());
		// End time minus start time, in milliseconds, must be one hour (3600000) with under a
		// second of slack.
		long window = Long.parseLong(recorded.get_end_time()) - Long.parseLong(recorded.get_start_time());
		assertTrue("one hour: " + window, window >= 3600000L && window < 3601000L);
		assertTrue(shadowOf(sms).getNextStartedActivity() == null);
	}
}
