package com.cyneza.utils;

import android.content.Context;

/**
 * The values one screen saves for the next (sign-up, login, profile, payment, location), kept in
 * one preferences file under the names of KEYS.
 */
public class SharedPrefrenceManager {

	public static final String PREFS_NAME = "DriverPreference";

	private static SharedPrefrenceManager instance;

	public static SharedPrefrenceManager getInstance() {
		if (instance == null) {
			instance = new SharedPrefrenceManager();
		}
		return instance;
	}

	public void setPrefrenceValue(Context context, String value, String key) {
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString(key, value).commit();
	}

	public String getSavedPrefrenceValue(Context context, String defaultValue,
			String key) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
				.getString(key, defaultValue);
	}
}
