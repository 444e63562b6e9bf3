/*
 * Activity that shows one country name: onCreate reads the "country" string extra from the intent
 * that launched it and puts it in the country TextView.
 */
package com.cyneza.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.cyneza.transeights.R;

public class SingleItemView extends Activity {

	
	String country;
	TextView txtcountry;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before findViewById runs, or the lookup of R.id.country finds
		// no view.
		setContentView(R.layout.singleitemview);

		Intent intent = getIntent();
		// Get the selected country
		country = intent.getStringExtra("country");

		txtcountry = (TextView) findViewById(R.id.country);

		// Set the result to TextView
		txtcountry.setText(country);

		
	}
	
}
