/*
 * Sends account and settings requests to the settings URL. Each method puts an action name and the
 * WebSettings server token into RequestParams, wraps the caller's event in a WebTaskListener, and
 * gives AsyncTaskManager a WebTaskDetails plus a factory to parse the reply. The PIN, password and
 * new sub-user requests take one extra step: Security hashes the password first, and the request
 * is built inside that hash callback. Nothing is sent unless a non-null hash comes back.
 * getCountries and getUserList pass true as the third WebTaskDetails argument; the other methods
 * pass false.
 */
package tv.aio.android.client.model.helper;

import android.annotation.SuppressLint;
import android.util.Log;

import tv.aio.android.client.config.AioConfig;
import tv.aio.android.client.model.Security;
import tv.aio.android.client.model.events.BaseAioEvent;
import tv.aio.android.client.model.factory.AioJSONObjectFactory;
import tv.aio.android.client.model.factory.BaseAioModelFactory;
import tv.aio.android.client.model.factory.CountryFactory;
import tv.aio.android.client.model.factory.UserFactory;
import tv.aio.android.client.parameters.ChannelSettingsParameters;
import tv.aio.android.client.parameters.SubUserParameters;
import tv.aio.android.client.web.AsyncTaskManager;
import tv.aio.android.client.web.WebSettings;
import tv.aio.android.client.web.WebTaskDetails;
import tv.aio.android.client.web.WebTaskItemTags;
import tv.aio.android.client.web.WebTaskListener;
import tv.aio.android.client.web.request.RequestParams;

@SuppressLint("DefaultLocale")
public class SettingsHelper {
	private String LOG_TAG="AIO_SETTINGS_HELPER";
	
	/**
	 * The token is read when this is called, and CountryFactory parses the reply for callback.
	 */
	public void getCountries(final BaseAioEvent callback) {
	    final String token = WebSettings.getInstance().getServerToken();
		final RequestParams requestParams = new RequestParams();
		requestParams.put("action", "GetCountries");
		requestParams.put("token", token);
		
		Log.i(LOG_TAG, " loading countries " + AioConfig.getActionSettings());
		
		final WebTaskListener webTaskListener = new WebTaskListener(callback);
		final WebTaskDetails webTaskDetails = new WebTaskDetails(AioConfig.getActionSettings(),
				requestParams, true, webTaskListener);
		AsyncTaskManager.getInstance().executeNewWebTask(WebTaskItemTags.SETTINGS_ACTIVITY,
				webTaskDetails, new CountryFactory());
	}
	
	/**
	 * The password given here never goes into the request. Security first turns username and
	 * password into a hash, and the SaveUserPIN request is built and sent only from that hash
	 * callback.
	 */
	public void updatePin(final String username, final String password, final int newPin, final BaseAioEvent callback) {
		
		// These are final locals that the anonymous callback below captures; the parameters are
		// used only through these copies.
		final int newPinCopy = newPin;
		final BaseAioEvent callbackCopy = callback;
		
		final Security security = new Security();
		security.getPublicPasswordHash(username, password, new BaseAioEvent() {
			@Override
			public void onEvent(Object... params) {
				// A null hash ends the flow here: no request is sent and callback is never called,
				// so the caller gets no event at all.
				if (params[0] != null) {
				    // The token is read when the hash arrives, not when updatePin was called.
				    final String token = WebSettings.getInstance().getServerToken();
					final RequestParams requestParams = new RequestParams();
					requestParams.put("action", "SaveUserPIN");
					requestParams.put("newPin", newPinCopy);
					requestParams.put("token", token);
					requestParams.put("password", params[0].toString());

					Log.i(LOG_TAG, " updating pin " + AioConfig.getActionSettings());
					
					final WebTaskListener webTaskListener = new WebTaskListener(callbackCopy);
					final WebTaskDetails webTaskDetails = new WebTaskDetails(AioConfig.getActionSettings(),
							requestParams, false, webTaskListener);
					// This request uses the reset PIN fragment's task tag, not the general
					// settings tag.
					AsyncTaskManager.getInstance().executeNewWebTask(WebTaskItemTags.SETTINGS_RESET_PIN_FRAGMENT,
							webTaskDetails, new AioJSONObjectFactory());
				}
			}
		});
	}
	
	/**
	 * Both passwords go through Security before anything is sent; the ResetPassword request is
	 * built inside saltCallBack.
	 */
	public void updatePassword(final String oldPassword, final String newPassword, final BaseAioEvent callback) {
		
		final BaseAioEvent passCallback = callback;
		
		BaseAioEvent saltCallBack = new BaseAioEvent() {
			@Override
			public void onEvent(Object... params) {
				// params[0] is sent as newPassword and params[1] as oldPassword. Only params[0] is
				// checked, so a null there drops the request and callback never fires.
				if (params[0] != null) {
					String password=params[0].toString();
					final String oldpassword=params[1].toString();
				    final String token = WebSettings.getInstance().getServerToken();
					final RequestParams requestParams = new RequestParams();
					requestParams.put("action", "ResetPassword");
					requestParams.put("oldPassword", oldpassword);
					requestParams.put("newPassword", password);
					requestParams.put("token", token);

					Log.i(LOG_TAG, "updating password: " + AioConfig.getActionSettings());

					final WebTaskListener webTaskListener = new WebTaskListener(passCallback);
					final WebTaskDetails webTaskDetails = new WebTaskDetails(AioConfig.getActionSettings(),
							requestParams, false, webTaskListener);
					AsyncTaskManager.getInstance().executeNewWebTask(WebTaskItemTags.SETTINGS_ACTIVITY,
							webTaskDetails, new BaseAioModelFactory());
				}
			}
		};
		
		final Security security = new Security();
		// Hashing starts only here, after saltCallBack has been defined to receive the result.
		security.getNewPublicPasswordHash(oldPassword, newPassword, saltCallBack);
	}
	
	/**
	 * Asks for the account's sub users, and UserFactory parses the reply for callback.
	 */
	public void getUserList(final BaseAioEvent callback) {
	    final String token = WebSettings.getInstance().getServerToken();
		final RequestParams requestParams = new RequestParams();
		requestParams.put("action", "GetSubUserList");
		requestParams.put("token", token);
		
		Log.i(LOG_TAG, "getting user list: " + AioConfig.getActionSettings());
		
		final WebTaskListener webTaskListener = new WebTaskListener(callback);
		final WebTaskDetails webTaskDetails = new WebTaskDetails(AioConfig.getActionSettings(),
				requestParams, true, webTaskListener);
		AsyncTaskManager.getInstance().executeNewWebTask(WebTaskItemTags.SETTINGS_MENU_USERS_FRAGMENT,
				webTaskDetails, new UserFactory());
		
	}
	
	/**
	 * Only the new sub user's password is hashed, using the one-argument getPublicPasswordHash,
	 * while updatePin also passes a username.
	 */
	public void createSubUser(final SubUserParameters params, final BaseAioEvent callback) {
		final BaseAioEvent passCallback = callback;
        
		final SubUserParameters userParams = params;
        
        final Security security = new Security();
		final BaseAioEvent saltCallBack = new BaseAioEvent() {
			@Override
			public void onEvent(Object... params) {
				if (params[0] != null) {
					String password = params[0].toString();
				    final String token = WebSettings.getInstance().getServerToken();
					final RequestParams requestParams = new RequestParams();
					requestParams.put("action", "CreateSubUser");
					requestParams.put("username", userParams.getUsername());
					requestParams.put("displayName", userParams.getDisplayName());
					// getRatingLevel() must return a value here, or building the request throws
					// inside the hash callback.
					requestParams.put("rating_id", userParams.getRatingLevel().getRatingId());
					requestParams.put("email", userParams.getEmail());
					requestParams.put("password", password);
					requestParams.put("token", token);

					Log.i(LOG_TAG, " creating sub user password " + AioConfig.getActionSettings());

					final WebTaskListener webTaskListener = new WebTaskListener(passCallback);
					final WebTaskDetails webTaskDetails = new WebTaskDetails(AioConfig.getActionSettings(),
							requestParams, false, webTaskListener);
					AsyncTaskManager.getInstance().executeNewWebTask(WebTaskItemTags.SETTINGS_ACTIVITY,
							webTaskDetails, new BaseAioModelFactory());
				}
			}
		};

		// Hashing starts here; the CreateSubUser request is sent from saltCallBack only if a
		// non-null hash comes back.
		security.getPublicPasswordHash(userParams.getPassword(), saltCallBack);
	}
	
	/**
	 * No password is sent or hashed here, so the request goes out at once, with userID identifying
	 * the sub user to change.
	 */
	public void updateSubUser(final SubUserParameters params, final BaseAioEvent callback) {
		final SubUserParameters userParams = params;
		final String token = WebSettings.getInstance().getServerToken();
		final RequestParams requestParams = new RequestParams();
		requestParams.put("action", "UpdateSubUser");
		requestParams.put("userID", userParams.getUserId());
		requestParams.put("username", userParams.getUsername());
		requestParams.put("displayName", userParams.getDisplayName());
		requestParams.put("rating_id", userParams.getRatingLevel().getRatingId());
		requestParams.put("email", userParams.getEmail());
		requestParams.put("token", token);
		
		Log.i(LOG_TAG, " creating sub user password " + AioConfig.getActionSettings());
		
		final WebTaskListener webTaskListener = new WebTaskListener(callback);
		final WebTaskDetails webTaskDetails = new WebTaskDetails(AioConfig.getActionSettings(),
				requestParams, false, webTaskListener);
		AsyncTaskManager.getInstance().executeNewWebTask(WebTaskItemTags.SETTINGS_ACTIVITY,
				webTaskDetails, new BaseAioModelFactory());
	}
	
	/**
	 * Favorites and disabled channels are sent as arrays, and locked as getLocked returns it;
	 * BaseAioModelFactory parses the reply.
	 */
	public void updateChannelSettings(final ChannelSettingsParameters params, final BaseAioEvent callback) {
		final String token = WebSettings.getInstance().getServerToken();
		final RequestParams requestParams = new RequestParams();
		requestParams.put("action", "CommitChannelSettings");
		requestParams.put("favorited", params.getFavoritesArray());
		requestParams.put("disabled", params.getDisabledsArray());
		requestParams.put("locked", params.getLocked());
		requestParams.put("token", token);
		
		final WebTaskListener webTaskListener = new WebTaskListener(callback);
		final WebTaskDetails webTaskDetails = new WebTaskDetails(AioConfig.getActionSettings(),
				requestParams, false, webTaskListener);
		AsyncTaskManager.getInstance().executeNewWebTask(WebTaskItemTags.SETTINGS_ACTIVITY,
				webTaskDetails, new BaseAioModelFactory());
	}
	
}
