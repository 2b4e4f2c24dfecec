/*
 * Stands in for the aioTV backend that the Android client talks to: the PHP scripts under
 * server/ (config, login, sign-up, settings, entities, video search, watch list, tracker,
 * Facebook, Twitter, messages, VOD, set-top boxes), version.php, the Prirono token API, the
 * Facebook and Twitter association pages, app/directLink.php, the web player page, placeholder
 * images and media.
 * It binds 127.0.0.1 only, reads its catalogue and seed accounts from stubs/server/data and keeps
 * everything the app changes in a State that tests can read and set.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class BackendServer {
	private static final String LOG_TAG = "BackendServer";

	private final HttpServer mServer;
	private final ExecutorService mExecutor;
	private final String mBaseUrl;
	private final State mState;
	private final Accounts mAccounts;
	private final Catalog mCatalog;
	private final Vod mVod;

	private BackendServer(File dataDir, int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mBaseUrl = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
		mState = new State(dataDir, mBaseUrl);
		mAccounts = new Accounts(mState);
		mCatalog = new Catalog(mState, mAccounts);
		mVod = new Vod(mState, mAccounts, mCatalog);
		mServer.createContext("/", this::handle);
		mExecutor = Executors.newSingleThreadExecutor();
		mServer.setExecutor(mExecutor);
		mServer.start();
	}

	/** Starts a server with fresh state, data read from stubs/server/data under the working directory. */
	public static BackendServer start() {
		return start(0);
	}

	/** As start(), on the given port (0: a free one), e.g. the port of a server stopped before. */
	public static BackendServer start(int port) {
		try {
			return new BackendServer(new File("stubs/server/data"), port);
		} catch (IOException e) {
			throw new IllegalStateException("Backend replacement could not start", e);
		}
	}

	public static void main(String[] args) {
		System.out.println(start().getBaseUrl());
	}

	/** The base url with its trailing slash, e.g. http://127.0.0.1:40123/ */
	public String getBaseUrl() {
		return mBaseUrl;
	}

	public State getState() {
		return mState;
	}

	public void stop() {
		mServer.stop(0);
		mExecutor.shutdownNow();
	}

	/** A request: its path without leading slashes, its query and form fields, and its cookies. */
	static final class Req {
		final String path;
		final Map<String, String> p = new HashMap<>();
		final Map<String, String> cookies = new HashMap<>();
		final Map<String, String> setCookies = new HashMap<>();
		/** The PHP-style cookie session of the request (see Accounts.phpSession). */
		Map<String, Object> php = new HashMap<>();

		Req(String path) {
			this.path = path;
		}

		String s(String key) {
			String value = p.get(key);
			return value == null ? "" : value.trim();
		}

		boolean has(String key) {
			return p.containsKey(key);
		}

		int i(String key, int fallback) {
			try {
				return Integer.parseInt(s(key));
			} catch (NumberFormatException e) {
				return fallback;
			}
		}

		boolean b(String key) {
			return bool(p.get(key));
		}

		String token() {
			return has("token") ? s("token") : cookies.getOrDefault("token", "");
		}
	}

	/** A reply that is not JSON. */
	static final class Raw {
		final String type;
		final byte[] body;

		Raw(String type, byte[] body) {
			this.type = type;
			this.body = body;
		}

		Raw(String type, String body) {
			this(type, body.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Thrown by handlers when the request has no valid session; answered as the app detects it. */
	static final class SessionError extends RuntimeException {
		private static final long serialVersionUID = 1L;

		SessionError(String message) {
			super(message, null, false, false);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		Req r = new Req(ex.getRequestURI().getRawPath().replaceAll("/+", "/").replaceFirst("^/", ""));
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		parseForm(r, ex.getRequestURI().getRawQuery());
		parseForm(r, body);
		for (String header : ex.getRequestHeaders().getOrDefault("Cookie", java.util.List.of())) {
			for (String part : header.split(";")) {
				int eq = part.indexOf('=');
				if (eq > 0) {
					r.cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
				}
			}
		}
		Object reply;
		int status = 200;
		synchronized (mState) {
			try {
				reply = route(r);
			} catch (SessionError e) {
				reply = obj("message", e.getMessage());
			} catch (RuntimeException e) {
				// A malformed request gets a JSON error, never a 5xx the app would treat as lost
				System.err.println(LOG_TAG + ": " + r.path + " " + r.p + ": " + e);
				reply = obj("success", false, "message", "Bad request", "errorNo", 6);
			}
		}
		if (reply == null) {
			status = 404;
			reply = new Raw("text/plain", "Not found");
		}
		Raw raw = reply instanceof Raw ? (Raw) reply
				: new Raw("application/json; charset=utf-8", JSONValue.toJSONString(reply));
		for (Map.Entry<String, String> c : r.setCookies.entrySet()) {
			ex.getResponseHeaders().add("Set-Cookie", c.getKey() + "=" + c.getValue() + "; Path=/");
		}
		ex.getResponseHeaders().set("Content-Type", raw.type);
		ex.sendResponseHeaders(status, raw.body.length == 0 ? -1 : raw.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(raw.body);
		}
	}

	private static void parseForm(Req r, String text) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			r.p.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private Object route(Req r) {
		String path = r.path;
		if (path.startsWith("server/")) {
			mAccounts.phpSession(r);
		}
		switch (path) {
			case "server/ConfigActions.php":
				return mAccounts.config(r);
			case "server/LoginActions.php":
				return mAccounts.login(r);
			case "server/WizardActions.php":
				return mAccounts.wizard(r);
			case "server/SettingsActions.php":
				return mAccounts.settings(r);
			case "server/GetEntities.php":
				return entities(r);
			case "server/SearchVideos.php":
				return mCatalog.search(r);
			case "server/WatchListActions.php":
				return mCatalog.watchList(r);
			case "server/TrackerActions.php":
				return mCatalog.tracker(r);
			case "server/FacebookActions.php":
				return mCatalog.facebook(r);
			case "server/TwitterActions.php":
				return mCatalog.twitter(r);
			case "server/MessageActions.php":
				return mCatalog.message(r);
			case "server/VodActions.php":
				return mVod.actions(r);
			case "server/Client/LiveTvBlasterActions.php":
				return mVod.blaster(r);
			case "version.php":
				return obj("success", true, "version", mState.config.get("serverVersion"));
			case "api/auth/token/prirono/":
			case "api/auth/token/prirono":
				return mVod.prironoToken(r);
			case "android/facebook/associate.php":
				return mCatalog.facebookPage(r);
			case "android/twitter/associate.php":
				return mCatalog.twitterPage(r);
			case "app/directLink.php":
				return mCatalog.directLink(r);
			case "android/player/index.php":
				return r.s("v").isEmpty() ? null : webPlayer(r.s("v"));
			default:
				if (path.matches("(app/)?img/[\\w-]+\\.png")) {
					return new Raw("image/png", png(path));
				}
				if (path.startsWith("media/")) {
					return media(path);
				}
				return null;
		}
	}

	private Object entities(Req r) {
		switch (r.s("EntityType")) {
			case "channels":
				return mCatalog.channels(r);
			case "ChannelSettings":
				return mCatalog.channelSettings(r);
			case "channelFilters":
				return mCatalog.channelFilters(r);
			case "pageForChannel":
				return mCatalog.pageForChannel(r);
			case "scheduledata":
				return mCatalog.scheduleData(r);
			case "videos":
				return mCatalog.videos(r);
			case "livevideos":
				return mCatalog.liveVideos(r);
			case "ratings":
				mAccounts.me(r);
				return mState.ratings;
			case "thirdPartyApps":
				mAccounts.me(r);
				return mState.tvApps;
			case "vodvideos":
				return mVod.videos(r);
			case "vodgenres":
				return mVod.genres(r);
			case "vodtypes":
				return mVod.types(r);
			default:
				return obj("success", false, "message", "Unknown EntityType", "errorNo", 6);
		}
	}

	/**
	 * Small stand-in streams: HLS playlists of 10-second segments, or a few bytes of "video". A live
	 * playlist (media/live/) has no end: a 30-second window that moves on with the clock. Any other
	 * lasts the runTime of the clip or title streamed there.
	 */
	private Raw media(String path) {
		if (path.endsWith(".m3u8")) {
			boolean live = path.startsWith("media/live/");
			long first = live ? System.currentTimeMillis() / 10000 : 0;
			int seconds = live ? 30 : mVod.runTimeSeconds(mBaseUrl + path);
			StringBuilder list = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:" + first + "\n");
			for (int k = 0; k * 10 < seconds; k++) {
				list.append("#EXTINF:").append(Math.min(10, seconds - k * 10)).append(",\nsegment").append(first + k).append(".ts\n");
			}
			return new Raw("application/vnd.apple.mpegurl", list.append(live ? "" : "#EXT-X-ENDLIST\n").toString());
		}
		return new Raw(path.endsWith(".ts") ? "video/mp2t" : "video/mp4", new byte[1024]);
	}

	/** The web player page (android/player/index.php): an HTML5 video that plays the stream v. */
	private static Raw webPlayer(String v) {
		String src = v.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
		return new Raw("text/html; charset=utf-8", "<html><head><title>Web player</title></head>"
				+ "<body style=\"margin:0;background:#000\"><video src=\"" + src + "\" autoplay controls"
				+ " style=\"width:100%;height:100%\"></video></body></html>");
	}

	/** A 64x48 PNG of one solid colour, taken from the image name so that each image differs. */
	static byte[] png(String name) {
		int hash = name.hashCode();
		int w = 64, h = 48;
		byte[] rows = new byte[(w * 3 + 1) * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int at = y * (w * 3 + 1) + 1 + x * 3;
				rows[at] = (byte) (60 + (hash & 0x7f));
				rows[at + 1] = (byte) (60 + ((hash >> 8) & 0x7f));
				rows[at + 2] = (byte) (60 + ((hash >> 16) & 0x7f));
			}
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
			chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
			ByteArrayOutputStream packed = new ByteArrayOutputStream();
			try (DeflaterOutputStream deflater = new DeflaterOutputStream(packed)) {
				deflater.write(rows);
			}
			chunk(out, "IDAT", packed.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(typeBytes);
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	// JSON helpers shared by the handlers

	static JSONObject obj(Object... keysAndValues) {
		JSONObject o = new JSONObject();
		for (int k = 0; k + 1 < keysAndValues.length; k += 2) {
			o.put((String) keysAndValues[k], keysAndValues[k + 1]);
		}
		return o;
	}

	static int num(Object value) {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		try {
			return value == null ? 0 : Integer.parseInt(value.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String str(Object value) {
		return value == null ? "" : value.toString();
	}

	static boolean bool(Object value) {
		String s = str(value).trim();
		return s.equals("true") || s.equals("1");
	}

	static JSONArray list(Object value) {
		return value instanceof JSONArray ? (JSONArray) value : new JSONArray();
	}

	static JSONObject page(JSONArray all, int page, int size) {
		JSONArray out = new JSONArray();
		int from = size > 0 ? page * size : 0;
		int to = size > 0 ? Math.min(all.size(), from + size) : all.size();
		for (int k = Math.max(0, from); k < to; k++) {
			out.add(all.get(k));
		}
		return obj("videoList", out);
	}
}
