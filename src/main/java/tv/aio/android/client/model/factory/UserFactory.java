/*
 * Maps JSON user records onto User objects. fromJSONObject fills one User key by key. The two list
 * methods walk a JSONArray, either passed in or read from the "userList" key, and call
 * fromJSONObject for each object element. Numbers are parsed from each value's text, so bad
 * numeric text raises an exception out of the mapping, while a bad dateAdded is only logged.
 */
package tv.aio.android.client.model.factory;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import tv.aio.android.client.helpers.RatingsHelper;
import tv.aio.android.client.helpers.ValidationHelper;
import tv.aio.android.client.model.User;
import tv.aio.android.client.model.helper.JsonHelper;

public class UserFactory extends BaseAioModelFactory {
	
	private static final String LOG_TAG = "AIO_MODEL_FACTORY_USER";
	
	public UserFactory() {
		
	}

	@Override
	public User fromJSONObject(JSONObject json) {
		
		User u = new User();
		
		if (ValidationHelper.JSONPropertySetNotNull(json,"id"))
			u.setId(Integer.valueOf(json.get("id").toString()));
		if (ValidationHelper.JSONPropertySetNotNull(json,"displayName"))
			u.setDisplayName(json.get("displayName").toString());
		if (ValidationHelper.JSONPropertySetNotNull(json,"username"))
			u.setUsername(json.get("username").toString());
		if (ValidationHelper.JSONPropertySetNotNull(json,"email"))
			u.setEmail(json.get("email").toString());
		if (ValidationHelper.JSONPropertySetNotNull(json,"pin"))
			u.setPin(json.get("pin").toString());
		if (ValidationHelper.JSONPropertySetNotNull(json,"dateAdded")) {
			try {
				// DateFormat.getInstance() is the default-locale SHORT date-and-time format, so
				// text in another layout throws ParseException and dateAdded stays unset.
				u.setDateAdded(DateFormat.getInstance().parse(json.get("dateAdded").toString()));
			} catch (ParseException pe) {
				Log.e(LOG_TAG, "Error parsing DateAdded from JSON: " + pe.getMessage());
			}
		}
		if (ValidationHelper.JSONPropertySetNotNull(json,"account"))
			u.setAccount(Integer.valueOf(json.get("account").toString()));
		if (ValidationHelper.JSONPropertySetNotNull(json,"adultContent"))
			u.setAdultContent(JsonHelper.getBoolean(json,"adultContent"));
		// The id is parsed as an int and converted to a rating level through
		// RatingsHelper.getRatingFromId; text that is not an integer throws NumberFormatException.
		if (ValidationHelper.JSONPropertySetNotNull(json, "rating_id")) {
			int ratingId = Integer.parseInt(json.get("rating_id").toString());
			u.setRatingLevel(RatingsHelper.getRatingFromId(ratingId));
		}
		if (ValidationHelper.JSONPropertySetNotNull(json, "isPrimary"))
			u.setIsPrimary(JsonHelper.getBoolean(json, "isPrimary"));
		if (ValidationHelper.JSONPropertySetNotNull(json,"ageRangeId"))
			u.setAgeRangeId(Integer.valueOf(json.get("ageRangeId").toString()));
		if (ValidationHelper.JSONPropertySetNotNull(json, "prefTemp"))
			u.setPrefTemp(json.get("prefTemp").toString());
		if (ValidationHelper.JSONPropertySetNotNull(json, "userLocation"))
			u.setUserLocation(json.get("userLocation").toString());
		// geoLat and geoLong are parsed with Float.valueOf, e.g. "40.71" gives 40.71f; text it
		// cannot read throws NumberFormatException.
		if (ValidationHelper.JSONPropertySetNotNull(json, "geoLat"))
			u.setGeoLat(Float.valueOf(json.get("geoLat").toString()));
		if (ValidationHelper.JSONPropertySetNotNull(json, "geoLong"))
			u.setGeoLong(Float.valueOf(json.get("geoLong").toString()));
		if (ValidationHelper.JSONPropertySetNotNull(json, "externalId"))
			u.setExternalId(json.get("externalId").toString());
		
		return u;
	}

	@Override
	public User[] listFromJSONObject(JSONObject json) {
		
		List<User> userList = new LinkedList<User>();
		User u;
		// "userList" must hold a JSONArray: a missing key gives null and a NullPointerException at
		// iterator(), and any other type gives a ClassCastException.
		JSONArray userListJson = (JSONArray)json.get("userList");
		Iterator<Object> jsItr = userListJson.iterator();
		while (jsItr.hasNext()) {
			Object o = jsItr.next();
			// Elements that are not objects are skipped rather than kept as nulls, so [obj, "x",
			// obj] yields two Users.
			if (o instanceof JSONObject) {
				u = fromJSONObject((JSONObject)o);
				userList.add(u);
			}	
		}
		User[] userArray = new User[userList.size()];
		userList.toArray(userArray);
		return userArray;
	}
	
	@Override
	public User[] listFromJSONArray(JSONArray jsonArr) {
		// Same walk as listFromJSONObject, but over an array the caller has already extracted.
		List<User> uList = new LinkedList<User>();
		User u;
		Iterator<Object> jsItr = jsonArr.iterator();
		while (jsItr.hasNext()) {
			Object o = jsItr.next();
			if (o instanceof JSONObject) {
				u = fromJSONObject((JSONObject)o);
				uList.add(u);
			}	
		}
		User[] userArray = new User[uList.size()];
		uList.toArray(userArray);
		return userArray;
	}

}
