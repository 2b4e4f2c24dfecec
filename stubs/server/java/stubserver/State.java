/*
 * What the backend replacement holds: the catalogue read from stubs/server/data (with {base}
 * replaced by the server's base url) and everything the app changes through its requests.
 * Tests read it and set it up through BackendServer.getState(); all fields are live.
 */
package stubserver;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;
import net.minidev.json.parser.ParseException;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import static stubserver.BackendServer.bool;
import static stubserver.BackendServer.list;
import static stubserver.BackendServer.num;
import static stubserver.BackendServer.obj;
import static stubserver.BackendServer.str;

public final class State {
	/** A session ends after this long without a request. */
	public static final long SESSION_IDLE_MS = 4 * 3600 * 1000L;

	public static final class User {
		public int id, account, ratingId, ageRange;
		/** hash is md5(md5(password) + md5(salt)), as the app sends it; pin is "" when unset. */
		public String username, displayName, email, salt, hash, pin, country, location, loginToken, dateAdded;
		public boolean isPrimary, isGuest, requirePassword, adultContent;
		/** The linked Facebook name and Twitter screen name, null when not associated. */
		public String facebookName, twitterName;
		public final Set<Integer> favorites = new TreeSet<>(), disabled = new TreeSet<>(), locked = new TreeSet<>();
		/** Liked videos as "aio:<id>" or "youtube:<youtube id>". */
		public final Set<String> likes = new HashSet<>();
		/** Ids of the server messages already shown to this user. */
		public final Set<Integer> seenMessages = new HashSet<>();
	}

	public static final class Session {
		public final String token;
		public final int userId;
		public long lastUsed;

		Session(String token, int userId) {
			this.token = token;
			this.userId = userId;
			this.lastUsed = System.currentTimeMillis();
		}
	}

	public static final class WatchItem {
		public int id, userId;
		/** "title" or "carrier" */
		public String genre, title;
	}

	public static final class Rental {
		public int userId, account, titleId;
		public String price;
		public long start, end;
	}

	public static final class Share {
		public int userId;
		/** "facebook" or "twitter"; videoType "aio" (videoId a number) or an external type (videoId its url). */
		public String network, videoType, videoId, message;
		public long time;
	}

	public final String baseUrl;
	/** The server configuration sent by ConfigActions.php; tests may change flags here. */
	public final JSONObject config;
	public final JSONArray ratings = new JSONArray(), countries, messages, tvApps, tags, packages, channels;
	public final JSONArray youtubeVideos, youtubePlaylists, vodTypes, vodGenres, vodTitles;
	public final JSONObject legacyBoxes;
	public final int rentalHours;

	public final Map<Integer, User> users = new LinkedHashMap<>();
	public final Map<String, Session> sessions = new HashMap<>();
	public final List<WatchItem> watchList = new ArrayList<>();
	public final List<Rental> rentals = new ArrayList<>();
	public final List<Share> shares = new ArrayList<>();
	/** Password reset codes "mailed" to users, by user id. */
	public final Map<Integer, String> resetCodes = new HashMap<>();
	/** Set-top box chosen in the IR wizard, by account: {model name, package id}. */
	public final Map<Integer, String[]> boxes = new HashMap<>();
	/** PHP-style cookie sessions: the salt last handed out and the user logged in through them. */
	final Map<String, Map<String, Object>> phpSessions = new HashMap<>();

	private final SecureRandom mRandom = new SecureRandom();

	State(File dataDir, String baseUrl) throws IOException {
		this.baseUrl = baseUrl;
		JSONObject cfg = load(dataDir, "config.json");
		JSONObject acc = load(dataDir, "accounts.json");
		JSONObject ch = load(dataDir, "channels.json");
		JSONObject vod = load(dataDir, "vod.json");
		config = (JSONObject) cfg.get("serverConfig");
		Map<Integer, JSONObject> schemes = new HashMap<>();
		for (Object o : list(cfg.get("ratingSchemes"))) {
			schemes.put(num(((JSONObject) o).get("id")), (JSONObject) o);
		}
		for (Object o : list(cfg.get("ratings"))) {
			JSONObject r = (JSONObject) o;
			ratings.add(obj("id", r.get("id"), "rating_text", r.get("rating_text"), "minimum_age", r.get("minimum_age"),
					"rating_level", r.get("rating_level"), "rating_scheme", schemes.get(num(r.get("scheme"))),
					"is_default", bool(r.get("is_default")), "is_adult", bool(r.get("is_adult"))));
		}
		countries = list(cfg.get("countries"));
		messages = list(cfg.get("messages"));
		tvApps = list(cfg.get("tvApps"));
		legacyBoxes = (JSONObject) cfg.get("legacyBoxes");
		tags = list(ch.get("tags"));
		packages = list(ch.get("packages"));
		channels = list(ch.get("channels"));
		JSONObject youtube = (JSONObject) ch.get("youtube");
		youtubeVideos = list(youtube.get("videos"));
		youtubePlaylists = list(youtube.get("playlists"));
		vodTypes = list(vod.get("types"));
		vodGenres = list(vod.get("genres"));
		vodTitles = list(vod.get("titles"));
		rentalHours = num(vod.get("rentalHours"));

		for (Object o : list(acc.get("users"))) {
			JSONObject j = (JSONObject) o;
			User u = new User();
			u.id = num(j.get("id"));
			u.account = num(j.get("account"));
			u.username = str(j.get("username"));
			u.displayName = str(j.get("displayName"));
			u.email = str(j.get("email"));
			u.salt = str(j.get("salt"));
			u.hash = str(j.get("hash"));
			u.pin = str(j.get("pin"));
			u.isPrimary = bool(j.get("isPrimary"));
			u.isGuest = bool(j.get("isGuest"));
			u.requirePassword = bool(j.get("requirePassword"));
			u.ratingId = num(j.get("rating_id"));
			u.adultContent = bool(j.get("adult"));
			u.country = str(j.get("country"));
			u.ageRange = num(j.get("ageRange"));
			u.location = str(j.get("location"));
			u.loginToken = str(j.get("loginToken"));
			u.dateAdded = str(j.get("dateAdded"));
			u.facebookName = (String) j.get("facebook");
			u.twitterName = (String) j.get("twitter");
			for (Object f : list(j.get("favorites"))) {
				u.favorites.add(num(f));
			}
			for (Object f : list(j.get("disabled"))) {
				u.disabled.add(num(f));
			}
			for (Object f : list(j.get("locked"))) {
				u.locked.add(num(f));
			}
			users.put(u.id, u);
		}
		long now = System.currentTimeMillis();
		for (Object o : list(acc.get("rentals"))) {
			JSONObject j = (JSONObject) o;
			Rental r = new Rental();
			r.userId = num(j.get("user"));
			r.account = users.get(r.userId).account;
			r.titleId = num(j.get("title"));
			r.price = str(j.get("price"));
			r.start = now - num(j.get("hoursAgo")) * 3600000L;
			r.end = r.start + num(j.get("hours")) * 3600000L;
			rentals.add(r);
		}
		for (Object o : list(acc.get("watchList"))) {
			JSONObject j = (JSONObject) o;
			WatchItem w = new WatchItem();
			w.id = num(j.get("id"));
			w.userId = num(j.get("user"));
			w.genre = str(j.get("genre"));
			w.title = str(j.get("title"));
			watchList.add(w);
		}
	}

	private JSONObject load(File dir, String name) throws IOException {
		String text = new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
		try {
			return (JSONObject) JSONValue.parseWithException(text.replace("{base}", baseUrl));
		} catch (ParseException e) {
			throw new IOException("Bad data file " + name, e);
		}
	}

	/** Ends every session: the next request with an old token is answered "Invalid Session". */
	public synchronized void expireAllSessions() {
		sessions.clear();
	}

	/** The user whose username or e-mail this is, ignoring case, or null. */
	public synchronized User user(String usernameOrEmail) {
		for (User u : users.values()) {
			if (u.username.equalsIgnoreCase(usernameOrEmail)
					|| (!u.email.isEmpty() && u.email.equalsIgnoreCase(usernameOrEmail))) {
				return u;
			}
		}
		return null;
	}

	public synchronized User primaryOf(int account) {
		for (User u : users.values()) {
			if (u.account == account && u.isPrimary) {
				return u;
			}
		}
		return null;
	}

	/** How many users like the video, "aio:<id>" or "youtube:<youtube id>", besides the count in the data. */
	public synchronized int likeCount(String key) {
		int count = 0;
		for (User u : users.values()) {
			count += u.likes.contains(key) ? 1 : 0;
		}
		return count;
	}

	/** The rental of the title that is running now for the user's account, or null. */
	public synchronized Rental activeRental(User u, int titleId) {
		long now = System.currentTimeMillis();
		for (Rental r : rentals) {
			if (r.account == u.account && r.titleId == titleId && r.start <= now && now < r.end) {
				return r;
			}
		}
		return null;
	}

	/** Opens a session for the user and returns it. */
	public synchronized Session openSession(User u) {
		Session s = new Session(randomHex(16), u.id);
		sessions.put(s.token, s);
		return s;
	}

	String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		mRandom.nextBytes(b);
		return String.format("%0" + (bytes * 2) + "x", new BigInteger(1, b));
	}

	String randomDigits(int count) {
		StringBuilder sb = new StringBuilder();
		for (int k = 0; k < count; k++) {
			sb.append(mRandom.nextInt(10));
		}
		return sb.toString();
	}

	int nextUserId() {
		int max = 0;
		for (int id : users.keySet()) {
			max = Math.max(max, id);
		}
		return max + 1;
	}

	/** Lower-case hex md5 of the UTF-8 bytes, as the app's Security class computes it. */
	public static String md5(String value) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The hash the app sends for a password and a salt: md5(md5(password) + md5(salt)). */
	public static String hash(String password, String salt) {
		return md5(md5(password) + md5(salt));
	}

	/** A rating of the data by id, or null. */
	JSONObject rating(int id) {
		for (Object o : ratings) {
			if (num(((JSONObject) o).get("id")) == id) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	int defaultRatingId() {
		for (Object o : ratings) {
			JSONObject r = (JSONObject) o;
			if (bool(r.get("is_default")) && bool(((JSONObject) r.get("rating_scheme")).get("is_default"))) {
				return num(r.get("id"));
			}
		}
		return 0;
	}

	/** Adult content shows only for an adult rating of the default scheme with adult content switched on. */
	boolean showsAdult(User u) {
		JSONObject r = rating(u.ratingId);
		return u.adultContent && r != null && bool(r.get("is_adult"))
				&& bool(((JSONObject) r.get("rating_scheme")).get("is_default"));
	}
}
