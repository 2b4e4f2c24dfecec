/*
 * Builds salted password hashes and looks up usernames by posting requests to the login endpoint
 * through AsyncTaskManager. Each public hash method stores the password, the optional old password
 * and the callback in fields, then requests a salt. When the JSON reply arrives, the listener
 * reads those fields, hashes each password with its salt and hands the result to
 * onPublicHashComplete. The fields are read when the reply arrives, so they hold whatever the
 * latest call on this instance set. A reply that is not an AioJSONObject never reaches the
 * callback.
 */
package tv.aio.android.client.model;

import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import tv.aio.android.client.config.AioConfig;
import tv.aio.android.client.model.events.BaseAioEvent;
import tv.aio.android.client.model.factory.AioJSONObjectFactory;
import tv.aio.android.client.web.AsyncTaskManager;
import tv.aio.android.client.web.WebTaskDetails;
import tv.aio.android.client.web.WebTaskItemTags;
import tv.aio.android.client.web.WebTaskListener;
import tv.aio.android.client.web.request.RequestParams;

public class Security {
	
	private static final String ACTION_NEW_PUBLIC_SALT = "getNewSaltValue";
	private static final String LOG_TAG = "Security";
	
	private static final String PUBLIC_SALT_ACTION = "getSaltValue";
	private static final String USERNAME_FROM_EMAIL_ACTION = "usernameFromEmail";
	
	private BaseAioEvent mCallback;
	private String mPassword;
	private String mOldPassword;
	
	/**
	 * Hashes one password against a newly issued salt. Clearing mOldPassword makes the reply path
	 * report a single hash.
	 */
	public void getPublicPasswordHash(String password, BaseAioEvent callback) {
		this.mPassword = password;
		this.mOldPassword = null;
		this.mCallback = callback;
		this.getNewPublicSalt();
	}
		

	/**
	 * Hashes against the salt stored for this username or email, and the callback receives one
	 * hash.
	 */
	public void getPublicPasswordHash(String username, String password, BaseAioEvent callback) {
		this.mPassword = password;
		this.mCallback = callback;
		this.getPublicSalt(username);
	}
	
	/**
	 * Requests a new salt together with the previous one, so the callback receives the new
	 * password's hash followed by the old password's hash.
	 */
	public void getNewPublicPasswordHash(String oldPassword, String newPassword, BaseAioEvent callback) {
		this.mOldPassword = oldPassword;
		this.mPassword = newPassword;
		this.mCallback = callback;
		this.getNewPublicSalt();
	}
	
	/**
	 * Passes the username returned by the server for the given email to the callback
	 * @param email
	 * @param callback
	 */
	public void getUsernameFromEmail(String email, BaseAioEvent callback) {
		
		this.mCallback = callback;

		RequestParams postData = new RequestParams();
		postData.put("action", USERNAME_FROM_EMAIL_ACTION);
		postData.put("email", email);
		
		WebTaskListener webCallback = new WebTaskListener(new BaseAioEvent() {
			
			@Override
			public void onEvent(Object... params) {
				
				if (params[0] instanceof AioJSONObject) {
					AioJSONObject obj = (AioJSONObject) params[0];
					// The callback receives only the username value, not the whole reply object.
					Security.this.mCallback.onEvent(obj.getValue("username"));
				}
				
			}
			
		});
		
		WebTaskDetails details = new WebTaskDetails(AioConfig.getActionLoginUrl(), postData, webCallback);
		
		AsyncTaskManager.getInstance().executeNewWebTask(WebTaskItemTags.LOGIN_ACTIVITY, details, new AioJSONObjectFactory());
		
	}
	
	/**
	 * Returns the lowercase hex MD5 of the string's default-charset bytes. If MD5 is unavailable,
	 * it logs the error and returns an empty result.
	 */
	private String md5(String value) {
		
		String hexString = "";
		
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(value.getBytes());
			byte[] byteData = digest.digest();
			
			StringBuffer sb = new StringBuffer();
			
			for(int i = 0; i < byteData.length; i++) {
				// Adding 0x100 always gives three hex digits, and substring(1) drops the leading
				// 1, which keeps the zero padding. For example, byte 0x0a gives 266, which is
				// "10a" and becomes "0a".
				sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
			}
			
			hexString = sb.toString();
			
		} catch (NoSuchAlgorithmException ex) {
			Log.e(LOG_TAG, "Error hasing string");
		}
		
		return hexString;
		
	}
	
	/**
	 * Gets a new salt value, and the old one when an old password is set
	 */
	private void getNewPublicSalt() {
		
		RequestParams postData = new RequestParams();
		postData.put("action", ACTION_NEW_PUBLIC_SALT);
		
		WebTaskListener callback = new WebTaskListener(new BaseAioEvent() {
			
			@Override
			public void onEvent(Object... params) {
				
				if (params != null && params.length > 0 && params[0] instanceof AioJSONObject) {
					
					AioJSONObject obj = (AioJSONObject) params[0];
					String salt = obj.getValue("saltVal");
					String hash = hashPassword(salt, mPassword);

					// mOldPassword is set only when a password is being changed, so only then is
					// oldSaltVal read and hashed.
					if (mOldPassword != null){
						String oldSalt = obj.getValue("oldSaltVal");
						String oldHash = hashPassword(oldSalt, mOldPassword);
						onPublicHashComplete(hash, oldHash);
					}
					else{
						onPublicHashComplete(hash, null);						
					}

				}
				
			}

			
		});
		
		WebTaskDetails details = new WebTaskDetails(AioConfig.getActionLoginUrl(), postData, callback);
		
		AsyncTaskManager.getInstance().executeNewWebTask(WebTaskItemTags.LOGIN_ACTIVITY, details, new AioJSONObjectFactory());
		
	}
		
	/**
	 * Gets salt value for a user
	 * @param usernameOrEmail
	 */
	private void getPublicSalt(String usernameOrEmail) {
		
		RequestParams postData = new RequestParams();
		postData.put("action", PUBLIC_SALT_ACTION);
		postData.put("usernameOrEmail", usernameOrEmail);
		
		WebTaskListener callback = new WebTaskListener(new BaseAioEvent() {

			@Override
			public void onEvent(Object... params) {

				if (params != null && params.length > 0 && params[0] instanceof AioJSONObject) {
					String salt = ((AioJSONObject)params[0]).getValue("saltVal");
					String hash = hashPassword(salt, mPassword);
					onPublicHashComplete(hash, null);
				}

			}


		});

		WebTaskDetails details = new WebTaskDetails(AioConfig.getActionLoginUrl(), postData, callback);

		AsyncTaskManager.getInstance().executeNewWebTask(WebTaskItemTags.LOGIN_ACTIVITY, details,
						new AioJSONObjectFactory());

	}

	/**
	 * Hashes hex digests rather than raw bytes. The input is md5(password) followed by md5(salt),
	 * which is 64 characters.
	 */
	private String hashPassword(String salt, String password) {

		return (md5(md5(password) + md5(salt)));

	}

	/**
	 * A null oldHash selects the single-argument event. Otherwise the callback receives hash and
	 * then oldHash.
	 */
	private void onPublicHashComplete(String hash, String oldHash) {

		if (oldHash == null) {
			this.mCallback.onEvent(hash);
		}
		else{
			this.mCallback.onEvent(hash, oldHash);						
		}

	}

}
