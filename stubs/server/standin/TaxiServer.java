/*
 * Stand-in for the taxi service's server (utils/WebServicesUrl), which cannot be had. A small
 * HTTP server on 127.0.0.1 that keeps drivers, verification codes, sessions, ride orders,
 * comments, payments and positions in memory and answers every endpoint the app posts to, from
 * that state, with the JSON keys the app sends and reads. It is the billing side too: payments
 * are declined unless approvePayments(true) was called. Mail and SMS the real server would send
 * are written to its log. Ride offers are made with createOrder(), which gives the push message
 * the app's GCMIntentService parses; delivering it is the push host's part.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TaxiServer {

	/** The system property WebServicesUrl reads the server's address from. */
	public static final String URL_PROPERTY = "webservices.url";

	/** The driver's record, as register stores it and get_profile_by_id returns it. */
	static final String[] PROFILE_KEYS = { "firstname", "lastname", "email", "phone", "dob",
			"address", "city", "state", "Country", "postal_code", "Driving_License_Number",
			"chose_vehicle", "license_plate_number", "taxi_license", "pets_allowed",
			"wheel_chair_assessible", "passangers_allowed", "gender" };
	static final String[] PICTURES = { "driver_pic", "taxi_pic" };

	private static TaxiServer running;

	/** What the server sent by mail or SMS, and the payments it took, in order. */
	public final List<String> log = Collections.synchronizedList(new ArrayList<String>());

	private final HttpServer http;
	private final String base;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, String> pendingCodes = new HashMap<String, String>();
	private final Set<String> verifiedPhones = new HashSet<String>();
	private final Map<String, Driver> drivers = new LinkedHashMap<String, Driver>();
	private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	private final List<String[]> comments = new ArrayList<String[]>();
	private String subscriptionCharge = "25.00";
	private boolean approvePayments;

	static final class Driver {
		final String id;
		final JSONObject profile = new JSONObject();
		final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
		String password, gcm, session, latitude, longitude;
		String memberType = "UNPAID";
		Calendar lastPayment;

		Driver(String id) {
			this.id = id;
		}
	}

	static final class Order {
		final String id, tid, driverId, addressFrom, addressTo, price;
		String status = "OFFERED";

		Order(String id, String tid, String driverId, String addressFrom, String addressTo, String price) {
			this.id = id;
			this.tid = tid;
			this.driverId = driverId;
			this.addressFrom = addressFrom;
			this.addressTo = addressTo;
			this.price = price;
		}
	}

	/** Starts the server once per JVM and points the app at it. */
	public static synchronized TaxiServer start() throws IOException {
		if (running == null) {
			running = new TaxiServer();
			System.setProperty(URL_PROPERTY, running.base + "api/");
		}
		return running;
	}

	private TaxiServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.setExecutor(Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, "stand-in server");
			thread.setDaemon(true);
			return thread;
		}));
		http.createContext("/app/", this::handle);
		http.start();
		base = "http://127.0.0.1:" + http.getAddress().getPort() + "/app/";
	}

	public synchronized void setSubscriptionCharge(String charge) {
		subscriptionCharge = charge;
	}

	/** The card processor's answer: declined unless a test turns approval on. */
	public synchronized void approvePayments(boolean approve) {
		approvePayments = approve;
	}

	/** A ride offered to a driver; returns the push message that tells the driver of it. */
	public synchronized String createOrder(String driverId, String addressFrom, String sourceLatLng,
			String addressTo, String destLatLng, String price) throws JSONException {
		Driver driver = drivers.get(driverId);
		if (driver == null) {
			throw new IllegalArgumentException("unknown driver " + driverId);
		}
		Order order = new Order(String.valueOf(orders.size() + 1), token(6), driverId,
				addressFrom, addressTo, price);
		orders.put(order.id, order);
		JSONObject data = new JSONObject().put("noti", "DRIVER_assign_driver")
				.put("message", "New ride request").put("id", driverId).put("tid", order.tid)
				.put("order_id", order.id).put("source_ll", sourceLatLng)
				.put("dest_ll", destLatLng).put("address_from", addressFrom)
				.put("address_to", addressTo);
		String message = new JSONObject().put("data", data).toString();
		send("Push to " + driver.gcm + ": " + message);
		return message;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring("/app/".length());
		byte[] body;
		String type = "application/json; charset=utf-8";
		int status = 200;
		try {
			if (path.startsWith("pics/")) {
				body = picture(path.substring("pics/".length()));
				type = "image/png";
				if (body == null) {
					status = 404;
					body = new byte[0];
				}
			} else {
				String request = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
				Object reply = answer(path.substring(path.lastIndexOf('/') + 1),
						request.trim().isEmpty() ? new JSONObject() : new JSONObject(request));
				if (reply == null) {
					status = 404;
					reply = data("Unknown endpoint");
				}
				body = reply.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (JSONException e) {
			status = 400;
			body = ("{\"data\":\"Bad request\"}").getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private synchronized Object answer(String endpoint, JSONObject req) throws JSONException {
		switch (endpoint) {
		case "submit_mobileverify": {
			String phone = req.optString("mobile_no");
			if (phone.isEmpty()) {
				return data("Mobile number missing");
			}
			if (verifiedPhones.contains(digits(phone))) {
				return data("Already Varified");
			}
			String code = String.valueOf(1000 + random.nextInt(9000));
			pendingCodes.put(code, digits(phone));
			send("SMS to " + phone + ": your verification code is " + code);
			return data("Success");
		}
		case "do_mobileverify": {
			String phone = pendingCodes.remove(req.optString("v_id"));
			if (phone == null) {
				return data("Invalid verification code");
			}
			verifiedPhones.add(phone);
			return data("Success");
		}
		case "register": {
			String email = req.optString("email");
			if (email.isEmpty() || req.optString("create_password").isEmpty()) {
				return data("Email and password are required");
			}
			if (byEmail(email) != null) {
				return data("Email already registered");
			}
			Driver driver = new Driver(String.valueOf(drivers.size() + 1));
			for (String key : PROFILE_KEYS) {
				driver.profile.put(key, req.optString(key));
			}
			for (String key : PICTURES) {
				if (!req.optString(key).isEmpty()) {
					driver.pictures.put(key, Base64.getMimeDecoder().decode(req.getString(key)));
				}
			}
			driver.password = req.getString("create_password");
			driver.gcm = req.optString("gcm");
			drivers.put(driver.id, driver);
			send("Mail to " + email + ": welcome, your driver account is registered");
			return data("success").put("id", driver.id);
		}
		case "login": {
			Driver driver = byCredentials(req);
			if (driver == null) {
				return data("Wrong credentials");
			}
			if (driver.session != null) {
				return data("User already logged in");
			}
			driver.session = token(16);
			driver.gcm = req.optString("gcm");
			return data("success").put("id", driver.id)
					.put("firstname", driver.profile.getString("firstname"))
					.put("lastname", driver.profile.getString("lastname"))
					.put("phone", driver.profile.getString("phone"))
					.put("session", driver.session);
		}
		case "login_verify": {
			Driver driver = byCredentials(req);
			if (driver == null) {
				return data("Wrong credentials");
			}
			driver.session = null;
			send("Mail to " + driver.profile.getString("email")
					+ ": your session on another device was ended");
			return data("success");
		}
		case "logout": {
			Driver driver = byEmail(req.optString("email"));
			if (driver == null || driver.session == null
					|| !driver.session.equals(req.optString("session"))) {
				return data("Invalid session");
			}
			driver.session = null;
			return data("success");
		}
		case "forgotpassword": {
			Driver driver = byEmail(req.optString("email"));
			if (driver == null) {
				return data("Email is not registered");
			}
			send("Mail to " + driver.profile.getString("email") + ": follow this link to reset your password");
			return data("Success");
		}
		case "get_profile_by_id": {
			Driver driver = drivers.get(req.optString("id"));
			if (driver == null) {
				return data("Unknown driver");
			}
			JSONObject reply = new JSONObject(driver.profile.toString()).put("data", "success");
			for (String key : PICTURES) {
				reply.put(key, driver.pictures.containsKey(key) ? base + "pics/" + driver.id + "/" + key : "");
			}
			return reply;
		}
		case "update_profile_by_id": {
			Driver driver = drivers.get(req.optString("id"));
			if (driver == null) {
				return data("Unknown driver");
			}
			for (String key : PROFILE_KEYS) {
				if (req.has(key)) {
					driver.profile.put(key, req.getString(key));
				}
			}
			return data("success");
		}
		case "comment": {
			Driver driver = drivers.get(req.optString("id"));
			if (driver == null) {
				return data("Unknown driver");
			}
			comments.add(new String[] { driver.id, req.optString("comment") });
			return data("Success");
		}
		case "change_phone":
		case "change_email": {
			Driver driver = byEmail(req.optString(endpoint.equals("change_phone") ? "email" : "old_email"));
			String phone = req.optString(endpoint.equals("change_phone") ? "old_mobile_no" : "mobile_no");
			if (driver == null || !digits(driver.profile.getString("phone")).equals(digits(phone))) {
				return data("No driver with that email and mobile number");
			}
			send("Mail to " + driver.profile.getString("email") + ": follow this link to change your "
					+ (endpoint.equals("change_phone") ? "mobile number" : "email address"));
			return data("Success");
		}
		case "subscriptioncharge":
			return data("success").put("Subscription Charge", subscriptionCharge);
		case "docvd_payment": {
			Driver driver = drivers.get(req.optString("cust_id"));
			JSONObject receipt = new JSONObject().put("data", "success");
			if (driver == null) {
				receipt.put("ResponseCode", "476").put("Message", "UNKNOWN CUSTOMER");
			} else if (!approvePayments) {
				receipt.put("ResponseCode", "481").put("Message", "DECLINED");
			} else {
				driver.lastPayment = Calendar.getInstance();
				receipt.put("ResponseCode", "027").put("Message", "APPROVED");
				send("Payment of $" + req.optString("amount") + " by driver " + driver.id + " approved");
			}
			return data("success").put("receipt", receipt);
		}
		case "setmembership": {
			Driver driver = byCredentials(req);
			if (driver == null) {
				return data("Wrong credentials");
			}
			if (driver.lastPayment == null) {
				return data("No approved payment");
			}
			driver.memberType = req.optString("member_type");
			return data("success");
		}
		case "get_subscription_by_mobile": {
			Driver driver = byPhone(req.optString("phone"));
			if (driver == null) {
				return data("Unknown mobile number");
			}
			SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			Calendar now = Calendar.getInstance();
			JSONObject reply = data("success").put("now", day.format(now.getTime()));
			String dateTo = "", expiry = "", tenDaysBefore = "", memberType = "UNPAID";
			if (driver.lastPayment != null) {
				Calendar exp = (Calendar) driver.lastPayment.clone();
				exp.add(Calendar.YEAR, 1);
				dateTo = day.format(driver.lastPayment.getTime());
				expiry = day.format(exp.getTime());
				if (now.before(exp)) {
					memberType = driver.memberType;
				}
				exp.add(Calendar.DAY_OF_MONTH, -10);
				tenDaysBefore = day.format(exp.getTime());
			}
			return reply.put("member_type", memberType).put("date_to", dateTo)
					.put("exp_date", expiry).put("ten_day_before_exp_date", tenDaysBefore);
		}
		case "driver_reply": {
			Order order = orders.get(req.optString("order_id"));
			if (order == null || !order.tid.equals(req.optString("tid"))
					|| !order.driverId.equals(req.optString("driver_id"))
					|| !order.status.equals("OFFERED")) {
				return data("failed").put("message", "Ride is no longer available");
			}
			boolean accept = req.optString("status").equals("ACCEPT");
			order.status = accept ? "ACCEPTED" : "DECLINED";
			return data("success").put("message", accept ? "Ride accepted" : "Ride declined");
		}
		case "driver_history_by_id": {
			JSONArray history = new JSONArray();
			for (Order order : orders.values()) {
				if (order.driverId.equals(req.optString("id")) && order.status.equals("ACCEPTED")) {
					history.put(new JSONObject().put("pre_price", order.price)
							.put("address_from", order.addressFrom).put("address_to", order.addressTo));
				}
			}
			return history;
		}
		case "location": {
			Driver driver = byCredentials(req);
			if (driver == null) {
				return data("Wrong credentials");
			}
			driver.latitude = req.optString("latitude");
			driver.longitude = req.optString("longitude");
			return data("success");
		}
		default:
			return null;
		}
	}

	/** The position the driver last reported, as "latitude,longitude", or null. */
	public synchronized String position(String driverId) {
		Driver driver = drivers.get(driverId);
		return driver == null || driver.latitude == null ? null : driver.latitude + "," + driver.longitude;
	}

	private synchronized byte[] picture(String idAndKey) {
		String[] parts = idAndKey.split("/");
		Driver driver = parts.length == 2 ? drivers.get(parts[0]) : null;
		return driver == null ? null : driver.pictures.get(parts[1]);
	}

	private Driver byEmail(String email) throws JSONException {
		for (Driver driver : drivers.values()) {
			if (driver.profile.getString("email").equalsIgnoreCase(email)) {
				return driver;
			}
		}
		return null;
	}

	private Driver byCredentials(JSONObject req) throws JSONException {
		Driver driver = byEmail(req.optString("email"));
		return driver != null && driver.password.equals(req.optString("create_password")) ? driver : null;
	}

	private Driver byPhone(String phone) throws JSONException {
		for (Driver driver : drivers.values()) {
			if (!digits(phone).isEmpty() && digits(driver.profile.getString("phone")).equals(digits(phone))) {
				return driver;
			}
		}
		return null;
	}

	private static String digits(String phone) {
		return phone.replaceAll("[^0-9]", "");
	}

	private static JSONObject data(String data) throws JSONException {
		return new JSONObject().put("data", data);
	}

	private String token(int length) {
		StringBuilder token = new StringBuilder();
		for (int i = 0; i < length; i++) {
			token.append(Character.forDigit(random.nextInt(16), 16));
		}
		return token.toString();
	}

	private void send(String message) {
		log.add(message);
		System.out.println("[stand-in server] " + message);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
