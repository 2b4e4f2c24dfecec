/*
 * Turns a JSON object into a UserData by copying each known key through the matching setter when
 * ValidationHelper.JSONPropertySetNotNull accepts it. Booleans go through JsonHelper.getBoolean,
 * and integers through Integer.parseInt on the value's text. Every other value is stored as its
 * toString text. Only single objects are supported, because the list method throws.
 */
package tv.aio.android.client.model.factory;

import net.minidev.json.JSONObject;

import tv.aio.android.client.helpers.ValidationHelper;
import tv.aio.android.client.model.BaseAioModel;
import tv.aio.android.client.model.UserData;
import tv.aio.android.client.model.helper.JsonHelper;

public class UserDataFactory extends BaseAioModelFactory {

	public UserDataFactory() {

	}

	/**
	 * No key depends on another, so a key that fails the check just leaves that UserData field at
	 * its default. A non-numeric userId, account or providerId such as "abc" makes
	 * Integer.parseInt throw NumberFormatException out of this method, so no partly filled
	 * UserData is returned.
	 */
	@Override
	public BaseAioModel fromJSONObject(JSONObject json) {
		UserData ud = new UserData();

		// Boolean Values
		if (ValidationHelper.JSONPropertySetNotNull(json, "tooManyLoginAttempts"))
			ud.setTooManyLoginAttempts(JsonHelper.getBoolean(json,
					"tooManyLoginAttempts"));

		if (ValidationHelper.JSONPropertySetNotNull(json, "userId"))
			ud.setUserId(Integer.parseInt(json.get("userId").toString()));
		if (ValidationHelper.JSONPropertySetNotNull(json, "account"))
			ud.setAccount(Integer.parseInt(json.get("account").toString()));

		// Boolean values
		if (ValidationHelper.JSONPropertySetNotNull(json, "authenticated"))
			ud.setAuthenticated(JsonHelper.getBoolean(json,
					"authenticated"));
		if (ValidationHelper.JSONPropertySetNotNull(json, "loginfailed"))
			ud.setLoginFailed(JsonHelper.getBoolean(json,
					"loginfailed"));

		// "provider" is kept as text while "providerId" is parsed as an int; both can be set from
		// the same object.
		if (ValidationHelper.JSONPropertySetNotNull(json, "provider"))
			ud.setProvider(json.get("provider").toString());
		if (ValidationHelper.JSONPropertySetNotNull(json, "providerId"))
			ud.setProviderId(Integer.parseInt(json.get("providerId")
					.toString()));
		if (ValidationHelper.JSONPropertySetNotNull(json, "token"))
			ud.setToken(json.get("token").toString());
		if (ValidationHelper.JSONPropertySetNotNull(json, "user"))
			ud.setUser(json.get("user").toString());

		if (ValidationHelper.JSONPropertySetNotNull(json, "browser"))
			ud.setBrowser(json.get("browser").toString());

		// Has flash boolean value
		if (ValidationHelper.JSONPropertySetNotNull(json, "hasFlash"))
			ud.setHasFlash(JsonHelper.getBoolean(json, "hasFlash"));

		// Show Hulu boolean value
		if (ValidationHelper.JSONPropertySetNotNull(json, "showHulu"))
			ud.setShowHulu(JsonHelper.getBoolean(json, "showHulu"));

		if (ValidationHelper.JSONPropertySetNotNull(json, "redirect"))
			ud.setRedirect(json.get("redirect").toString());

		// Reading tooManyLoginAttempts again uses the same key and helper as the earlier check, so
		// the value stored is the same.
		if (ValidationHelper.JSONPropertySetNotNull(json, "tooManyLoginAttempts"))
			ud.setTooManyLoginAttempts(JsonHelper.getBoolean(json, "tooManyLoginAttempts"));

		if (ValidationHelper.JSONPropertySetNotNull(json, "loginToken"))
			ud.setLoginToken(json.get("loginToken").toString());

		if (ValidationHelper.JSONPropertySetNotNull(json, "isGuest"))
			ud.setIsGuest(JsonHelper.getBoolean(json, "isGuest"));

		// loginTime is kept as raw text; no date parsing happens here.
		if (ValidationHelper.JSONPropertySetNotNull(json, "loginTime"))
			ud.setLoginTime(json.get("loginTime").toString());

		if (ValidationHelper.JSONPropertySetNotNull(json, "youtubeUsername"))
			ud.setYoutubeUsername(json.get("youtubeUsername").toString());
		
		if (ValidationHelper.JSONPropertySetNotNull(json, "requirePassword"))
			ud.setRequirePassword(JsonHelper.getBoolean(json, "requirePassword"));
		
		if (ValidationHelper.JSONPropertySetNotNull(json, "isPrimary"))
			ud.setIsPrimary(JsonHelper.getBoolean(json, "isPrimary"));
		
		if (ValidationHelper.JSONPropertySetNotNull(json, "displayName")) 
			ud.setDisplayName(json.get("displayName").toString());
		
		if (ValidationHelper.JSONPropertySetNotNull(json, "externalId")) 
			ud.setExternalId(json.get("externalId").toString());
		
		// The message is taken only from the message key, never from tooManyLoginAttempts.
		if (ValidationHelper.JSONPropertySetNotNull(json, "message")) {
			ud.setMessage(json.get("message").toString());
		}

		return ud;
	}

	/**
	 * Throws UnsupportedOperationException on every call, so callers that need several UserData
	 * objects must map each JSONObject with fromJSONObject themselves.
	 */
	@Override
	public BaseAioModel[] listFromJSONObject(JSONObject json) {
		throw new java.lang.UnsupportedOperationException(
				"SecurityFactory listFromJSONObject needs to be implemented");
	}

}
