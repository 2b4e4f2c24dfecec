/*
 * Part of the backend replacement: channels (filters, tags, packages, search, paging, page for a
 * channel, per-user settings), the guide computed from each live channel's weekly pattern, video
 * lists and searches (SearchVideos.php), likes (TrackerActions.php), the watch list "My Mix",
 * Facebook and Twitter sharing with their association pages, server messages and direct links.
 */
package stubserver;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import stubserver.BackendServer.Raw;
import stubserver.BackendServer.Req;
import stubserver.BackendServer.SessionError;
import stubserver.State.Share;
import stubserver.State.User;
import stubserver.State.WatchItem;

import static stubserver.BackendServer.bool;
import static stubserver.BackendServer.list;
import static stubserver.BackendServer.num;
import static stubserver.BackendServer.obj;
import static stubserver.BackendServer.page;
import static stubserver.BackendServer.str;

/**
 * Answers the catalogue requests that BackendServer routes here. Each handler first resolves the
 * session user through Accounts.me, which throws SessionError when there is none. It reads
 * channels, tags, packages and YouTube entries from State. Likes, watch-list items, shares, seen
 * messages and social names are written back into State or the User. BackendServer.handle runs
 * every call while holding the lock on State, so nothing here locks again.
 */
final class Catalog {
	/** Schedule patterns repeat from each Monday 00:00 UTC; this one is 2024-01-01. */
	static final long EPOCH = 1704067200000L, WEEK = 7 * 24 * 3600000L, HOUR = 3600000L;
	/** The guide shows two hours per page (GridFragment.GRID_TIME_SPAN). */
	static final long GRID_SPAN = 2 * HOUR;
	/**
	 * Sent as the thumb_url of the single placeholder item that liveVideos returns when a channel
	 * has no airings in the coming week and returnNoVideosItem is set.
	 */
	static final String NO_SCHEDULE_DATA = "{{NO_SCHEDULE_DATA}}";

	private final State mState;
	private final Accounts mAccounts;

	Catalog(State state, Accounts accounts) {
		mState = state;
		mAccounts = accounts;
	}

	// Channels

	String img(String name) {
		// BackendServer only serves names that match [\w-]+ as PNGs and colours each one from its
		// name. For example, img("ch7n") gives <base>img/ch7n.png.
		return mState.baseUrl + "img/" + name + ".png";
	}

	/**
	 * A linear scan over State.channels. num also parses string ids, so an id stored as "7"
	 * matches 7. The method gives null when no channel has the id, and visible treats null as
	 * hidden.
	 */
	JSONObject channel(int id) {
		for (Object o : mState.channels) {
			if (num(((JSONObject) o).get("id")) == id) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	/**
	 * Adult channels are shown only when State.showsAdult allows it for this user.
	 */
	private boolean visible(JSONObject c, User u) {
		return c != null && (!bool(c.get("isAdult")) || mState.showsAdult(u));
	}

	private static boolean live(JSONObject c) {
		return bool(c.get("isLive"));
	}

	/** A live channel's player; the HDMI input plays as "passthrough". */
	private static String player(JSONObject c) {
		// For example, player "HDMI" gives "passthrough", any other value is kept as stored, and a
		// missing player gives "".
		return "HDMI".equals(c.get("player")) ? "passthrough" : str(c.get("player"));
	}

	private JSONObject channelJson(JSONObject c, User u) {
		int id = num(c.get("id"));
		// The favourite, disabled and locked flags come from the user's own id sets, so two users
		// see different flags for the same channel.
		JSONObject o = obj("id", id, "channelID", c.get("channelID"), "displayName", c.get("displayName"),
				"channelNumber", c.get("channelNumber"), "isLive", live(c), "isAdult", bool(c.get("isAdult")),
				"isSubscriberOnly", num(c.get("isSubscriberOnly")), "image", img("ch" + id), "imageNeg", img("ch" + id + "n"),
				"isActive", true, "editable", true, "isSortable", true, "provider", "aio",
				"userFavorite", u.favorites.contains(id), "userDisabled", u.disabled.contains(id), "locked", u.locked.contains(id));
		// Only live channels get liveURLs, under the key "2". That entry carries the raw player
		// value, not the passthrough name that player() would give.
		if (live(c)) {
			o.put("IRChannelNumber", c.get("channelNumber"));
			o.put("liveURLs", obj("2", obj("player", c.get("player"), "url", str(c.get("url")))));
		}
		return o;
	}

	/** An IR channel is one the set-top box tunes: the HDMI input. */
	private static boolean irChannel(JSONObject c) {
		return "HDMI".equals(c.get("player"));
	}

	/** The channel bar's list for a filter: filterAll, filter<tagId>, filterPackage<id> or search<text>. */
	private List<JSONObject> barList(User u, String filter, boolean includeIr, boolean includeDisabled, boolean liveOnly) {
		List<JSONObject> out = new ArrayList<>();
		for (Object o : mState.channels) {
			JSONObject c = (JSONObject) o;
			boolean match;
			// filterPackage must be tested before the plain filter prefix, because it also starts
			// with "filter". For example, "filterPackage3" gives package 3, "filter12" gives tag
			// 12 and "search news" gives a word search. "filterAll", "filter", an empty filter or
			// anything else matches every channel.
			if (filter.startsWith("filterPackage")) {
				match = list(c.get("packages")).contains(num(filter.substring(13)));
			} else if (filter.startsWith("search")) {
				match = matches(filter.substring(6), c.get("displayName"), c.get("channelID"), c.get("channelNumber"));
			} else if (filter.startsWith("filter") && !filter.equals("filterAll") && filter.length() > 6) {
				match = list(c.get("tags")).contains(num(filter.substring(6)));
			} else {
				match = true;
			}
			// A channel is kept only if it is visible, not an IR channel (unless includeIr is
			// set), not disabled by the user (unless includeDisabled is set) and live when
			// liveOnly is set.
			if (match && visible(c, u) && (includeIr || !irChannel(c)) && (includeDisabled || !u.disabled.contains(num(c.get("id"))))
					&& (!liveOnly || live(c))) {
				out.add(c);
			}
		}
		// num gives 0 for a missing or non-numeric channel number, so such channels sort first.
		// List.sort is stable, so channels with equal numbers keep their order in State.
		out.sort(Comparator.comparingInt(c -> num(c.get("channelNumber"))));
		return out;
	}

	Object channels(Req r) {
		User u = mAccounts.me(r);
		JSONArray out = new JSONArray();
		// The guide request ignores filter and paging, and always returns every live, enabled
		// channel.
		if (r.b("channelsLive") || r.b("channelsEPG")) {
			// The guide: every live channel, the set-top box input included
			for (JSONObject c : barList(u, "filterAll", true, false, true)) {
				out.add(channelJson(c, u));
			}
		} else {
			List<JSONObject> all = barList(u, r.s("filter"), r.b("includeIRChannels"), r.b("includeDisabled"), r.b("liveOnly"));
			// Paging applies only when page ≥ 0 and pageSize > 0. With 25 channels and pageSize
			// 10, page 2 gives indexes 20 to 24. Page 3 gives from 30 and to 25, so the loop adds
			// nothing.
			int size = r.i("pageSize", -1), page = r.i("page", -1);
			int from = page >= 0 && size > 0 ? page * size : 0;
			int to = page >= 0 && size > 0 ? Math.min(all.size(), from + size) : all.size();
			for (int k = from; k < to; k++) {
				out.add(channelJson(all.get(k), u));
			}
		}
		return obj("channels", out);
	}

	Object channelSettings(Req r) {
		User u = mAccounts.me(r);
		// The ids are sent as strings, not numbers.
		return obj("favorites", strings(u.favorites), "disableds", strings(u.disabled), "locked", strings(u.locked));
	}

	private static JSONArray strings(Iterable<Integer> ids) {
		JSONArray out = new JSONArray();
		for (int id : ids) {
			out.add(String.valueOf(id));
		}
		return out;
	}

	Object channelFilters(Req r) {
		User u = mAccounts.me(r);
		// Disabled channels are left out, so a tag or package found only on disabled or hidden
		// channels is not offered as a filter.
		List<JSONObject> all = barList(u, "filterAll", r.b("includeIRChannels"), false, r.b("liveOnly"));
		return obj("packageFilters", used(mState.packages, all, "packages"), "channelTags", used(mState.tags, all, "tags"));
	}

	/** The packages or tags that at least one of the channels has. */
	private static JSONArray used(JSONArray groups, List<JSONObject> channels, String key) {
		// The groups keep their order from State. The break stops a group from being added once
		// for each channel that has it.
		JSONArray out = new JSONArray();
		for (Object o : groups) {
			int id = num(((JSONObject) o).get("id"));
			for (JSONObject c : channels) {
				if (list(c.get(key)).contains(id)) {
					out.add(o);
					break;
				}
			}
		}
		return out;
	}

	/** A subscriber-only channel, which the app drops from a guest's channel bar. */
	private static boolean hiddenFrom(User u, JSONObject c) {
		return u.isGuest && num(c.get("isSubscriberOnly")) == 1;
	}

	/**
	 * The channel bar page (in "message") and index of a channel, by id or channel string id. The
	 * index counts the channels the user sees on that page: a guest's lacks the subscriber-only ones.
	 */
	Object pageForChannel(Req r) {
		User u = mAccounts.me(r);
		String wanted = r.s("channelID");
		for (Object o : mState.channels) {
			JSONObject c = (JSONObject) o;
			// A channel matches by its numeric id or, ignoring case, by its channelID. For a
			// guest, a subscriber-only match is skipped and the scan goes on, ending in "Channel
			// not available" if nothing else matches.
			if ((wanted.equals(str(c.get("id"))) || wanted.equalsIgnoreCase(str(c.get("channelID")))) && !hiddenFrom(u, c)) {
				// A live channel is placed among the live channels, and any other among all
				// channels. IR and disabled channels are excluded, so such a channel gets index -1
				// and the scan moves on.
				List<JSONObject> bar = barList(u, "filterAll", false, false, live(c));
				int index = bar.indexOf(c);
				// A missing or non-positive pageSize makes one page of unlimited size, so the page
				// is always 0.
				int size = r.i("pageSize", 0) > 0 ? r.i("pageSize", 0) : Integer.MAX_VALUE;
				if (index >= 0) {
					int at = 0;
					// The loop counts the channels before this one on the same page that the user
					// sees. For example, with size 10 and index 23, the page is "2" and the range
					// 20..22 is counted. A guest's subscriber-only channels count 0.
					for (JSONObject before : bar.subList(index - index % size, index)) {
						at += hiddenFrom(u, before) ? 0 : 1;
					}
					return obj("success", true, "message", String.valueOf(index / size), "isLive", live(c),
							"channelIndex", String.valueOf(at));
				}
			}
		}
		return obj("success", false, "message", "Channel not available");
	}

	// The guide

	/** The airings of a live channel that overlap [from, to), from its weekly pattern. */
	List<JSONObject> airings(JSONObject c, long from, long to) {
		List<JSONObject> out = new ArrayList<>();
		JSONArray pattern = list(c.get("schedule"));
		if (!live(c) || pattern.isEmpty()) {
			return out;
		}
		// floorDiv rounds down for times before EPOCH, so the loop starts at the week that
		// contains from. It stops at the first week that begins at or after to.
		for (long week = Math.floorDiv(from - EPOCH, WEEK); EPOCH + week * WEEK < to; week++) {
			long start = EPOCH + week * WEEK, weekEnd = start + WEEK;
			// Each pattern entry reads [title, minutes, genre, desc, rating, episode]. The entries
			// repeat in turn from k = 0 at the start of each week, and the last airing is cut at
			// the week's end. For example, News 60 and Film 90 give News 00:00–01:00, Film
			// 01:00–02:30, News 02:30 and so on.
			for (int k = 0; start < weekEnd && start < to; k++) {
				JSONArray p = (JSONArray) pattern.get(k % pattern.size());
				long end = Math.min(weekEnd, start + num(p.get(1)) * 60000L);
				// Airings that end at or before from are skipped. Airings that start at or after
				// to are never reached, so only those overlapping [from, to) are returned.
				if (end > from) {
					out.add(airing(c, week, k, p, start, end));
				}
				start = end;
			}
		}
		return out;
	}

	/** An airing's id holds its channel, its week (mod 100) and its place in the week. */
	private JSONObject airing(JSONObject c, long week, int k, JSONArray p, long start, long end) {
		int channelId = num(c.get("id"));
		// For example, channel 7, week 205 and k 12 give 700000 + 5000 + 12 = 705012. Ids stay
		// distinct only while a week holds fewer than 1000 airings. startTime and endTime are in
		// seconds.
		return obj("id", channelId * 100000 + (int) Math.floorMod(week, 100L) * 1000 + k, "channelID", channelId,
				"title", p.get(0), "genre", p.get(2), "desc", p.get(3), "rating_id", p.get(4), "episode", p.get(5),
				"startTime", start / 1000, "endTime", end / 1000, "channelNumber", c.get("channelNumber"),
				"IRChannelNumber", c.get("channelNumber"), "thumb_url", img("ch" + channelId), "vidType", player(c),
				"url", str(c.get("url")));
	}

	/** The airing with this id in the week nearest to now, or null. */
	private JSONObject airingById(int id) {
		// The id's upper digits give the channel, as airing() built them.
		JSONObject c = channel(id / 100000);
		if (c == null || !live(c)) {
			return null;
		}
		long nowWeek = Math.floorDiv(System.currentTimeMillis() - EPOCH, WEEK);
		// The week is rebuilt from its two stored digits, choosing the one from 50 weeks before
		// now to 49 after. For example, with nowWeek 205: digits 99 give 205 − 6 = 199, and digits
		// 50 give 150, which is 55 back, so it moves on to 250.
		long week = nowWeek - Math.floorMod(nowWeek - (id / 1000) % 100, 100L);
		week += nowWeek - week > 50 ? 100 : 0;
		// The week's airings are generated again and matched by id.
		for (JSONObject a : airings(c, EPOCH + week * WEEK, EPOCH + (week + 1) * WEEK)) {
			if (num(a.get("id")) == id) {
				return a;
			}
		}
		return null;
	}

	/** A guide block: currentPage, pageLeft and pageRight for the current rows, pageUp and pageDown. */
	Object scheduleData(Req r) {
		User u = mAccounts.me(r);
		long start;
		try {
			// startTime is in milliseconds. A missing or unparseable value falls back to now.
			start = Long.parseLong(r.s("startTime"));
		} catch (NumberFormatException e) {
			start = System.currentTimeMillis();
		}
		JSONObject reply = obj("success", true);
		if (r.b("loadCenter")) {
			// Left and right are the two-hour windows before and after the current one. The up and
			// down rows use other channel ids over the same window as the centre.
			reply.put("currentPage", gridPage(u, r.s("channelIDsCurrent"), start, start + GRID_SPAN));
		}
		if (r.b("loadLeft")) {
			reply.put("pageLeft", gridPage(u, r.s("channelIDsCurrent"), start - GRID_SPAN, start));
		}
		if (r.b("loadRight")) {
			reply.put("pageRight", gridPage(u, r.s("channelIDsCurrent"), start + GRID_SPAN, start + 2 * GRID_SPAN));
		}
		if (!r.s("channelIDsUp").isEmpty()) {
			reply.put("pageUp", gridPage(u, r.s("channelIDsUp"), start, start + GRID_SPAN));
		}
		if (!r.s("channelIDsDown").isEmpty()) {
			reply.put("pageDown", gridPage(u, r.s("channelIDsDown"), start, start + GRID_SPAN));
		}
		return reply;
	}

	private JSONObject gridPage(User u, String ids, long from, long to) {
		JSONObject data = new JSONObject();
		// The ids form a comma-separated list, and a non-numeric entry becomes 0. Non-live, hidden
		// and disabled channels are left out, and the rest are keyed by their id as a string.
		for (String id : ids.split(",")) {
			JSONObject c = channel(num(id));
			if (c != null && live(c) && visible(c, u) && !u.disabled.contains(num(id))) {
				// airings includes a programme that started before from but is still on air.
				data.put(String.valueOf(num(id)), array(airings(c, from, to)));
			}
		}
		return obj("data", data);
	}

	// Videos

	private boolean liked(User u, String key) {
		return u.likes.contains(key);
	}

	private JSONObject clipJson(User u, JSONObject c, JSONObject v) {
		int id = num(v.get("id"));
		// A clip with a clientID gets this short form, which has no videoUserFeedback. allClips
		// therefore drops it, tracker refuses to like it, and search with noads removes it.
		if (v.containsKey("clientID")) {
			return obj("id", id, "clientID", v.get("clientID"), "title", v.get("title"), "desc", v.get("desc"),
					"url", v.get("url"), "vidType", v.get("vidType"), "runTime", v.get("runTime"), "thumb_url", img("v" + id));
		}
		JSONObject o = new JSONObject();
		// Fields are copied as stored, so a field the data lacks is sent as null.
		for (String k : new String[] {"id", "title", "desc", "episode", "ep", "genre", "rating_id", "DateAdded", "runTime", "url", "vidType"}) {
			o.put(k, v.get(k));
		}
		// Clip likes use the key aio:<id>. The shown count is the stored likes plus
		// State.likeCount for that key.
		o.putAll(obj("thumb_url", img("v" + id), "carrier", str(c.get("id")), "isLive", false, "isExternalContent", false,
				"isUserContent", false, "videoUserFeedback", liked(u, "aio:" + id) ? "1" : "0",
				"videoUserFeedbackLikes", num(v.get("likes")) + mState.likeCount("aio:" + id)));
		return o;
	}

	private JSONObject youtubeJson(User u, JSONObject v) {
		String url = str(v.get("url"));
		// YouTube likes are keyed by URL, not by id, as tracker and share also do.
		return obj("id", v.get("id"), "url", url, "vidType", "youtube", "title", v.get("title"), "desc", v.get("desc"),
				"genre", v.get("genre"), "runTime", v.get("runTime"), "rating_id", v.get("rating_id"),
				"thumb_url", img("yt" + v.get("id")), "isExternalContent", true, "externalContentSource", "youtube",
				"carrier", "youtube", "isLive", false, "isUserContent", false,
				"videoUserFeedback", liked(u, "youtube:" + url) ? "1" : "0",
				"videoUserFeedbackLikes", num(v.get("likes")) + mState.likeCount("youtube:" + url));
	}

	private JSONObject playlistJson(JSONObject p) {
		return obj("id", p.get("id"), "url", p.get("url"), "vidType", "youtube_pl", "title", p.get("title"),
				"desc", p.get("desc"), "thumb_url", img("pl" + p.get("id")), "isExternalContent", true,
				"externalContentSource", "youtube", "videoUserFeedback", "0");
	}

	/** A live channel as a playable clip: its stream with the programme on air (or the given airing). */
	private JSONObject liveClip(User u, JSONObject c, JSONObject airing) {
		int channelId = num(c.get("id"));
		JSONObject a = airing != null ? airing : obj("id", channelId * 100000, "title", c.get("displayName"), "desc", "");
		String key = "aio:" + a.get("id");
		return obj("id", a.get("id"), "title", a.get("title"), "desc", a.get("desc"), "genre", a.get("genre"),
				"episode", a.get("episode"), "rating_id", a.get("rating_id"), "thumb_url", img("ch" + channelId),
				"url", str(c.get("url")), "vidType", player(c), "isLive", true, "carrier", String.valueOf(channelId),
				"isExternalContent", false, "isUserContent", false, "videoUserFeedback", liked(u, key) ? "1" : "0",
				"videoUserFeedbackLikes", mState.likeCount(key));
	}

	private JSONObject onAir(JSONObject c) {
		long now = System.currentTimeMillis();
		// The one-millisecond window catches at most the airing on air now. It is empty for a
		// non-live channel or one with no pattern.
		List<JSONObject> a = airings(c, now, now + 1);
		return a.isEmpty() ? null : a.get(0);
	}

	private List<JSONObject> channelVideos(User u, JSONObject c) {
		List<JSONObject> out = new ArrayList<>();
		if (visible(c, u)) {
			// A channel with youtube set lists every YouTube video and playlist before its own
			// clips. A null or hidden channel gives an empty list.
			if (bool(c.get("youtube"))) {
				for (Object v : mState.youtubeVideos) {
					out.add(youtubeJson(u, (JSONObject) v));
				}
				for (Object p : mState.youtubePlaylists) {
					out.add(playlistJson((JSONObject) p));
				}
			}
			for (Object v : list(c.get("videos"))) {
				out.add(clipJson(u, c, (JSONObject) v));
			}
		}
		return out;
	}

	/** A video by id: a channel's clip, a YouTube-style video, or a live airing; null if unknown or hidden. */
	JSONObject videoById(User u, int id) {
		// Channel clips are searched first. A clip id found on a hidden channel gives null at
		// once, without trying YouTube entries or airings.
		for (Object o : mState.channels) {
			JSONObject c = (JSONObject) o;
			for (Object v : list(c.get("videos"))) {
				if (num(((JSONObject) v).get("id")) == id) {
					return visible(c, u) ? clipJson(u, c, (JSONObject) v) : null;
				}
			}
		}
		for (Object v : mState.youtubeVideos) {
			if (num(((JSONObject) v).get("id")) == id) {
				return youtubeJson(u, (JSONObject) v);
			}
		}
		// Any other id is read as an airing id, decoded in airingById.
		JSONObject airing = airingById(id);
		JSONObject c = airing == null ? null : channel(num(airing.get("channelID")));
		return visible(c, u) ? liveClip(u, c, airing) : null;
	}

	JSONObject youtubeByUrl(User u, String url) {
		for (Object v : mState.youtubeVideos) {
			JSONObject j = (JSONObject) v;
			// The value may be the video's URL or its id as a string.
			if (url.equals(j.get("url")) || url.equals(str(j.get("id")))) {
				return youtubeJson(u, j);
			}
		}
		return null;
	}

	private static JSONObject one(JSONObject video) {
		JSONArray out = new JSONArray();
		if (video != null) {
			out.add(video);
		}
		return obj("videoList", out);
	}

	private static JSONArray array(List<JSONObject> items) {
		JSONArray out = new JSONArray();
		out.addAll(items);
		return out;
	}

	Object videos(Req r) {
		User u = mAccounts.me(r);
		if (r.has("channel")) {
			// numVids 0 or missing makes BackendServer.page return the whole list. Pages count
			// from 0.
			return page(array(channelVideos(u, channel(r.i("channel", -1)))), r.i("page", 0), r.i("numVids", 0));
		}
		if ("youtube".equals(r.s("externalSource"))) {
			return one(youtubeByUrl(u, r.s("videoId")));
		}
		return one(videoById(u, r.i("videoId", -1)));
	}

	Object liveVideos(Req r) {
		User u = mAccounts.me(r);
		JSONObject c = channel(r.i("channelId", -1));
		if (c == null || !live(c) || !visible(c, u)) {
			return obj("videoList", new JSONArray());
		}
		// Only the presence of vidId matters here; its value is not read.
		if (r.has("vidId")) {
			// Before playing, the app asks for the channel's stream with what is on air now
			return one(liveClip(u, c, onAir(c)));
		}
		long now = System.currentTimeMillis();
		// Everything from the airing on air now through one week ahead.
		JSONArray upcoming = array(airings(c, now, now + WEEK));
		if (upcoming.isEmpty() && r.b("returnNoVideosItem")) {
			upcoming.add(obj("id", num(c.get("id")) * 100000, "channelID", c.get("id"), "title", c.get("displayName"),
					"thumb_url", NO_SCHEDULE_DATA));
		}
		return page(upcoming, r.i("page", 0), r.i("numVids", 0));
	}

	/** True if every word of the query is in one of the fields, ignoring case. */
	static boolean matches(String query, Object... fields) {
		StringBuilder text = new StringBuilder();
		for (Object f : fields) {
			text.append(' ').append(str(f).toLowerCase());
		}
		// An empty or blank query matches nothing, so a missing search field gives no results.
		String q = query.trim().toLowerCase();
		if (q.isEmpty()) {
			return false;
		}
		for (String word : q.split("\\s+")) {
			// Each word only has to appear as a substring of the space-joined fields. For example,
			// "new" matches "News".
			if (!text.toString().contains(word)) {
				return false;
			}
		}
		return true;
	}

	/** Airings in the next day on the live channels the user sees, soonest first. */
	private List<JSONObject> upcomingAirings(User u) {
		long now = System.currentTimeMillis();
		List<JSONObject> out = new ArrayList<>();
		for (Object o : mState.channels) {
			if (visible((JSONObject) o, u)) {
				out.addAll(airings((JSONObject) o, now, now + 24 * HOUR));
			}
		}
		// startTime holds a Long, because airing() stores start / 1000.
		out.sort(Comparator.comparingLong(a -> (Long) a.get("startTime")));
		return out;
	}

	private List<JSONObject> allClips(User u) {
		List<JSONObject> out = new ArrayList<>();
		for (Object o : mState.channels) {
			for (JSONObject v : channelVideos(u, (JSONObject) o)) {
				// Clips with a clientID and YouTube playlists are dropped here. A YouTube video
				// appears once for each channel that has youtube set.
				if (v.containsKey("videoUserFeedback") && !"youtube_pl".equals(v.get("vidType"))) {
					out.add(v);
				}
			}
		}
		return out;
	}

	Object search(Req r) {
		User u = mAccounts.me(r);
		// numVids takes precedence over pageSize. When both are absent the size is 0, so
		// everything is returned.
		int page = r.i("page", 0), size = r.has("numVids") ? r.i("numVids", 0) : r.i("pageSize", 0);
		JSONArray out = new JSONArray();
		switch (r.s("source")) {
			case "aio":
				if (r.has("videoIds")) {
					// Watch history, in the order given
					for (String id : r.s("videoIds").split(",")) {
						// Blank and unknown ids are dropped, and the order of videoIds is kept.
						JSONObject v = id.trim().isEmpty() ? null : videoById(u, num(id));
						if (v != null && !(r.b("noads") && v.containsKey("clientID"))) {
							out.add(v);
						}
					}
				} else if (r.has("allFields")) {
					// Live channels whose programme on air matches, then clips
					for (Object o : mState.channels) {
						JSONObject c = (JSONObject) o, a = onAir(c);
						if (a != null && visible(c, u) && matches(r.s("allFields"), a.get("title"), a.get("desc"), c.get("displayName"))) {
							out.add(liveClip(u, c, a));
						}
					}
					for (JSONObject v : allClips(u)) {
						if (matches(r.s("allFields"), v.get("title"), v.get("desc"), v.get("episode"), v.get("genre"))) {
							out.add(v);
						}
					}
				} else {
					// With neither videoIds nor allFields, the request is read as a request for
					// titles related to title.
					out.addAll(related(u, r.s("title")));
				}
				break;
			case "schedule":
				// This searches the next 24 hours of airings on visible channels.
				for (JSONObject a : upcomingAirings(u)) {
					if (matches(r.s("allFields"), a.get("title"), a.get("desc"), a.get("genre"), a.get("episode"))) {
						out.add(a);
					}
				}
				break;
			case "youtube":
				if (r.has("youtubeId")) {
					return one(youtubeByUrl(u, r.s("youtubeId")));
				}
				for (Object v : mState.youtubeVideos) {
					JSONObject j = (JSONObject) v;
					if (matches(r.s("searchString"), j.get("title"), j.get("desc"), j.get("genre"))) {
						out.add(youtubeJson(u, j));
					}
				}
				for (Object p : mState.youtubePlaylists) {
					if (matches(r.s("searchString"), ((JSONObject) p).get("title"), ((JSONObject) p).get("desc"))) {
						out.add(playlistJson((JSONObject) p));
					}
				}
				break;
			case "youtube_playlist":
				for (Object p : mState.youtubePlaylists) {
					if (r.s("searchString").equals(((JSONObject) p).get("url"))) {
						for (Object id : list(((JSONObject) p).get("items"))) {
							// Each item id of the matching playlist is resolved through videoById.
							out.add(videoById(u, num(id)));
						}
					}
				}
				break;
			default:
				return Accounts.fail("Unknown source", Accounts.GENERAL);
		}
		// Paging is applied after every match has been collected.
		return page(out, page, size);
	}

	/** Other episodes of the title first, then clips of the same genre. */
	private List<JSONObject> related(User u, String title) {
		// The genres come from clips that share the title and from upcoming airings with that
		// title. Genre matches follow the same-title clips and never repeat them.
		List<JSONObject> clips = allClips(u), same = new ArrayList<>(), genre = new ArrayList<>();
		List<Object> genres = new ArrayList<>();
		for (JSONObject v : clips) {
			if (title.equalsIgnoreCase(str(v.get("title")))) {
				same.add(v);
				genres.add(v.get("genre"));
			}
		}
		for (JSONObject a : upcomingAirings(u)) {
			if (title.equalsIgnoreCase(str(a.get("title")))) {
				genres.add(a.get("genre"));
			}
		}
		for (JSONObject v : clips) {
			if (!same.contains(v) && genres.contains(v.get("genre"))) {
				genre.add(v);
			}
		}
		same.addAll(genre);
		return same;
	}

	// Likes, the watch list ("My Mix"), sharing, messages

	Object tracker(Req r) {
		User u = mAccounts.me(r);
		if (!"trackVideoUserFeedback".equals(r.s("action"))) {
			return Accounts.fail("Unknown action", Accounts.GENERAL);
		}
		String key;
		if ("youtube".equals(r.s("source"))) {
			JSONObject v = youtubeByUrl(u, r.s("videoID"));
			key = v == null ? null : "youtube:" + v.get("url");
		} else {
			JSONObject v = videoById(u, r.i("videoID", -1));
			// Unknown videos and clientID clips cannot be liked. Live airings can, under
			// aio:<airing id>.
			key = v == null || v.containsKey("clientID") ? null : "aio:" + v.get("id");
		}
		if (key == null) {
			return obj("success", false, "message", "Unknown video");
		}
		// A feedback of "1" adds the like, and any other value removes it.
		if ("1".equals(r.s("feedback"))) {
			u.likes.add(key);
		} else {
			u.likes.remove(key);
		}
		return obj("success", true);
	}

	Object watchList(Req r) {
		User u = mAccounts.me(r);
		switch (r.s("action")) {
			case "get": {
				JSONArray out = new JSONArray();
				for (WatchItem w : mState.watchList) {
					if (w.userId == u.id) {
						out.add(obj("id", w.id, "title", w.title, "genre", w.genre));
					}
				}
				return out;
			}
			case "add": {
				// "carrier" makes a channel entry. Any other genre is stored as "title".
				String genre = "carrier".equals(r.s("genre")) ? "carrier" : "title";
				WatchItem item = null;
				int max = 0;
				// A title already in the user's mix for the same genre, matched ignoring case, is
				// returned again rather than added. A new item's id is the highest id across all
				// users plus 1; for example, ids 3 and 7 give 8.
				for (WatchItem w : mState.watchList) {
					max = Math.max(max, w.id);
					if (w.userId == u.id && w.genre.equals(genre) && w.title.equalsIgnoreCase(r.s("title"))) {
						item = w;
					}
				}
				if (item == null) {
					item = new WatchItem();
					item.id = max + 1;
					item.userId = u.id;
					item.genre = genre;
					item.title = r.s("title");
					mState.watchList.add(item);
				}
				return obj("id", item.id, "title", item.title, "genre", item.genre);
			}
			case "remove": {
				int id = r.i("id", -1);
				// Only the user's own item can be removed.
				boolean removed = mState.watchList.removeIf(w -> w.id == id && w.userId == u.id);
				return obj("success", removed, "id", String.valueOf(id), "message", removed ? "" : "Not in your mix");
			}
			case "getVideos": {
				// Coming airings of the titles and channels in the mix, then matching clips
				JSONArray out = new JSONArray();
				for (JSONObject a : upcomingAirings(u)) {
					if (inMix(u, a.get("title"), channel(num(a.get("channelID"))))) {
						out.add(a);
					}
				}
				for (JSONObject v : allClips(u)) {
					// A clip's carrier is its channel id as a string, so carrier entries in the
					// mix can match it.
					if (inMix(u, v.get("title"), channel(num(v.get("carrier"))))) {
						out.add(v);
					}
				}
				return page(out, r.i("page", 0), r.i("pageSize", 0));
			}
			default:
				return Accounts.fail("Unknown action", Accounts.GENERAL);
		}
	}

	private boolean inMix(User u, Object title, JSONObject c) {
		for (WatchItem w : mState.watchList) {
			// Title entries match the title, ignoring case. Carrier entries match the channel's id
			// exactly or its display name, ignoring case.
			if (w.userId == u.id && (w.genre.equals("title") ? w.title.equalsIgnoreCase(str(title))
					: c != null && (w.title.equals(str(c.get("id"))) || w.title.equalsIgnoreCase(str(c.get("displayName")))))) {
				return true;
			}
		}
		return false;
	}

	/** Records a share of the video a direct link names (videoType and v), if it exists. */
	private Object share(User u, String network, String link, String message) {
		String type = query(link, "videoType"), id = query(link, "v");
		// Any videoType other than "aio" is looked up as YouTube, and v is used as its URL or id.
		JSONObject video = "aio".equals(type) ? videoById(u, num(id)) : youtubeByUrl(u, id);
		if (video == null) {
			return obj("success", false, "message", "This video cannot be shared");
		}
		Share s = new Share();
		s.userId = u.id;
		s.network = network;
		s.videoType = type;
		s.videoId = id;
		s.message = message;
		s.time = System.currentTimeMillis();
		mState.shares.add(s);
		return obj("success", true);
	}

	private static String query(String url, String key) {
		// A link without '?' is scanned whole, since indexOf gives -1 and +1 makes 0. Values are
		// returned as they stand in the link, with no decoding, and a missing key gives "".
		for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
			if (pair.startsWith(key + "=")) {
				return pair.substring(key.length() + 1);
			}
		}
		return "";
	}

	private static JSONObject parse(String json) {
		Object o = JSONValue.parse(json);
		// Unparseable JSON, or JSON that is not an object, gives an empty object. Its missing
		// fields then become "", and the share is refused as "cannot be shared".
		return o instanceof JSONObject ? (JSONObject) o : new JSONObject();
	}

	Object facebook(Req r) {
		User u = mAccounts.me(r);
		switch (r.s("action")) {
			case "getAssociations":
				return u.facebookName == null ? obj("success", true) : obj("success", true, "name", u.facebookName);
			case "shareVideo": {
				if (u.facebookName == null) {
					return obj("success", false, "message", "Connect your Facebook account in Settings first");
				}
				JSONObject post = parse(r.s("post"));
				JSONObject video = post.get("Video") instanceof JSONObject ? (JSONObject) post.get("Video") : new JSONObject();
				return share(u, "facebook", str(video.get("url")), str(post.get("Message")));
			}
			case "getSharedVideos": {
				JSONArray out = new JSONArray();
				List<String> seen = new ArrayList<>();
				List<Share> mine = new ArrayList<>(mState.shares);
				// Newest shares come first. Only the user's Facebook shares are kept, each video
				// once, and videos that are gone or hidden are skipped.
				Collections.reverse(mine);
				for (Share s : mine) {
					JSONObject v = !s.network.equals("facebook") || s.userId != u.id || seen.contains(s.videoType + s.videoId) ? null
							: "aio".equals(s.videoType) ? videoById(u, num(s.videoId)) : youtubeByUrl(u, s.videoId);
					if (v != null) {
						seen.add(s.videoType + s.videoId);
						out.add(v);
					}
				}
				return page(out, r.i("page", 0), r.i("pageSize", 0));
			}
			default:
				return Accounts.fail("Unknown action", Accounts.GENERAL);
		}
	}

	Object twitter(Req r) {
		User u = mAccounts.me(r);
		switch (r.s("action")) {
			case "getUser":
				return u.twitterName == null ? obj("success", false)
						: obj("success", true, "screenName", u.twitterName, "name", u.displayName);
			case "tweet": {
				if (u.twitterName == null) {
					return obj("success", false, "message", "Connect your Twitter account in Settings first");
				}
				JSONObject details = parse(r.s("twitterDetails"));
				return share(u, "twitter", str(details.get("Url")), str(details.get("Tweet")));
			}
			default:
				return Accounts.fail("Unknown action", Accounts.GENERAL);
		}
	}

	/** The first message for the user's audience that the user has not seen and whose video count is reached. */
	Object message(Req r) {
		User u = mAccounts.me(r);
		for (Object o : mState.messages) {
			JSONObject m = (JSONObject) o;
			int id = num(m.get("ID"));
			// Messages with the "guest" audience go to guests, and any other audience goes to
			// signed-in users. A message is marked seen as soon as it is returned, so each user
			// gets it once.
			if (!u.seenMessages.contains(id) && "guest".equals(m.get("audience")) == u.isGuest
					&& r.i("playedVideos", 0) >= num(m.get("minPlayed"))) {
				u.seenMessages.add(id);
				JSONObject out = new JSONObject();
				// Every field is sent as a string, and a missing field becomes "".
				for (String k : new String[] {"ID", "Title", "Subject", "Body", "LinkText", "LinkURL", "TemplatePath", "ImagePath"}) {
					out.put(k, str(m.get(k)));
				}
				return obj("success", true, "message", out);
			}
		}
		return obj("success", false);
	}

	// Pages loaded in the app's WebViews, and direct links

	private User pageUser(Req r) {
		// Pages show a message instead of the session error reply when nobody is logged in.
		try {
			return mAccounts.me(r);
		} catch (SessionError e) {
			return null;
		}
	}

	private static Raw html(String title, String script) {
		// The script runs only when the page has a window.Android object, and the app's callbacks
		// are reached through it.
		return new Raw("text/html; charset=utf-8", "<html><head><title>" + title + "</title></head><body><p>" + title
				+ "</p><script>var a = window.Android; if (a) { " + script + " }</script></body></html>");
	}

	/**
	 * Facebook association: with the cookie associate=false it only reports; otherwise it links the
	 * user's Facebook name. A linked user gets the fbsr_ cookie the app looks for.
	 */
	Object facebookPage(Req r) {
		User u = pageUser(r);
		if (u == null) {
			return html("Please log in first", "if (a.associationFail) a.associationFail(); if (a.getFacebookCookie) a.getFacebookCookie();");
		}
		// Guests are never linked. The cookie associate=false leaves an unlinked user unlinked,
		// and the page only reports that state.
		if (u.facebookName == null && !u.isGuest && !"false".equals(r.cookies.get("associate"))) {
			u.facebookName = u.displayName;
		}
		if (u.facebookName != null) {
			// The cookie value is the MD5 of "<id>:<facebook name>". BackendServer sends it with
			// Path=/.
			r.setCookies.put("fbsr_aio", State.md5(u.id + ":" + u.facebookName));
		}
		return html(u.facebookName != null ? "Connected to Facebook as " + u.facebookName : "Not connected to Facebook",
				"if (a.getFacebookCookie) a.getFacebookCookie(); if (a.associationSuccess) a.associationSuccess();");
	}

	Object twitterPage(Req r) {
		User u = pageUser(r);
		if (u == null || u.isGuest) {
			return html("Twitter could not be connected", "a.associationFail();");
		}
		if (u.twitterName == null) {
			// For example, username anna is linked as "@anna". Guests and logged-out visitors were
			// turned away above.
			u.twitterName = "@" + u.username;
		}
		return html("Connected to Twitter as " + u.twitterName, "a.associationSuccess();");
	}

	/** What a shared link opens when followed outside the app: a page naming the video or channel. */
	Object directLink(Req r) {
		String name = null;
		if (r.has("c")) {
			JSONObject c = channel(r.i("c", -1));
			name = c == null ? null : str(c.get("displayName"));
		} else if (r.has("v")) {
			// A fresh User with adult content off stands in for the visitor, so videos on adult
			// channels are not named. Channel links are named whatever the channel.
			User nobody = new User();
			nobody.adultContent = false;
			JSONObject v = "aio".equals(r.s("videoType")) ? videoById(nobody, r.i("v", -1)) : youtubeByUrl(nobody, r.s("v"));
			name = v == null ? null : str(v.get("title"));
		}
		return html(name == null ? "This link is not available" : name + ": open it in the aioTV app", "");
	}
}
