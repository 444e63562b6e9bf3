/*
 * Shared string constants that name fields such as user, driver, location and order data, so that
 * every caller spells each key the same way.
 */
package com.cyneza.utils;

public class KEYS {
	
	/**
	 * These fields are public static but not final, so any code can reassign a key at runtime, and
	 * every later reader then sees the new text.
	 */
	public static String FNAME="fname";
	public static String LNAME="lname";
	public static String USERID="userid";
	public static String EMAIL="email";
	public static String CITY="city";
	public static String SESSION="session";
	public static String MOBILE_NO="mobile_no";
	public static String PASSWORD="password";
	public static String CONFORM_PASSWORD="conform_password";
	public static String SECURITY_QUE="security_que";
	public static String ANSWER="answer";
	public static String DOB="dob";
	public static String ADDRESS="address";
	public static String POSTAL_CODE="postal_code";
	public static String LICENSE_NUMBER="license_number";
	/**
	 * The constant names end in _STRING but the values do not, so the keys are driver_image and
	 * taxi_image.
	 */
	public static String DRIVER_IMAGE_STRING="driver_image";
	public static String TAXI_IMAGE_STRING="taxi_image";
	public static String DRIVER_ID="driver_id";
	public static String TAG="tag";
	public static String LATITUDE="latitude";
	public static String LONGITUDE="longitude";
	public static String STATE="state";
	public static String COUNTRY="country";
	public static String DRIVER_URL="driver_url";
	public static String TAXI_URL="taxi_url";
	public static String COUNT="count";
	public static String TID="tid";
	public static String ORDER_ID="order_id";

}
