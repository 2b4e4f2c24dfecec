/*
 * Maps a JSON profile object onto a UserProfile and converts several fields from their wire form.
 * An empty PIN becomes -1, AdultContent becomes a boolean by text match, rating_id becomes a
 * rating level, and requirePassword becomes a boolean from an integer. Only single objects are
 * supported.
 */
package tv.aio.android.client.model.factory;

import net.minidev.json.JSONObject;

import tv.aio.android.client.helpers.RatingsHelper;
import tv.aio.android.client.helpers.ValidationHelper;
import tv.aio.android.client.model.BaseAioModel;
import tv.aio.android.client.model.UserProfile;

public class UserProfileFactory extends BaseAioModelFactory {
	
	private final static String LOG_TAG = UserProfileFactory.class.getSimpleName();

	public UserProfileFactory() {
		
	}

	@Override
	public BaseAioModel fromJSONObject(JSONObject json) {
		UserProfile up = new UserProfile();
		
		if (ValidationHelper.JSONPropertySetNotNull(json, "displayName"))
			up.setDisplayName(json.get("displayName").toString());
		if (ValidationHelper.JSONPropertySetNotNull(json, "username"))
			up.setUsername(json.get("username").toString());
		if (ValidationHelper.JSONPropertySetNotNull(json, "email"))
			up.setEmail(json.get("email").toString());
		// The else pairs with the inner empty-string check, so a PIN of "" stores -1 and "1234"
		// stores 1234; non-numeric text throws NumberFormatException.
		if (ValidationHelper.JSONPropertySetNotNull(json, "PIN"))
			if (json.get("PIN").toString().isEmpty()) {
				up.setPin(-1);
			}
			else {
				up.setPin(Integer.valueOf(json.get("PIN").toString()));
			}
		if (ValidationHelper.JSONPropertySetNotNull(json, "AdultContent"))
			up.setShowAdultContent(json.get("AdultContent").toString().equals("YES_ADULT"));
		if (ValidationHelper.JSONPropertySetNotNull(json, "rating_id")) {
			int ratingId = Integer.parseInt(json.get("rating_id").toString());
			up.setRatingLevel(RatingsHelper.getRatingFromId(ratingId));
		}
		if (ValidationHelper.JSONPropertySetNotNull(json, "country"))
			up.setCountry(json.get("country").toString());
		if (ValidationHelper.JSONPropertySetNotNull(json, "ageRange"))
			up.setAgeRange(Integer.valueOf(json.get("ageRange").toString()));
		if (ValidationHelper.JSONPropertySetNotNull(json, "userLocation"))
			up.setUserLocation(json.get("userLocation").toString());
		if (ValidationHelper.JSONPropertySetNotNull(json, "requirePassword"))
			up.setRequirePassword(Integer.valueOf(json.get("requirePassword").toString()) != 0);
		if (ValidationHelper.JSONPropertySetNotNull(json, "externalId"))
			up.setExternalId(json.get("externalId").toString());
		
		return up;
	}

	/**
	 * Throws on every call; a list must be built by calling fromJSONObject for each element.
	 */
	@Override
	public BaseAioModel[] listFromJSONObject(JSONObject json) {
		throw new java.lang.UnsupportedOperationException("SecurityFactory listFromJSONObject needs to be implemented");
	}
	

}
