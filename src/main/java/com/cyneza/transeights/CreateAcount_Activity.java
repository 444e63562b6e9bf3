/*
 * Collects sign-up details and hands off to the personal-detail screen. onCreate binds the views,
 * prefills first name, last name and email from intent extras and the contact number from saved
 * preferences, and wires the Next button to Validation. Validation trims every field, runs its
 * checks in a fixed order and stops at the first failure with an error dialog. Only when all
 * checks pass does it start the next activity and write the entered values to shared preferences.
 */
package com.cyneza.transeights;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.cyneza.connection.AlertDialogManager;
import com.cyneza.utils.KEYS;
import com.cyneza.utils.SharedPrefrenceManager;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreateAcount_Activity extends Activity implements OnClickListener {

	EditText edt_FirstName, edt_LastName, edt_ContactNo, edt_EmailId,
			edt_Password, edt_ConformPassword, edt_Answer;
	Spinner edt_SecurityQue;
	RelativeLayout main_container;
	Button btn_Next;
	
	String personPhotoUrl;

	/**
	 * security_que changes only in the spinner listener; starting it as an empty string keeps the
	 * trim() call in Validation from failing on null if no selection event has fired yet.
	 */
	String firstName = "", lastName = "", contact_no = "",
			email_id = "", password = "", conform_password = "",
			security_que = "", answer = "";

	AlertDialogManager alert = new AlertDialogManager();

	SharedPrefrenceManager prefobj;
    
	public CreateAcount_Activity() {
		// Taken in the constructor so it is already available when onCreate reads the saved mobile
		// number.
		prefobj = SharedPrefrenceManager.getInstance();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_account);
		main_container = (RelativeLayout) findViewById(R.id.main_container);

		// ActionBar
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("SIGN UP");
		actionBar.setIcon(R.drawable.ic_launcher);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#360809")));

		// EditText
		edt_FirstName = (EditText) findViewById(R.id.edt_first_name);
		edt_LastName = (EditText) findViewById(R.id.edt_last_name);
		edt_ContactNo = (EditText) findViewById(R.id.edt_contact_no);
		edt_EmailId = (EditText) findViewById(R.id.edt_email_id);
		edt_Password = (EditText) findViewById(R.id.edt_password);
		edt_Answer = (EditText) findViewById(R.id.edt_answer);
		edt_ConformPassword = (EditText) findViewById(R.id.edt_conform_password);
		edt_SecurityQue = (Spinner) findViewById(R.id.edt_security_que);

		// Creating adapter for spinner
		@SuppressWarnings({ "deprecation" })
		ArrayAdapter<CharSequence> adapter = ArrayAdapter
				.createFromResource(this, R.array.security_que,
						R.layout.spinner_item);
		// attaching data adapter to spinner
		edt_SecurityQue.setAdapter(adapter);

		edt_SecurityQue
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					// Keeps the chosen entry's text; Validation treats an entry equal to "security
					// question", ignoring case and surrounding spaces, as the placeholder and
					// rejects it.
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// On selecting a spinner item
						security_que = edt_SecurityQue.getSelectedItem()
								.toString();
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}

				});

		// get intent data to activity
		Intent idata = getIntent();
		// A missing extra makes getStringExtra return null and toUpperCase throw; the catch
		// absorbs it, so the fields after it, including the contact number, stay empty. Locale.UK
		// fixes the upper-casing rules whatever the device locale is.
		try {

			edt_FirstName.setText(idata.getStringExtra("FNAME").toUpperCase(
					Locale.UK));
			edt_LastName.setText(idata.getStringExtra("LNAME").toUpperCase(
					Locale.UK));
			edt_EmailId.setText(idata.getStringExtra("EMAIL").toUpperCase(
					Locale.UK));
			edt_ContactNo.setText("+"
					+ prefobj.getSavedPrefrenceValue(this, "", KEYS.MOBILE_NO));

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Touching the background hides the soft keyboard; returning false leaves the touch
		// unconsumed so normal handling of the event continues.
		main_container.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard(v);
				return false;
			}
		});

		btn_Next = (Button) findViewById(R.id.btn_next);
		btn_Next.setOnClickListener(this);

	}

	// button method
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_next:
			Validation();
			break;

		default:
			break;
		}

	}

	/**
	 * Only the first failing check is reported: with an empty first name and a bad email, only the
	 * first-name dialog appears. Trimming makes a field of spaces count as empty. The password
	 * needs at least 4 characters after trimming, so "abc" fails and "abcd" passes, and the
	 * confirmation must equal it exactly, case included.
	 */
	public void Validation() {

		firstName = edt_FirstName.getText().toString().trim();
		lastName = edt_LastName.getText().toString().trim();
		contact_no = edt_ContactNo.getText().toString().trim();
		email_id = edt_EmailId.getText().toString().trim();
		password = edt_Password.getText().toString().trim();
		conform_password = edt_ConformPassword.getText().toString().trim();
		answer = edt_Answer.getText().toString().trim();

		if (firstName.length() <= 0) {
			alert.showAlertDialog(CreateAcount_Activity.this,
					"REGISTRATION ERROR!", "PLEASE ENTER FIRST NAME", false);

		} else if (lastName.length() <= 0) {
			alert.showAlertDialog(CreateAcount_Activity.this,
					"REGISTRATION ERROR!", "PLEASE ENTER LAST NAME", false);

		}

		else if (!isValidEmail(email_id) || email_id.length() <= 0) {
			alert.showAlertDialog(CreateAcount_Activity.this,
					"REGISTRATION ERROR!", "INVALID EMAIL ADDRESS", false);

		} else if (password.length() <= 0 || !(password.length() >= 4)) {
			alert.showAlertDialog(CreateAcount_Activity.this,
					"REGISTRATION ERROR!",
					"PASSWORD SHOULD BE ATLEAST 4 CHARACTERS LONG", false);

		} else if (conform_password.length() <= 0
				|| !conform_password.equals(password)) {
			alert.showAlertDialog(CreateAcount_Activity.this,
					"REGISTRATION ERROR!", "PASSWORD NOT MATCH", false);

		} else if (security_que.trim().equalsIgnoreCase("security question")) {
			alert.showAlertDialog(CreateAcount_Activity.this,
					"REGISTRATION ERROR!", "PLEASE CHOOSE SECURITY QUESTION",
					false);

		} else if (answer.length() <= 0) {
			alert.showAlertDialog(CreateAcount_Activity.this,
					"REGISTRATION ERROR!", "PLEASE ENTER ANSWER", false);

		}

		else {
			// The new activity is created only after this handler returns on the UI thread, so the
			// preference writes below are done before it starts. The contact number is not among
			// the stored values.
			Intent intent = new Intent(CreateAcount_Activity.this,
					PersonalDetail_Activity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_in, R.anim.push_out);

			prefobj.setPrefrenceValue(this, firstName, KEYS.FNAME);
			prefobj.setPrefrenceValue(this, lastName, KEYS.LNAME);
			prefobj.setPrefrenceValue(this, email_id, KEYS.EMAIL);
			prefobj.setPrefrenceValue(this, password, KEYS.PASSWORD);
			prefobj.setPrefrenceValue(this, conform_password,
					KEYS.CONFORM_PASSWORD);
			prefobj.setPrefrenceValue(this, security_que, KEYS.SECURITY_QUE);
			prefobj.setPrefrenceValue(this, answer, KEYS.ANSWER);

		}

	}

	// varify valid Email
	private boolean isValidEmail(String email) {
		String EMAIL_PATTERN = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+";

		Pattern pattern = Pattern.compile(EMAIL_PATTERN);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

	// Hide keyboard from screen

	protected void hideKeyboard(View view) {
		// HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
		InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		in.hideSoftInputFromWindow(view.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		// The up arrow, enabled in onCreate, closes this screen.
		case android.R.id.home:
			finish();
			break;

		default:
			break;

		}

		return super.onOptionsItemSelected(item);

	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		finish();

	}

}
