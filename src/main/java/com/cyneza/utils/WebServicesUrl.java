/*
 * Builds the web service endpoint URLs by appending a path name to one base URL. The base comes
 * from the webservices.url system property, with a built-in default, and each other constant is
 * computed from it once when the class is initialized.
 */
package com.cyneza.utils;

public class WebServicesUrl {

	/**
	 * The base must end with a slash because the endpoints are plain concatenations: a base ending
	 * in /api gives /apiregister for REGISTERED.
	 */
	public static String URL=System.getProperty("webservices.url", "http://www.taxiservice.example/app/api/");
	/**
	 * These values are fixed when the class loads, so assigning a new URL afterwards leaves them
	 * pointing at the old base.
	 */
	public static String REGISTERED=URL+"register";
	public static String LOGIN=URL+"login";
	public static String LOCATION=URL+"location";
	public static String GET_MEMBER_SHIP=URL+"getmembership";
	public static String DO_PAYMENT=URL+"dopayment";
	public static String FORGOT_PASSWORD=URL+"forgotpassword";
	public static String SUB_CHARGE=URL+"subscriptioncharge";
	public static String SUBMIT_MOBILE=URL+"docvd_payment";
	public static String PROFILE=URL+"get_profile_by_id";
	public static String VERIFYSMS=URL+"submit_mobileverify";
	public static String CODEVERIFY=URL+"do_mobileverify";
	public static String LOGOUT=URL+"logout";
	public static String UPDATE_PROFILE=URL+"update_profile_by_id";
	public static String GET_SUBCRIPTION_BY_ID=URL+"get_subscription_by_id";
	public static String COMMENT=URL+"comment";
	public static String SET_MEMBER_SHIP=URL+"setmembership";
	public static String GET_SUB_BY_MOBILE=URL+"get_subscription_by_mobile";
	public static String SESSION=URL+"login_verify";
	public static String MYGCM=URL+"my_gcm";
	public static String CHANGE_PHONE=URL+"change_phone";
	public static String CHANGE_EMAIL=URL+"change_email";
	public static String DRIVER_HISTORY=URL+"driver_history_by_id";
	public static String DRIVER_REPLY=URL+"driver_reply";
	public static String ASSIGNMENT_DONE=URL+"assignment_done_by_driver";

}
