/*
 * Shows a contact's name, number and email passed in through the launching Intent, and lets the
 * user invite that contact by email or SMS. onCreate reads the extras and fills the text views;
 * onClick either opens an ACTION_SEND chooser for the email address or asks for confirmation
 * before calling sendSMS. sendSMS hands the text to SmsManager with sent and delivered
 * PendingIntents and registers one receiver for each broadcast, which report the outcome as
 * toasts. The receiver fields are shared by sendSMS, unregisterSmsReceivers and onDestroy, so only
 * the latest pair stays registered until the activity is destroyed.
 */
package com.cyneza.transeights;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class SMS_Email_Activity extends Activity implements View.OnClickListener {

	TextView txt_Name, txt_Contact, txt_Email;
	ImageView btn_sms, btn_email;
	/**
	 * contactNo and email stay null when the matching extra is absent, because the trim calls in
	 * onCreate throw and the catch swallows the error.
	 */
	String name, contactNo, email, message;
	Intent intent;
	/**
	 * Hold the receivers registered by the most recent sendSMS so that they can be unregistered
	 * later; both are null until the first send.
	 */
	BroadcastReceiver sentReceiver, deliveredReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms_email_screen);

		// setting action bar and its icon
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true); // show back icon/arrow
		actionBar.setIcon(R.drawable.ic_launcher);

		// get data from intent
		try {
			// If the Contact extra is absent, its trim throws before Email is read, so contactNo
			// and email both stay null; the catch lets onCreate carry on.
			intent = getIntent();
			name = intent.getStringExtra("Name");
			contactNo = intent.getStringExtra("Contact").trim();
			email = intent.getStringExtra("Email").trim();

		} catch (Exception e) {
			e.printStackTrace();
		}

		// find view by ids
		txt_Name = (TextView) findViewById(R.id.name);
		txt_Contact = (TextView) findViewById(R.id.number);
		txt_Email = (TextView) findViewById(R.id.email);

		btn_sms = (ImageView) findViewById(R.id.sms);
		btn_email = (ImageView) findViewById(R.id.btn_email);

		// set data to textview
		try {
			txt_Name.setText(name);
			txt_Contact.setText(contactNo);

			// check blank condition
			if (email.length() == 0)
				txt_Email.setText("EMAIL ADDRESS NOT AVAILABLE");
			else
				txt_Email.setText(email);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// set listener
		btn_sms.setOnClickListener(this);
		btn_email.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_email:
			try {
				// open a mail app chooser to send email
				if (email.length() > 0) {
					Intent emailIntent = new Intent(Intent.ACTION_SEND);
					// EXTRA_EMAIL takes an array of addresses; this one holds the contact's
					// address plus an empty second entry.
					String[] recipients = { email, "" };
					emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
					emailIntent.putExtra(Intent.EXTRA_SUBJECT,
							"Invitation to install Trans8 App");
					emailIntent
							.putExtra(
									Intent.EXTRA_TEXT,
									"Hi, I have just downloaded Trans8 app, it's a very exciting way to commute \"You can also download it from\" our App store link: https://play.google.com/store/apps/details?id=com.cyneza.transeights");

					// With text/plain and createChooser the user picks any app that handles
					// plain-text sends, with the chooser title shown above the list.
					emailIntent.setType("text/plain");
					startActivity(Intent.createChooser(emailIntent,
							"Send mail..."));
				} else
					Toast.makeText(getBaseContext(),
							"EMAIL ADDRESS NOT AVAILABLE", Toast.LENGTH_LONG)
							.show();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getBaseContext(), "EMAIL ADDRESS NOT AVAILABLE",
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.sms:

			try {
				// open alert dialog to send SMS
				new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle("Send SMS")
						.setMessage(
								"CARRIER CHARGES MAY APPLY, ARE YOU SURE YOU WANT TO SEND SMS")
						.setPositiveButton(R.string.yes,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// check blank condition
										message = "Hi, I have just downloaded Trans8 app, it's a very exciting way to commute \"You can also download it from\" our App store link: https://play.google.com/store/apps/details?id=com.cyneza.transeights";
										// message is always assigned just above, so in practice
										// this check turns on contactNo being non-empty.
										if (contactNo.length() > 0
												&& message.length() > 0)
											sendSMS(contactNo, message);
										else
											Toast.makeText(
													getBaseContext(),
													"PLEASE ENTER CONTACT NUMBER.",
													Toast.LENGTH_SHORT).show();
									}
								}).setNegativeButton(R.string.no, null).show();
			} catch (Exception e) {

				e.printStackTrace();
			}
			break;
		}
	}

	// send sms and show result of sms sending using BroadcastReceiver
	private void sendSMS(String phoneNumber, String message) {
		String SENT = "SMS_SENT";
		String DELIVERED = "SMS_DELIVERED";

		// Both PendingIntents broadcast plain action strings that the receivers below filter on;
		// SmsManager fires sentPI when the message is sent or fails and deliveredPI when a
		// delivery report arrives.
		PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, new Intent(
				SENT), 0);

		PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0,
				new Intent(DELIVERED), 0);

		SmsManager sms = SmsManager.getDefault();
		// The second argument is the service-centre address; null uses the default one.
		sms.sendTextMessage(phoneNumber, null, message, sentPI, deliveredPI);

		// one pair of receivers at a time: the last send's pair goes, and onDestroy drops this one
		unregisterSmsReceivers();

		// ---when the SMS has been sent---
		registerReceiver(sentReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// getResultCode carries the outcome SmsManager set for sentPI; codes not listed
				// here show no toast.
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					Toast.makeText(SMS_Email_Activity.this, "SMS sent",
							Toast.LENGTH_SHORT).show();
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					Toast.makeText(SMS_Email_Activity.this,
							"Generic failure", Toast.LENGTH_SHORT).show();
					break;
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					Toast.makeText(SMS_Email_Activity.this, "No service",
							Toast.LENGTH_SHORT).show();
					break;
				case SmsManager.RESULT_ERROR_NULL_PDU:
					Toast.makeText(SMS_Email_Activity.this, "Null PDU",
							Toast.LENGTH_SHORT).show();
					break;
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					Toast.makeText(getBaseContext(), "Radio off",
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}, new IntentFilter(SENT));

		// ---when the SMS has been delivered---
		registerReceiver(deliveredReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					Toast.makeText(SMS_Email_Activity.this, "SMS delivered",
							Toast.LENGTH_SHORT).show();
					break;
				// RESULT_CANCELED is the code the delivery report carries when it comes back
				// without success.
				case Activity.RESULT_CANCELED:
					Toast.makeText(SMS_Email_Activity.this,
							"SMS not delivered", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}, new IntentFilter(DELIVERED));
	}

	/**
	 * sendSMS assigns both fields on every call, so a non-null sentReceiver means the whole pair
	 * exists and can be unregistered.
	 */
	private void unregisterSmsReceivers() {
		if (sentReceiver != null) {
			unregisterReceiver(sentReceiver);
			unregisterReceiver(deliveredReceiver);
		}
	}

	@Override
	protected void onDestroy() {
		// Receivers still registered when an activity is destroyed are reported as leaked by the
		// platform, so they are released before super.onDestroy.
		unregisterSmsReceivers();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		finish(); // finish the current activity
		// overridePendingTransition follows finish so that the custom animations apply to this
		// close.
		overridePendingTransition(R.anim.anim_in, R.anim.anim_out); // set the
																	// animation
																	// when
																	// back
																	// pressed
	}

	// action bar handle event
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow enabled in onCreate arrives with this id; it closes the screen with the
		// same animation as Back, then still falls through to super.
		case android.R.id.home: // handle back / arrow click
			finish();
			overridePendingTransition(R.anim.anim_in, R.anim.anim_out); // set the
																		// animation
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
