/*
 * Part of the backend replacement: ConfigActions.php, LoginActions.php, WizardActions.php and
 * SettingsActions.php, i.e. the server config, salts and password hashes, login and remember-me
 * tokens, sessions, sign-up and form validation, password reset by code, profiles, PINs, password
 * change, sub-users and channel settings.
 */
package stubserver;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import java.text.DateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.BackendServer.Req;
import stubserver.BackendServer.SessionError;
import stubserver.State.Session;
import stubserver.State.User;

import static stubserver.BackendServer.num;
import static stubserver.BackendServer.obj;

/**
 * Answers the backend's account actions from the shared State (server config, login and salts,
 * sign-up checks and user creation, profile and sub-user settings), keeping per-client values such
 * as the new salt and the logged-in user id in the request's PHP-style cookie session.
 */
final class Accounts {
	/** The app's error numbers (helpers/AioErrorCodes). */
	static final int INVALID_EMAIL = 1, INVALID_CODE = 2, NOT_FOUND = 3, USERNAME_TAKEN = 4, EMAIL_TAKEN = 5, GENERAL = 6;
	private static final String PHP_COOKIE = "PHPSESSID";

	private final State mState;

	Accounts(State state) {
		mState = state;
	}

	/**
	 * Gives the request its cookie session, as PHP's session_start would. The app keeps cookies, so
	 * the salt handed out by getNewSaltValue is known when the hash made with it comes back. Without
	 * a cookie the values last stored by any request are used.
	 */
	void phpSession(Req r) {
		String id = r.cookies.get(PHP_COOKIE);
		if (id == null || id.isEmpty()) {
			id = mState.randomHex(12);
			r.setCookies.put(PHP_COOKIE, id);
		}
		r.php = mState.phpSessions.computeIfAbsent(id, k -> new HashMap<>());
	}

	/**
	 * Unlike PHP's session_start, where session data belongs to one session id only, a key missing
	 * from this request's session is read from a shared map that every setPhp call also fills, so
	 * a salt or user id stored by one client can reach a request made under another cookie
	 * session.
	 */
	private Object php(Req r, String key) {
		Object value = r.php.get(key);
		return value != null ? value : mState.phpSessions.computeIfAbsent("", k -> new HashMap<>()).get(key);
	}

	private void setPhp(Req r, String key, Object value) {
		r.php.put(key, value);
		mState.phpSessions.computeIfAbsent("", k -> new HashMap<>()).put(key, value);
	}

	/** The user signed in through the request's cookie session, or null. */
	User cookieUser(Req r) {
		String id = r.cookies.get(PHP_COOKIE);
		Map<String, Object> php = id == null || id.isEmpty() ? null : mState.phpSessions.get(id);
		return php == null ? null : mState.users.get(num(php.get("user")));
	}

	/** The user of the request's session; answers "No Session" or "Invalid Session" otherwise. */
	User me(Req r) {
		String token = r.token();
		if (token.isEmpty()) {
			throw new SessionError("No Session");
		}
		Session s = mState.sessions.get(token);
		long now = System.currentTimeMillis();
		if (s == null || now - s.lastUsed > State.SESSION_IDLE_MS || !mState.users.containsKey(s.userId)) {
			mState.sessions.remove(token);
			throw new SessionError("Invalid Session");
		}
		s.lastUsed = now;
		return mState.users.get(s.userId);
	}

	Object config(Req r) {
		if (!"getserverconfig".equals(r.s("action"))) {
			return fail("Unknown action", GENERAL);
		}
		JSONObject reply = new JSONObject();
		reply.putAll(mState.config);
		reply.put("success", true);
		return reply;
	}

	Object login(Req r) {
		switch (r.s("action")) {
			case "getSaltValue": {
				User u = mState.user(r.s("usernameOrEmail"));
				// An unknown name gets a steady made-up salt, so replies do not tell which names exist
				return obj("saltVal", u != null ? u.salt : State.md5("salt:" + r.s("usernameOrEmail").toLowerCase()).substring(0, 16));
			}
			case "getNewSaltValue": {
				String salt = mState.randomHex(8);
				setPhp(r, "newSalt", salt);
				User current = mState.users.get(num(php(r, "user")));
				return obj("saltVal", salt, "oldSaltVal", current != null ? current.salt : salt);
			}
			case "login": {
				User u = mState.user(r.s("username"));
				String password = r.p.getOrDefault("password", "");
				boolean ok = u != null && (password.equals(u.hash) || (u.isGuest && State.hash(password, u.salt).equals(u.hash)));
				return ok ? loggedIn(r, u) : loginFailed();
			}
			case "tokenLogin": {
				String token = r.s("loginToken");
				for (User u : mState.users.values()) {
					if (!token.isEmpty() && token.equals(u.loginToken)) {
						return loggedIn(r, u);
					}
				}
				return loginFailed();
			}
			case "getUserList": {
				JSONArray list = new JSONArray();
				int account = r.i("primaryAccount", -1);
				for (User u : mState.users.values()) {
					if (u.account == account && !u.isGuest) {
						JSONObject summary = obj("id", u.id, "displayName", u.displayName, "username", u.username,
								"requirePassword", u.requirePassword ? "1" : "0");
						list.add(u.isPrimary ? 0 : list.size(), summary);
					}
				}
				return list;
			}
			case "forgotPasswordAndroid": {
				String usernameOrEmail = r.s("usernameOrEmail");
				User u = mState.user(usernameOrEmail);
				if (u == null || u.isGuest) {
					return obj("success", false, "errorNo", NOT_FOUND);
				}
				if (u.email.isEmpty()) {
					return obj("success", false, "errorNo", GENERAL);
				}
				// Stands for the e-mail with the code; tests read it from State.resetCodes
				mState.resetCodes.put(u.id, mState.randomDigits(6));
				return obj("success", true, "usernameOrEmail", usernameOrEmail);
			}
			case "changePasswordWithCode": {
				User u = mState.user(r.s("usernameOrEmail"));
				String code = r.s("code");
				if (u == null || code.isEmpty() || !code.equals(mState.resetCodes.get(u.id)) || r.s("password").isEmpty()) {
					return obj("success", false, "errorNo", INVALID_CODE);
				}
				// The app hashed the new password with the user's salt from getSaltValue
				u.hash = r.s("password");
				mState.resetCodes.remove(u.id);
				return obj("success", true, "username", u.username);
			}
			default:
				return fail("Unknown action", GENERAL);
		}
	}

	private JSONObject loggedIn(Req r, User u) {
		Session s = mState.openSession(u);
		setPhp(r, "user", u.id);
		JSONObject reply = obj("authenticated", true, "loginfailed", false, "userId", u.id, "account", u.account,
				"token", s.token, "user", u.username, "displayName", u.displayName, "isGuest", u.isGuest,
				"isPrimary", u.isPrimary, "requirePassword", u.requirePassword, "hasFlash", false, "provider", "aio",
				"providerId", 1, "loginTime", String.valueOf(System.currentTimeMillis() / 1000));
		if (!u.isGuest) {
			reply.put("loginToken", u.loginToken);
		}
		return reply;
	}

	private static JSONObject loginFailed() {
		return obj("authenticated", false, "loginfailed", true, "userId", 0, "account", 0, "token", "",
				"isGuest", false, "isPrimary", false, "message", "Incorrect username or password");
	}

	Object wizard(Req r) {
		switch (r.s("action")) {
			case "validateUsername": {
				int error = usernameError(r.s("username"), r.i("userID", -1));
				return error == 0 ? obj("valid", true) : obj("valid", false, "errorNo", error);
			}
			case "validateEmail": {
				// Without userID the address of the user logged in through this cookie session is allowed
				int error = emailError(r.s("email"), r.has("userID") ? r.i("userID", -1) : num(php(r, "user")));
				return error == 0 ? obj("valid", true) : obj("valid", false, "errorNo", error);
			}
			case "createAccountShort": {
				int error = newUserError(r, r.s("username"), r.s("email"));
				if (error != 0) {
					return obj("success", false, "errorNo", error);
				}
				int account = 0;
				for (User other : mState.users.values()) {
					account = Math.max(account, other.account);
				}
				User u = newUser(r, account + 1, r.s("username"), r.s("display_name"), r.s("email"), mState.defaultRatingId());
				u.isPrimary = true;
				u.country = r.s("country");
				return obj("success", true, "id", u.id);
			}
			case "createUser": {
				String token = r.s("login_token");
				User owner = null;
				for (User u : mState.users.values()) {
					if (!token.isEmpty() && token.equals(u.loginToken) && u.account == r.i("account_id", -1)) {
						owner = u;
					}
				}
				int error = owner == null || subUserCount(owner.account) >= maxSubusers() ? GENERAL
						: newUserError(r, r.s("username"), r.s("email"));
				if (error != 0) {
					return obj("success", false, "errorNo", error);
				}
				int rating = mState.rating(r.i("rating_level", -1)) != null ? r.i("rating_level", -1) : mState.defaultRatingId();
				User u = newUser(r, owner.account, r.s("username"), r.s("display_name"), r.s("email"), rating);
				return obj("success", true, "id", u.id);
			}
			default:
				return fail("Unknown action", GENERAL);
		}
	}

	private int usernameError(String username, int exceptUserId) {
		if (!username.matches("[A-Za-z0-9_.-]{3,30}")) {
			return GENERAL;
		}
		for (User u : mState.users.values()) {
			if (u.id != exceptUserId && u.username.equalsIgnoreCase(username)) {
				return USERNAME_TAKEN;
			}
		}
		return 0;
	}

	private int emailError(String email, int exceptUserId) {
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return INVALID_EMAIL;
		}
		for (User u : mState.users.values()) {
			if (u.id != exceptUserId && u.email.equalsIgnoreCase(email)) {
				return EMAIL_TAKEN;
			}
		}
		return 0;
	}

	/** Checks a new user's name, address (optional for sub-users) and hashed password. */
	private int newUserError(Req r, String username, String email) {
		int error = usernameError(username, -1);
		if (error == 0 && (!email.isEmpty() || "createAccountShort".equals(r.s("action")))) {
			error = emailError(email, -1);
		}
		return error != 0 ? error : r.s("password").isEmpty() || php(r, "newSalt") == null ? GENERAL : 0;
	}

	/** Adds a user whose password the app hashed with the salt from getNewSaltValue. */
	private User newUser(Req r, int account, String username, String displayName, String email, int ratingId) {
		User u = new User();
		u.id = mState.nextUserId();
		u.account = account;
		u.username = username;
		u.displayName = displayName.isEmpty() ? username : displayName;
		u.email = email;
		u.salt = (String) php(r, "newSalt");
		u.hash = r.s("password");
		u.pin = "";
		u.country = "";
		u.location = "";
		u.requirePassword = true;
		u.ratingId = ratingId;
		u.loginToken = "lt-" + mState.randomHex(8);
		u.dateAdded = LocalDate.now().toString();
		mState.users.put(u.id, u);
		return u;
	}

	private int subUserCount(int account) {
		int count = 0;
		for (User u : mState.users.values()) {
			count += u.account == account && !u.isPrimary && !u.isGuest ? 1 : 0;
		}
		return count;
	}

	private int maxSubusers() {
		return mState.config.containsKey("maxSubusers") ? num(mState.config.get("maxSubusers")) : Integer.MAX_VALUE;
	}

	Object settings(Req r) {
		String action = r.s("action");
		User me = me(r);
		switch (action) {
			case "GetUserProfile":
				return obj("displayName", me.displayName, "username", me.username, "email", me.email, "PIN", me.pin,
						"AdultContent", me.adultContent ? "YES_ADULT" : "NO_ADULT", "rating_id", me.ratingId,
						"country", me.country, "ageRange", me.ageRange, "userLocation", me.location,
						"requirePassword", me.requirePassword ? 1 : 0, "externalId", "");
			case "GetCountries":
				return mState.countries;
			case "CheckUserPIN":
				return obj("valid", pinMatches(me, r.s("pin")));
			case "GetSubUserList": {
				JSONArray list = new JSONArray();
				for (User u : mState.users.values()) {
					if (me.isPrimary && u.account == me.account && !u.isPrimary && !u.isGuest) {
						list.add(userJson(u));
					}
				}
				return obj("userList", list);
			}
			default:
				break;
		}
		if (me.isGuest) {
			return fail("Guests cannot change settings", GENERAL);
		}
		switch (action) {
			case "CommitSettingsProfile": {
				User u = mState.users.get(r.i("userid", me.id));
				if (u == null || (u != me && !(me.isPrimary && u.account == me.account))) {
					return fail("Not allowed", GENERAL);
				}
				if (r.has("rating_id") && mState.rating(r.i("rating_id", -1)) != null) {
					u.ratingId = r.i("rating_id", -1);
				}
				u.adultContent = "YES_ADULT".equals(r.s("AdultContent"));
				u.country = r.s("country");
				u.ageRange = r.i("ageRange", u.ageRange);
				u.location = r.s("loc");
				return obj("success", true);
			}
			case "CommitSettingsAccount": {
				User u = mState.users.get(r.i("userid", me.id));
				if (u == null || (u != me && !(me.isPrimary && u.account == me.account))) {
					return fail("Not allowed", GENERAL);
				}
				if (emailError(r.s("email"), u.id) != 0 && !(r.s("email").isEmpty() && !u.isPrimary)) {
					return fail("E-mail not valid or not available", emailError(r.s("email"), u.id));
				}
				u.displayName = r.s("displayName").isEmpty() ? u.displayName : r.s("displayName");
				u.email = r.s("email");
				u.requirePassword = r.b("requirePassword");
				return obj("success", true);
			}
			case "SaveUserPIN": {
				if (!r.p.getOrDefault("password", "").equals(me.hash)) {
					return fail("Incorrect password", GENERAL);
				}
				int pin = r.i("newPin", -1);
				if (pin < 0 || pin > 9999) {
					return obj("success", false, "message", "");
				}
				me.pin = String.valueOf(pin);
				return obj("success", true);
			}
			case "ResetPassword": {
				String salt = (String) php(r, "newSalt");
				if (salt == null || !r.p.getOrDefault("oldPassword", "").equals(me.hash) || r.s("newPassword").isEmpty()) {
					return fail("RESET_PASSWORD_INCORRECT", GENERAL);
				}
				me.salt = salt;
				me.hash = r.s("newPassword");
				return obj("success", true);
			}
			case "CreateSubUser": {
				if (!me.isPrimary || subUserCount(me.account) >= maxSubusers()) {
					return fail("No more users can be added", GENERAL);
				}
				int error = newUserError(r, r.s("username"), r.s("email"));
				if (error != 0) {
					return fail("User could not be created", error);
				}
				int rating = mState.rating(r.i("rating_id", -1)) != null ? r.i("rating_id", -1) : mState.defaultRatingId();
				User u = newUser(r, me.account, r.s("username"), r.s("displayName"), r.s("email"), rating);
				return obj("success", true, "id", u.id);
			}
			case "UpdateSubUser": {
				User u = mState.users.get(r.i("userID", -1));
				if (u == null || !me.isPrimary || u.account != me.account || u.isPrimary) {
					return fail("Not allowed", GENERAL);
				}
				int error = usernameError(r.s("username"), u.id);
				if (error == 0 && !r.s("email").isEmpty()) {
					error = emailError(r.s("email"), u.id);
				}
				if (error != 0) {
					return fail("User could not be saved", error);
				}
				u.username = r.s("username");
				u.displayName = r.s("displayName").isEmpty() ? u.username : r.s("displayName");
				u.email = r.s("email");
				if (mState.rating(r.i("rating_id", -1)) != null) {
					u.ratingId = r.i("rating_id", -1);
				}
				return obj("success", true, "id", u.id);
			}
			case "CommitChannelSettings":
				ids(r.s("favorited"), me.favorites);
				ids(r.s("disabled"), me.disabled);
				ids(r.s("locked"), me.locked);
				return obj("success", true);
			default:
				return fail("Unknown action", GENERAL);
		}
	}

	/** The PIN opens if it is the user's own or the account holder's (the parental PIN). */
	boolean pinMatches(User u, String pin) {
		if (!pin.matches("\\d{1,4}")) {
			return false;
		}
		for (User owner : new User[] {u, mState.primaryOf(u.account)}) {
			if (owner != null && !owner.pin.isEmpty() && num(owner.pin) == Integer.parseInt(pin)) {
				return true;
			}
		}
		return false;
	}

	/** Fills the set from the app's list text, e.g. "[ 3, 7]". */
	private static void ids(String text, Set<Integer> into) {
		into.clear();
		Matcher m = Pattern.compile("\\d+").matcher(text);
		while (m.find()) {
			into.add(Integer.parseInt(m.group()));
		}
	}

	private static JSONObject userJson(User u) {
		JSONObject o = obj("id", u.id, "account", u.account, "username", u.username, "displayName", u.displayName,
				"email", u.email, "rating_id", u.ratingId, "ageRangeId", u.ageRange, "adultContent", u.adultContent,
				"isPrimary", u.isPrimary, "userLocation", u.location);
		try {
			Date added = Date.from(LocalDate.parse(u.dateAdded).atStartOfDay(ZoneId.systemDefault()).toInstant());
			o.put("dateAdded", DateFormat.getInstance().format(added));
		} catch (RuntimeException e) {
			// no date to show
		}
		return o;
	}

	static JSONObject fail(String message, int errorNo) {
		return obj("success", false, "message", message, "errorNo", errorNo);
	}
}
