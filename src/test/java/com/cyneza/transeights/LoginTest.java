/*
 * Drives the login screens against TaxiServer. Each test registers a fresh driver under a unique
 * email, fills and clicks the screens, then checks alerts, saved preferences and the server's mail
 * log. One test covers a wrong password and a second login while a session is still open. Another
 * walks the forgot-password screen through its empty, unregistered and registered email cases.
 */
package com.cyneza.transeights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.cyneza.utils.KEYS;

import org.junit.Test;

/** Logging in, ending another session, and resetting a password. */
public class LoginTest extends AppTestSupport {

	@Test
	public void loginOpensTheMainScreenAndKeepsTheSession() throws Exception {
		String email = unique("login") + "@example.com";
		String id = registerDriver(email, "secret", "15557770000");
		login(email, "secret");
		assertEquals(id, pref(KEYS.DRIVER_ID));
		assertEquals("15557770000", pref(KEYS.MOBILE_NO));
		// Only the length of the session token is fixed; its content is not checked.
		assertEquals(16, pref(KEYS.SESSION).length());
	}

	@Test
	public void wrongPasswordIsRefusedAndASecondDeviceCanEndTheFirstSession() throws Exception {
		String email = unique("twice") + "@example.com";
		registerDriver(email, "secret", "15557770001");
		Login_Activity login = start(Login_Activity.class, null);
		View screen = login.getWindow().getDecorView();
		type(login, R.id.edt_user_email, email);
		type(login, R.id.edt_password, "wrong");
		click(screen, R.id.btn_login);
		expectAlert("USERNAME/PASSWORD IS INCORRECT");

		// This login on a new screen now holds the session, so retrying on the first screen is
		// refused.
		login(email, "secret");
		// The first screen still holds the email, so only the password is retyped.
		type(login, R.id.edt_password, "secret");
		click(screen, R.id.btn_login);
		expectAlert("User already Logged in");
		assertEquals(View.VISIBLE, screen.findViewById(R.id.newText).getVisibility());
		// Tapping newText asks the server to end the other session and mail the driver; it starts
		// no screen, as checked below.
		click(screen, R.id.newText);
		waitFor(() -> text(screen, R.id.newText).startsWith("AN EMAIL WAS SENT TO " + email));
		assertTrue(server.log.contains("Mail to " + email + ": your session on another device was ended"));
		assertNull(shadowOf(login).getNextStartedActivity());
		// With the other session ended, logging in again succeeds.
		login(email, "secret");
	}

	@Test
	public void forgottenPasswordSendsAMailAndLeadsBackToLogin() throws Exception {
		String email = unique("forgot") + "@example.com";
		registerDriver(email, "secret", "15557770002");
		Login_Activity login = start(Login_Activity.class, null);
		click(login.getWindow().getDecorView(), R.id.txt_forget_pass);
		ForgotPassword_Activity forgot = follow(login, ForgotPassword_Activity.class);
		View screen = forgot.getWindow().getDecorView();
		click(screen, R.id.btn_resetPass);
		expectAlert("PLEASE ENTER EMAIL ADDRESS");
		type(forgot, R.id.edt_email, "nobody@example.com");
		click(screen, R.id.btn_resetPass);
		expectAlert("EMAIL IS NOT REGISTERED");

		type(forgot, R.id.edt_email, email);
		click(screen, R.id.btn_resetPass);
		// The back button appears only after the server's reply, so its visibility shows that the
		// reply was handled.
		waitFor(() -> screen.findViewById(R.id.btn_backTrans).getVisibility() == View.VISIBLE);
		assertEquals("AN EMAIL WAS SEND TO " + email + ". PLEASE CHECK YOUR INBOX AND FOLLOW THE STEPS PROVIDED.",
				text(screen, R.id.text_change));
		assertTrue(server.log.contains("Mail to " + email + ": follow this link to reset your password"));
		click(screen, R.id.btn_backTrans);
		nextStarted(forgot, Login_Activity.class);
	}
}
