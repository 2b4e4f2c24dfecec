/*
 * Part of the backend replacement: the video-on-demand catalogue (types, genres, search with
 * filters and paging, renting with price and PIN checks and a rental window, rental history),
 * the set-top box models and IR codes of the wizard (Client/LiveTvBlasterActions.php), the
 * Prirono stream token (api/auth/token/prirono/) and how long each title's or clip's stream lasts.
 */
package stubserver;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import stubserver.BackendServer.Req;
import stubserver.State.Rental;
import stubserver.State.User;

import static stubserver.BackendServer.bool;
import static stubserver.BackendServer.num;
import static stubserver.BackendServer.obj;
import static stubserver.BackendServer.str;

final class Vod {
	private final State mState;
	private final Accounts mAccounts;
	private final Catalog mCatalog;

	Vod(State state, Accounts accounts, Catalog catalog) {
		mState = state;
		mAccounts = accounts;
		mCatalog = catalog;
	}

	private static JSONObject find(JSONArray items, String key, int id) {
		for (Object o : items) {
			if (num(((JSONObject) o).get(key)) == id) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	private boolean visible(User u, JSONObject t) {
		return t != null && (!bool(t.get("adult")) || mState.showsAdult(u));
	}

	/** Lists and searches hold only what the user's rating level allows (UserProfile.isAllowedToView). */
	private boolean allowed(User u, JSONObject t) {
		JSONObject mine = mState.rating(u.ratingId), its = t == null ? null : mState.rating(num(t.get("rating_id")));
		return visible(u, t) && mine != null && its != null && num(mine.get("rating_level")) >= num(its.get("rating_level"));
	}

	/** A title as the app's VodVideo; the stream url only while it is rented (or in the rent reply). */
	private JSONObject vodJson(User u, JSONObject t) {
		int id = num(t.get("id"));
		boolean adult = bool(t.get("adult")), rented = mState.activeRental(u, id) != null;
		JSONObject type = find(mState.vodTypes, "ID", num(t.get("type")));
		JSONObject genre = find(mState.vodGenres, "ID", num(t.get("genre")));
		JSONObject o = obj("id", id, "assetid", 1000 + id, "title", t.get("title"), "shortSummary", t.get("summary"),
				"posterURL", mCatalog.img("vod" + id), "previewURL", mState.baseUrl + "media/vod/preview" + id + ".m3u8",
				"year", t.get("year"), "price", t.get("price"), "currency", "$", "studio", t.get("studio"),
				"actors", t.get("actors"), "director", t.get("director"),
				"category", adult ? "adult" : type == null ? "other" : type.get("category"), "closedCaptioning", "yes",
				"contractName", t.get("studio") + " catalogue", "licensingWindowStart", "2023-01-01",
				"licensingWindowEnd", "2027-12-31", "feedSourceID", 1, "type", "hls", "videoType", t.get("type"),
				"vodPackageID", adult ? 2 : 1, "rentalDuration", mState.rentalHours * 3600L, "isRented", String.valueOf(rented),
				"displayAsNew", bool(t.get("new")), "displayAsLastChance", bool(t.get("lastChance")),
				"dateCreated", t.get("dateCreated"), "rating_id", t.get("rating_id"),
				"genre", genre == null ? "" : genre.get("Label"), "runTime", t.get("runTime"));
		if (t.containsKey("episode")) {
			o.put("episode", t.get("episode"));
		}
		if (rented) {
			o.put("url", stream(id));
		}
		return o;
	}

	private String stream(int id) {
		return mState.baseUrl + "media/vod/" + id + ".m3u8";
	}

	/** How long the title (runTime in minutes) or clip ("m:ss") streamed at the url lasts; 10 s for a preview. */
	int runTimeSeconds(String url) {
		for (Object o : mState.vodTitles) {
			if (url.equals(stream(num(((JSONObject) o).get("id"))))) {
				return num(((JSONObject) o).get("runTime")) * 60;
			}
		}
		for (Object c : mState.channels) {
			for (Object v : BackendServer.list(((JSONObject) c).get("videos"))) {
				if (url.equals(((JSONObject) v).get("url"))) {
					int seconds = 0;
					for (String part : str(((JSONObject) v).get("runTime")).split(":")) {
						seconds = seconds * 60 + num(part);
					}
					return seconds;
				}
			}
		}
		return 10;
	}

	/** The app's list shape for VOD: an object keyed "0", "1", ... */
	private static JSONObject keyed(List<JSONObject> items, JSONObject paging) {
		int size = num(paging.containsKey("pageSize") ? paging.get("pageSize") : paging.get("limit"));
		int page = num(paging.containsKey("page") ? paging.get("page") : paging.get("currentPage"));
		int from = size > 0 ? Math.max(0, page) * size : 0, to = size > 0 ? Math.min(items.size(), from + size) : items.size();
		JSONObject list = new JSONObject();
		for (int k = from; k < to; k++) {
			list.put(String.valueOf(k - from), items.get(k));
		}
		return obj("videoList", list);
	}

	private static JSONObject json(String text) {
		Object o = JSONValue.parse(text);
		return o instanceof JSONObject ? (JSONObject) o : new JSONObject();
	}

	Object types(Req r) {
		mAccounts.me(r);
		JSONArray out = new JSONArray();
		for (Object o : mState.vodTypes) {
			out.add(obj("ID", ((JSONObject) o).get("ID"), "Label", ((JSONObject) o).get("Label")));
		}
		return out;
	}

	/** The genres that titles of the type (0 for all types) have; adult titles are left out. */
	Object genres(Req r) {
		mAccounts.me(r);
		int type = r.i("genretype", 0);
		JSONArray out = new JSONArray();
		for (Object g : mState.vodGenres) {
			for (Object o : mState.vodTitles) {
				JSONObject t = (JSONObject) o;
				if (!bool(t.get("adult")) && (type <= 0 || num(t.get("type")) == type) && num(t.get("genre")) == num(((JSONObject) g).get("ID"))) {
					out.add(g);
					break;
				}
			}
		}
		return out;
	}

	Object videos(Req r) {
		User u = mAccounts.me(r);
		if (r.has("video_id")) {
			JSONObject t = find(mState.vodTitles, "id", r.i("video_id", -1));
			return visible(u, t) ? vodJson(u, t) : obj("success", false, "message", "Unknown video");
		}
		JSONObject q = json(r.s("json"));
		boolean adult = bool(q.get("adult"));
		int type = num(q.get("vodVideoType")), genre = num(q.get("genre"));
		List<JSONObject> found = new ArrayList<>();
		for (Object o : mState.vodTitles) {
			JSONObject t = (JSONObject) o;
			if (bool(t.get("adult")) == adult && allowed(u, t) && (type <= 0 || num(t.get("type")) == type)
					&& (genre <= 0 || num(t.get("genre")) == genre)
					&& (!q.containsKey("title") || Catalog.matches(str(q.get("title")), t.get("title")))
					&& (!q.containsKey("all") || Catalog.matches(str(q.get("all")), t.get("title"), t.get("summary"),
							t.get("actors"), t.get("director"), t.get("studio"), t.get("episode")))) {
				found.add(t);
			}
		}
		Comparator<JSONObject> order = Comparator.comparing(t -> str(t.get("title").toString()));
		if ("DateCreated".equals(q.get("orderBy"))) {
			order = Comparator.comparing(t -> str(t.get("dateCreated")));
		}
		found.sort("DESC".equals(q.get("sort")) ? order.reversed() : order);
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject t : found) {
			out.add(vodJson(u, t));
		}
		return keyed(out, q);
	}

	Object actions(Req r) {
		User u = mAccounts.me(r);
		switch (r.s("action")) {
			case "rent_vod_video":
				return rent(u, json(r.s("vod_data")));
			case "vod_rental_history": {
				JSONObject q = json(r.s("json"));
				long now = System.currentTimeMillis();
				List<Rental> mine = new ArrayList<>();
				for (Rental rental : mState.rentals) {
					if (rental.account == u.account && (rental.end > now) == bool(q.get("active"))) {
						mine.add(rental);
					}
				}
				mine.sort(Comparator.comparingLong((Rental rental) -> rental.start).reversed());
				List<JSONObject> out = new ArrayList<>();
				List<Integer> listed = new ArrayList<>();
				for (Rental rental : mine) {
					JSONObject t = find(mState.vodTitles, "id", rental.titleId);
					if (allowed(u, t) && bool(t.get("adult")) == bool(q.get("adult")) && !listed.contains(rental.titleId)) {
						listed.add(rental.titleId);
						out.add(vodJson(u, t));
					}
				}
				return keyed(out, q);
			}
			default:
				return Accounts.fail("Unknown action", Accounts.GENERAL);
		}
	}

	private static JSONObject rentError(String code, String message) {
		return obj("success", false, "code", code, "message", message, "message_is_user_facing", "true");
	}

	/** Rents a title at the price the app showed; paid titles need the PIN. A running rental is reused. */
	private Object rent(User u, JSONObject data) {
		JSONObject t = find(mState.vodTitles, "id", num(data.get("id")));
		if (!visible(u, t)) {
			return rentError("NOT_FOUND", "This video is not available");
		}
		if (mState.activeRental(u, num(t.get("id"))) == null) {
			BigDecimal price = new BigDecimal(str(t.get("price")));
			BigDecimal shown;
			try {
				shown = new BigDecimal(str(data.get("price")));
			} catch (NumberFormatException e) {
				shown = null;
			}
			if (shown == null || shown.compareTo(price) != 0) {
				return rentError("PRICE_CHANGED", "The price of this video has changed");
			}
			if (price.signum() > 0) {
				User holder = mState.primaryOf(u.account);
				if (u.isGuest) {
					return rentError("GUEST", "Sign up to rent videos");
				}
				if (u.pin.isEmpty() && (holder == null || holder.pin.isEmpty())) {
					return rentError("PIN_NOT_SET", "Set a PIN in Settings to rent videos");
				}
				if (!mAccounts.pinMatches(u, str(data.get("pin")))) {
					return rentError("INVALID_PIN", "The PIN is not correct");
				}
			}
			Rental rental = new Rental();
			rental.userId = u.id;
			rental.account = u.account;
			rental.titleId = num(t.get("id"));
			rental.price = str(t.get("price"));
			rental.start = System.currentTimeMillis();
			rental.end = rental.start + mState.rentalHours * 3600000L;
			mState.rentals.add(rental);
		}
		return obj("success", true, "vodVideo", vodJson(u, t));
	}

	Object blaster(Req r) {
		User u = mAccounts.me(r);
		JSONArray models = (JSONArray) mState.legacyBoxes.get("models");
		switch (r.s("action")) {
			case "get_all_legacy_box_models":
				return obj("success", true, "models", models);
			case "package_association":
				for (Object o : models) {
					JSONObject m = (JSONObject) o;
					if (str(m.get("ModelName")).equals(r.s("box_model")) && num(m.get("PackageID")) == r.i("package_id", -1)) {
						mState.boxes.put(u.account, new String[] {r.s("box_model"), r.s("package_id")});
						JSONObject codes = (JSONObject) ((JSONObject) mState.legacyBoxes.get("codes")).get(r.s("box_model"));
						return obj("success", true, "codes", obj("ID", m.get("ID"), "LegacyBoxModel", m.get("ModelName"), "IRCodes", codes));
					}
				}
				return obj("success", false, "message", "Unknown set-top box or package");
			default:
				return Accounts.fail("Unknown action", Accounts.GENERAL);
		}
	}

	/**
	 * A stream token for a Prirono auth id, valid for the current hour; only to a request whose
	 * cookies carry a signed-in session.
	 */
	Object prironoToken(Req r) {
		String authId = r.s("PrironoAuthid");
		if (mAccounts.cookieUser(r) == null) {
			return obj("success", false, "message", "No Session");
		}
		if (authId.isEmpty()) {
			return obj("success", false, "message", "PrironoAuthid missing");
		}
		long hour = System.currentTimeMillis() / Catalog.HOUR;
		return obj("prirono_token", State.md5(authId + ":" + hour + ":" + mState.baseUrl),
				"auth_info", "authid=" + authId + ";expires=" + (hour + 1) * 3600);
	}
}
