package com.cyneza.transeights;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

/**
 * The screen after a verified number: it leads to the account form.
 */
public class New_UserActivity extends Activity implements View.OnClickListener {

	/** The driver's photo for PersonalDetail_Activity; null shows its default picture. */
	public static Bitmap imgBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_user);
		ActionBar actionBar = getActionBar();
		actionBar.setTitle("NEW USER");
		actionBar.setIcon(R.drawable.ic_launcher);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#360809")));
		findViewById(R.id.btn_create).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		startActivity(new Intent(this, CreateAcount_Activity.class));
		overridePendingTransition(R.anim.push_in, R.anim.push_out);
	}
}
