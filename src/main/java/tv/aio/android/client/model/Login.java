/*
 * Signs a user in against the login web service and then fills the shared UserSession. A password
 * login first asks Security for a password hash and sends that in the password field, while token
 * and guest logins post at once. When the response yields a UserData, completeLogin resets the
 * session, stores the user, starts loading the profile and the watch list into the session, and
 * hands the UserData to the caller. Otherwise the caller gets null.
 */
package tv.aio.android.client.model;

import android.util.Log;

import java.util.Arrays;
import java.util.LinkedList;

import tv.aio.android.client.config.AioConfig;
import tv.aio.android.client.config.AppConfig;
import tv.aio.android.client.config.UserSession;
import tv.aio.android.client.model.events.BaseAioEvent;
import tv.aio.android.client.model.factory.UserDataFactory;
import tv.aio.android.client.model.factory.WatchListFactory;
import tv.aio.android.client.model.helper.UserProfileHelper;
import tv.aio.android.client.web.AsyncTaskManager;
import tv.aio.android.client.web.WebTaskDetails;
import tv.aio.android.client.web.WebTaskItemTags;
import tv.aio.android.client.web.WebTaskListener;
import tv.aio.android.client.web.request.RequestParams;

public class Login {

	private static final String LOG_TAG = "Login";

	private static final String LOGIN_ACTION = "login";
	private static final String LOGIN_TOKEN_ACTION = "tokenLogin";
	private static final String LOGIN_SUBUSER_ACTION = "loginSubUser";
	private static final String LOGIN_ADMIN_ACTION = "loginAdmin";
	private static final String FACEBOOK_LOGIN_ACTION = "facebookLogin";
	private static final String LOGIN_GUEST_USERNAME = "guest";
	private static final String LOGIN_GUEST_PASS = "guest";

	/**
	 * The caller's callback is reached only through the hash callback, so no login request is sent
	 * until Security answers.
	 */
	public static void initLogin(final String username, final String password, final BaseAioEvent callback) {

		Security security = new Security();

		BaseAioEvent saltCallback = new BaseAioEvent() {

			@Override
			public void onEvent(Object... params) {

				String passwordHash = null;

				// The first value's string form becomes the password hash; if that value is null
				// the login is still attempted with a null password.
				if (params[0] != null) {
					Log.d(LOG_TAG, "The salt was received");
					passwordHash = params[0].toString();
				}



				Login.attemptLogin(username, passwordHash, callback);
			}


		};
		security.getPublicPasswordHash(username, password, saltCallback);
	}

	public static void initGuestLogin(BaseAioEvent callback) {
		Login.attemptLogin(LOGIN_GUEST_USERNAME, LOGIN_GUEST_PASS, callback);
	}

	public static boolean attemptAdminLogin(String username, String password) {
		return true;
	}

	public static boolean attemptFBLogin(String username, String password) {
		return true;
	}

	/**
	 * Shared by the password and guest paths: passwordHash goes into the password field as given,
	 * so the guest path sends its fixed guest value there.
	 */
	public static void attemptLogin(String username, String passwordHash, final BaseAioEvent loginCallback) {

		RequestParams postData = new RequestParams();
		postData.put("action", LOGIN_ACTION);
		postData.put("username", username);
		postData.put("hasflash", AppConfig.getInstance().isFlashInstalled());
		postData.put("password", passwordHash);

		WebTaskListener webServiceCallback = new WebTaskListener(new BaseAioEvent() {

			@Override
			public void onEvent(Object... params) {
				// loginCallback receives the UserData when the response yields one. Otherwise it
				// is called with null.
				UserData userData = extractUserDataFromLoginParams(params);
				if (userData != null) {
					completeLogin(userData, loginCallback);
				}
				else {
					loginCallback.onEvent((Object)null);
				}
			}
		});

		WebTaskDetails details = new WebTaskDetails(AioConfig.getActionLoginUrl(), postData, webServiceCallback);
		AsyncTaskManager.getInstance().executeNewWebTask(WebTaskItemTags.LOGIN_ACTIVITY, details, new UserDataFactory());

	}

	/**
	 * Same flow as attemptLogin, but a login token under its own action name replaces the username
	 * and password.
	 */
	public static void attemptTokenLogin(String token, final BaseAioEvent loginCallback) {

		RequestParams postData = new RequestParams();
		postData.put("action", LOGIN_TOKEN_ACTION);
		postData.put("loginToken", token);
		postData.put("hasflash", AppConfig.getInstance().isFlashInstalled());

		WebTaskListener webServiceCallback = new WebTaskListener(new BaseAioEvent() {

			@Override
			public void onEvent(Object... params) {
				UserData userData = extractUserDataFromLoginParams(params);
				if (userData != null) {
					completeLogin(userData, loginCallback);
				}
				else {
					loginCallback.onEvent((Object)null);
				}
			}
		});

		WebTaskDetails details = new WebTaskDetails(AioConfig.getActionLoginUrl(), postData, webServiceCallback);
		AsyncTaskManager.getInstance().executeNewWebTask(WebTaskItemTags.LOGIN_ACTIVITY, details, new UserDataFactory());
	}

	/**
	 * The request runs only for an authenticated user, and the user id and token identify whose
	 * list to fetch.
	 */
	private static void populateWatchlist(UserData userData) {

		if (userData != null && userData.getAuthenticated()) {
			RequestParams postData = new RequestParams();
			postData.put("action", "get");
			postData.put("user", userData.getUserId());
			postData.put("token", userData.getToken());

			WebTaskListener callback = new WebTaskListener(new BaseAioEvent() {

				@Override
				public void onEvent(Object... params) {

					// The test is on the whole argument array, so the list is stored only when the
					// listener is handed a WatchList array as its arguments, not a single list
					// object in the first slot.
					if (params != null && params instanceof WatchList[]) {
						WatchList[] watchListArray = (WatchList[])params;
						// The result goes onto whatever user the session holds when the response
						// arrives, not necessarily the userData that started the request.
						UserData userData = UserSession.getInstance().getUserDetails();

						if (userData != null) {
							userData.setWatchList(new LinkedList<WatchList>(Arrays.asList(watchListArray)));
						}
					}
				}
			});

			WebTaskDetails details = new WebTaskDetails(AioConfig.getActionWatchListUrl(), postData, callback);
			details.setReturnIsList(true);
			AsyncTaskManager.getInstance().executeNewWebTask(WebTaskItemTags.WATCHLIST_ACTION, details, new WatchListFactory());
		}
	}

	/**
	 * A convenience method that provides a way of extracting a UserData object from
	 * the parameters returned from the web request.
	 * 
	 * @param params
	 *        The parameters passed in from the callback.
	 * @return The UserData object or null if no UserData object could be extracted
	 *         from the parameters.
	 */
	public static UserData extractUserDataFromLoginParams(Object... params) {

		// Anything other than a UserData first value, including an empty or null argument array,
		// gives null, which the login listeners pass on as a failed login.
		if (params != null && params.length > 0 && params[0] instanceof UserData) {
			return (UserData)params[0];
		}

		return null;
	}

	/**
	 * Order matters: the session is cleared and given the new user before the profile and watch
	 * list requests start, since their callbacks write into the session. The caller is notified
	 * without waiting for either of those callbacks.
	 */
	private static void completeLogin(UserData userData, BaseAioEvent callback) {
		UserSession.clearSession();
		UserSession.getInstance().setUserDetails(userData);

		setUserProfile();

		populateWatchlist(userData);

		callback.onEvent(userData);

	}

	private static void setUserProfile() {

		BaseAioEvent callback = new BaseAioEvent() {

			@Override
			public void onEvent(Object... params) {
				// A null argument array is logged as a failure, while a first value that is not a
				// UserProfile is ignored and leaves the session profile unchanged.
				if (params == null) {
					Log.e(LOG_TAG, "Could not load User Profile");
				}
				else if (params.length > 0 && 
						params[0] instanceof UserProfile) {
					UserSession.getInstance().setUserProfile((UserProfile)params[0]);
				}
			}
		};

		UserProfileHelper profileHelper = new UserProfileHelper();
		profileHelper.loadUserProfile(callback);
	}
}
