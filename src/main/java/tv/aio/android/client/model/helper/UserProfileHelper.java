/*
 * Builds and sends the user-profile web requests: loading the profile, committing profile
 * settings, committing account settings and checking an email address. Each method reads what it
 * needs from the shared singletons WebSettings (server token) and UserSession (user id), fills a
 * RequestParams with an action name and fields, wraps a BaseAioEvent in a WebTaskListener and
 * hands a WebTaskDetails to AsyncTaskManager under the USER_PROFILE tag. Nothing is returned;
 * results reach the caller later through the callback.
 */
package tv.aio.android.client.model.helper;

import android.annotation.SuppressLint;
import android.util.Log;

import tv.aio.android.client.config.AioConfig;
import tv.aio.android.client.config.UserSession;
import tv.aio.android.client.model.AioJSONObject;
import tv.aio.android.client.model.UserProfile;
import tv.aio.android.client.model.events.BaseAioEvent;
import tv.aio.android.client.model.factory.AioJSONObjectFactory;
import tv.aio.android.client.model.factory.UserProfileFactory;
import tv.aio.android.client.web.AsyncTaskManager;
import tv.aio.android.client.web.WebSettings;
import tv.aio.android.client.web.WebTaskDetails;
import tv.aio.android.client.web.WebTaskItemTags;
import tv.aio.android.client.web.WebTaskListener;
import tv.aio.android.client.web.request.RequestParams;

@SuppressLint("DefaultLocale")
public class UserProfileHelper  {

	/**
	 * Used only by the info log in loadUserProfile.
	 */
	private String LOG_TAG = "AIO_USER_PROFILE_HELPER";
	
	
	/**
	 * Sends action GetUserProfile with the token to the action-settings URL, passing a
	 * UserProfileFactory to the task, whereas the two save methods below pass no factory.
	 */
	public void loadUserProfile(final BaseAioEvent callback) {

		String serverToken = WebSettings.getInstance().getServerToken();

		RequestParams requestParams = new RequestParams();
		
		requestParams.put("action", "GetUserProfile");	
		requestParams.put("token", serverToken);


		Log.i(LOG_TAG, " loading user profile " + AioConfig.getActionSettings());

		// Executing web task
		WebTaskListener webTaskListener = new WebTaskListener(callback);

		WebTaskDetails webTaskDetails = new WebTaskDetails(AioConfig.getActionSettings(), requestParams, false,
				webTaskListener);
	
		AsyncTaskManager.getInstance().executeNewWebTask(WebTaskItemTags.USER_PROFILE, webTaskDetails,
				new UserProfileFactory());

	}
	
	public void saveUserSettings_Profile(final UserProfile profile, final BaseAioEvent callback) {

		String serverToken = WebSettings.getInstance().getServerToken();

		String adultContent = "";

		// The server receives the adult-content flag as one of two strings, YES_ADULT or NO_ADULT,
		// not as a boolean.
		adultContent = (profile.getShowAdultContent()) ? "YES_ADULT" : "NO_ADULT";

		// Requires UserSession to hold user details; a null there, or a null id unboxed into this
		// int, throws NullPointerException before any request is queued.
		int userid = UserSession.getInstance().getUserDetails().getUserId();

		RequestParams requestParams = new RequestParams();

		requestParams.put("action", "CommitSettingsProfile");

		requestParams.put("token", serverToken);

		requestParams.put("userid", userid);

		// With no rating level set, rating_id is left out of the request entirely rather than sent
		// empty.
		if (profile.getRatingLevel() != null) {
			requestParams.put("rating_id", profile.getRatingLevel().getRatingId());
		}
		
		requestParams.put("AdultContent", adultContent);

		requestParams.put("country", profile.getCountry());

		requestParams.put("ageRange", profile.getAgeRange());

		requestParams.put("loc", profile.getUserLocation());

		WebTaskListener webTaskListener = new WebTaskListener(callback);

		WebTaskDetails webTaskDetails = new WebTaskDetails(AioConfig.getActionSettings(), requestParams, true,
				webTaskListener);

		 AsyncTaskManager.getInstance().executeNewWebTask(WebTaskItemTags.USER_PROFILE, webTaskDetails);

	}
	
	public void saveUserSettings_Account(final UserProfile profile, final BaseAioEvent callback) {

		String serverToken = WebSettings.getInstance().getServerToken();
		
		int userid = UserSession.getInstance().getUserDetails().getUserId();

		// The boolean is sent as a number: true becomes 1, false becomes 0.
		int requirePasswordValue = profile.getRequirePassword() ? 1 : 0;
		
		RequestParams requestParams = new RequestParams();

		requestParams.put("action", "CommitSettingsAccount");

		requestParams.put("token", serverToken);

		requestParams.put("userid", userid);
		
		requestParams.put("displayName", profile.getDisplayName());
		
		requestParams.put("email", profile.getEmail());
		
		requestParams.put("requirePassword", requirePasswordValue);

		WebTaskListener webTaskListener = new WebTaskListener(callback);

		WebTaskDetails webTaskDetails = new WebTaskDetails(AioConfig.getActionSettings(), requestParams, true,
				webTaskListener);

		 AsyncTaskManager.getInstance().executeNewWebTask(WebTaskItemTags.USER_PROFILE, webTaskDetails);

	}
	
	/**
	 * Unlike the instance methods, this one is static, posts to the wizard URL and sends no token,
	 * only the email and the current user id.
	 */
	public static void validateEmail(String email, final BaseAioEvent callback) {

		RequestParams requestParams = new RequestParams();

		requestParams.put("action", "validateEmail");

		requestParams.put("email", email);

		// The id is unboxed explicitly here; a missing user or null id throws before the request
		// is built.
		requestParams.put("userID", UserSession.getInstance().getUserDetails().getUserId().intValue());

		// The caller's callback is wrapped so it is handed a single value: the response's valid
		// field when the first parameter is an AioJSONObject, otherwise false.
		WebTaskListener webTaskListener = new WebTaskListener(new BaseAioEvent() {
	    	@Override
	    	public void onEvent(Object... params) {
	    		if(params != null && params.length > 0 && params[0] instanceof AioJSONObject) { 
	    			Boolean success = JsonHelper.getBoolean((AioJSONObject) params[0], "valid");
	    			callback.onEvent(success);
	    		} else {
	    			callback.onEvent(false);
	    		}
			}
		});
		
		WebTaskDetails webTaskDetails = new WebTaskDetails(AioConfig.getActionWizardUrl(), requestParams, false,
				webTaskListener);

		AsyncTaskManager.getInstance().executeNewWebTask(WebTaskItemTags.USER_PROFILE, webTaskDetails,
				new AioJSONObjectFactory());

	}

}
