/*
 * Drives the yearly fee screen, both on its own and from the drawer menu, against the test server.
 * It checks card validation, approved and declined payments, the no-fee path and the paid state
 * afterwards. signedUpDriver gives every test a registered driver with sign-up preferences saved,
 * and fillCard enters a valid card whose expiry is picked on the date wheels. memberType and
 * waitUntilPaid read the driver's subscription back from the server. Tests that make the server
 * approve payments or change the charge undo it in a finally block, so later tests again see
 * declines and a 25.00 fee.
 */
package com.cyneza.transeights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.cyneza.datewheel.DatePickerDailog;
import com.cyneza.transeights.fragments.MakePaymentFragment;
import com.cyneza.utils.KEYS;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;

/** The yearly fee, paid at sign-up or from the menu. */
public class PaymentTest extends AppTestSupport {

	/** A registered driver, saved as sign-up leaves it; returns the phone number. */
	static String signedUpDriver() throws Exception {
		// A fresh email per call keeps repeated runs from hitting an already registered address.
		String email = unique("pay") + "@example.com";
		// Pads the unique part with zeros and cuts to 11 characters; a unique part of 42 gives
		// "15554200000", and a longer one is truncated.
		String phone = ("1555" + unique("") + "0000000").substring(0, 11);
		SignUpTest.savedSignUp(email);
		// Stores the id returned by the server so the payment screens know which driver is paying.
		savePref(KEYS.DRIVER_ID, registerDriver(email, "secret", phone));
		savePref(KEYS.MOBILE_NO, phone);
		return phone;
	}

	/**
	 * Asks the server for the subscription by phone and returns its member_type, which is "UNPAID"
	 * after sign-up and "PAID" once a payment went through.
	 */
	static String memberType(String phone) throws Exception {
		return new JSONObject(post("get_subscription_by_mobile", new JSONObject().put("phone", phone)))
				.getString("member_type");
	}

	/**
	 * Polls until the server reports the driver as paid, because the payment is recorded after the
	 * alert appears.
	 */
	static void waitUntilPaid(String phone) throws InterruptedException {
		// The polled check can't throw checked exceptions, so a failing server call is rethrown as
		// an AssertionError and fails the test instead of being retried.
		waitFor(() -> {
			try {
				return memberType(phone).equals("PAID");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}

	/** A valid card: 16 digits, 3-digit CVV, expiry from the month-year wheels, and a street. */
	static void fillCard(View form, Calendar expiry) {
		((TextView) form.findViewById(R.id.edt_cc_no)).setText("4242424242424242");
		((TextView) form.findViewById(R.id.edt_cvvNo)).setText("123");
		((TextView) form.findViewById(R.id.edt_streetName)).setText("King St");
		((TextView) form.findViewById(R.id.edt_streetNo)).setText("1");
		// The expiry field opens the date wheel dialog rather than taking typed text.
		DatePickerDailog dialog = pickDate(form, R.id.edt_expiry_date, expiry);
		// Only month and year wheels are shown for a card expiry.
		assertEquals(View.GONE, dialog.findViewById(R.id.wheel_day).getVisibility());
		// The field must then hold the month and the two-digit year as four digits, for example
		// "0427" for April of a year ending in 27.
		assertEquals(new SimpleDateFormat("MMyy", Locale.US).format(expiry.getTime()),
				text(form, R.id.edt_expiry_date));
	}

	/** Expiry in an earlier month of a later year. */
	static void fillCard(View form) {
		// Two years ahead and one month back, so both the month and the year differ from today's
		// and the expiry is still in the future.
		fillCard(form, fromToday(2, -1, 0));
	}

	/**
	 * Full happy path from the stand-alone fee screen.
	 */
	@Test
	public void feeScreenPaysAndMakesTheDriverPaid() throws Exception {
		String phone = signedUpDriver();
		PaymentActivity payment = start(PaymentActivity.class, null);
		View form = payment.getWindow().getDecorView();
		// The fee text comes from the server, so the form is filled only after it has loaded.
		waitFor(() -> text(form, R.id.text).equals("REGISTRATION FEE OF $25.0 APPLIES YEARLY"));
		fillCard(form);
		server.approvePayments(true);
		try {
			click(form, R.id.btn_paynow);
			expectAlert("PAYMENT DONE");
			nextStarted(payment, SlideDrawerActivity.class);
			waitUntilPaid(phone);
		} finally {
			// Restores the server's default of declining, even if an assertion above failed.
			server.approvePayments(false);
		}
	}

	/**
	 * With approvals left off, the server declines the card.
	 */
	@Test
	public void declinedPaymentLeavesTheDriverUnpaid() throws Exception {
		String phone = signedUpDriver();
		PaymentActivity payment = start(PaymentActivity.class, null);
		View form = payment.getWindow().getDecorView();
		waitFor(() -> text(form, R.id.text).startsWith("REGISTRATION FEE"));
		fillCard(form);
		click(form, R.id.btn_paynow);
		expectAlert("Error : DECLINED");
		// A decline stays on the fee screen and the server still has the driver as unpaid.
		assertNull(shadowOf(payment).getNextStartedActivity());
		assertEquals("UNPAID", memberType(phone));
	}

	/**
	 * Each click reveals only the first failing check, so fields are fixed one at a time in the
	 * order the screen validates them.
	 */
	@Test
	public void cardIsCheckedBeforePaying() throws Exception {
		signedUpDriver();
		PaymentActivity payment = start(PaymentActivity.class, null);
		View form = payment.getWindow().getDecorView();
		// 15 digits, one short.
		type(payment, R.id.edt_cc_no, "424242424242424");
		click(form, R.id.btn_paynow);
		expectAlert("CREDIT CARD NUMBER SHOULD BE 16 DIGITS LONG");
		type(payment, R.id.edt_cc_no, "4242424242424242");
		click(form, R.id.btn_paynow);
		// The card number is now valid, and the still-empty expiry is the next check.
		expectAlert("EXPIRY DATE SHOULD BE 4 DIGITS LONG");
		// Two years and two months back gives an expiry in the past.
		fillCard(form, fromToday(-2, -2, 0));
		click(form, R.id.btn_paynow);
		expectAlert("INVALID EXPIRY DATE");
		fillCard(form);
		refusesShortCvvAndBlankFields(form);
		// A 4-digit CVV is refused as well, so the CVV must be exactly 3 digits.
		type(payment, R.id.edt_cvvNo, "1234");
		click(form, R.id.btn_paynow);
		expectAlert("CVV NUMBER SHOULD BE 3 DIGITS LONG");
	}

	/** On a filled form: a short CVV and a blank street name are each refused. */
	static void refusesShortCvvAndBlankFields(View form) throws InterruptedException {
		// The three arrays are parallel: the field at index i gets typed[i] and must raise
		// refused[i].
		int[] fields = { R.id.edt_cvvNo, R.id.edt_streetName };
		// A single space counts as a blank street name.
		String[] typed = { "12", " " };
		String[] refused = { "CVV NUMBER SHOULD BE 3 DIGITS LONG", "PLEASE ENTER STREET NAME" };
		for (int i = 0; i < fields.length; i++) {
			TextView field = (TextView) form.findViewById(fields[i]);
			// Keeps the valid value and puts it back after the refusal, so each field is tested
			// alone with the rest of the form valid.
			String filled = field.getText().toString();
			field.setText(typed[i]);
			click(form, R.id.btn_paynow);
			expectAlert(refused[i]);
			field.setText(filled);
		}
	}

	@Test
	public void noFeeShowsNextInsteadOfTheCardForm() throws Exception {
		signedUpDriver();
		// With no charge the screen offers Next instead of the card form.
		server.setSubscriptionCharge("00.00");
		try {
			PaymentActivity payment = start(PaymentActivity.class, null);
			View form = payment.getWindow().getDecorView();
			waitFor(() -> form.findViewById(R.id.btn_next).getVisibility() == View.VISIBLE);
			// The card form stays hidden while Next is shown.
			assertEquals(View.INVISIBLE, form.findViewById(R.id.layout).getVisibility());
			click(form, R.id.btn_next);
			nextStarted(payment, SlideDrawerActivity.class);
		} finally {
			// Puts the usual fee back so other tests see 25.00.
			server.setSubscriptionCharge("25.00");
		}
	}

	@Test
	public void feeFromTheMenuShowsTheNextPaymentDateOncePaid() throws Exception {
		String phone = signedUpDriver();
		// Logs in with the email saved by signedUpDriver and the password used at registration.
		SlideDrawerActivity main = login(pref(KEYS.EMAIL), "secret");
		// Menu position 2 opens the fee as a MakePaymentFragment inside the drawer.
		View form = openMenuItem(main, 2, MakePaymentFragment.class).getView();
		waitFor(() -> text(form, R.id.text).equals("REGISTRATION FEE OF $25.0 APPLIES YEARLY"));
		// Email and phone are filled in from the saved preferences, the phone shown with a leading
		// "+".
		assertEquals(pref(KEYS.EMAIL), text(form, R.id.edt_email));
		assertEquals("+" + phone, text(form, R.id.edt_phone));
		fillCard(form);
		refusesShortCvvAndBlankFields(form);
		server.approvePayments(true);
		try {
			click(form, R.id.btn_paynow);
			expectAlert("PAYMENT DONE");
		} finally {
			server.approvePayments(false);
		}
		// After paying, the drawer activity starts a new copy of itself and finishes the old one.
		nextStarted(main, SlideDrawerActivity.class);
		assertTrue(main.isFinishing());
		waitUntilPaid(phone);

		// A freshly started drawer reloads the subscription, which is now paid.
		SlideDrawerActivity again = start(SlideDrawerActivity.class, null);
		View paid = openMenuItem(again, 2, MakePaymentFragment.class).getView();
		waitFor(() -> text(paid, R.id.text).startsWith("LAST PAYMENT DATE"));
		Calendar next = Calendar.getInstance();
		// The text must end with the date one year from today in yyyy-MM-dd form.
		next.add(Calendar.YEAR, 1);
		assertTrue(text(paid, R.id.text).endsWith(
				new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(next.getTime())));
		// A paid driver is not shown the card form.
		assertEquals(View.INVISIBLE, paid.findViewById(R.id.layout).getVisibility());
	}
}
