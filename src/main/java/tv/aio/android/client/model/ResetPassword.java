package tv.aio.android.client.model;

import tv.aio.android.client.config.AioConfig;
import tv.aio.android.client.model.events.BaseAioEvent;
import tv.aio.android.client.model.factory.AioJSONObjectFactory;
import tv.aio.android.client.web.AsyncTaskManager;
import tv.aio.android.client.web.WebTaskDetails;
import tv.aio.android.client.web.WebTaskItemTags;
import tv.aio.android.client.web.WebTaskListener;
import tv.aio.android.client.web.request.RequestParams;

public class ResetPassword extends BaseAioModel {

	private static String FORGOT_PASSWORD_ACTION = "forgotPasswordAndroid";
	private static String RESET_PASSWORD_WITH_CODE_ACTION = "changePasswordWithCode";
	private static String USERNAME_OR_EMAIL = "usernameOrEmail";
	private static String USERNAME = "username";
	private static String CODE = "code";
	private static String ACTION = "action";
	private static String PASSWORD = "password";

	protected static String getForgotPasswordAction() {
		return FORGOT_PASSWORD_ACTION;
	}

	protected static void setForgotPasswordAction(String forgotPasswordAction) {
		FORGOT_PASSWORD_ACTION = forgotPasswordAction;
	}

	protected static String getUsernameOrEmail() {
		return USERNAME_OR_EMAIL;
	}

	protected static void setUsernameOrEmail(String usernameOrEmail) {
		USERNAME_OR_EMAIL = usernameOrEmail;
	}

	private String mUsernameOrPassword;
	private BaseAioEvent mCallback;
	private String mPassword;
	private String mUsernameOrEmail;

	
	/**
	 * Sends an email to the user's registered email address to verify that they intend
	 * on resetting their password
	 * @param usernameOrEmail String: username or email address. 
	 * at this point we're not sure what it is, so we check for both
	 */
	public void sendResetEmail(String usernameOrEmail, final BaseAioEvent callback) {

		this.setCallback(callback);
		
		RequestParams postData = new RequestParams();
		postData.put(ACTION, FORGOT_PASSWORD_ACTION);
		postData.put(USERNAME_OR_EMAIL, usernameOrEmail);
		
		WebTaskListener webCallback = new WebTaskListener(new BaseAioEvent() {

			@Override
			public void onEvent(Object... params) {					

				ResetPassword.this.mCallback.onEvent(params);

			}

		});

		WebTaskDetails details = new WebTaskDetails(AioConfig.getActionLoginUrl(), postData, webCallback);

		AsyncTaskManager.getInstance().executeNewWebTask(WebTaskItemTags.RESET_PASSWORD_ACTIVITY,
						details, new AioJSONObjectFactory());
	}

	/**
	 * resets the password of the user
	 * this method assumes that you have already done the work of verifying that the
	 * user is who they say they are by providing a code that was sent to them
	 * @param usernameOrEmail, String: validated user name
	 * @param password, String: new password that user has provided
	 * @param code, String: verification code that was sent to the user
	 */
	public void resetPasswordWithCode(final String usernameOrEmail, final String password, final String code, final BaseAioEvent callback){
		
		this.mUsernameOrEmail = usernameOrEmail;
		this.mPassword = password;
		
		this.setCallback(callback);
		
		Security s = new Security();
		
		BaseAioEvent saltCallback = new BaseAioEvent(){
			
			@Override
			public void onEvent(Object... params) {
				
				String codeFinal = code;
				
				if(params[0] != null){
					resetPassword(ResetPassword.this.mUsernameOrEmail, params[0].toString(), codeFinal);
				}

			}

		};
		
		s.getPublicPasswordHash(usernameOrEmail, password, saltCallback);
				
	}
	
	private void resetPassword(String usernameOrEmail, String password, String code){
		
		RequestParams postData = new RequestParams();
		postData.put(ACTION, RESET_PASSWORD_WITH_CODE_ACTION);
		postData.put(USERNAME_OR_EMAIL, usernameOrEmail);
		postData.put(CODE, code);
		postData.put(PASSWORD, password);
		
		WebTaskListener webCallback = new WebTaskListener(new BaseAioEvent() {

			@Override
			public void onEvent(Object... params) {					
				
				if (params[0] instanceof AioJSONObject) {
					AioJSONObject obj = (AioJSONObject) params [0];
					obj.setValue("password", mPassword);
					ResetPassword.this.mCallback.onEvent(params);
				}

			}

		});

		WebTaskDetails details = new WebTaskDetails(AioConfig.getActionLoginUrl(), postData, webCallback);

		AsyncTaskManager.getInstance().executeNewWebTask(WebTaskItemTags.RESET_PASSWORD_ACTIVITY,
						details, new AioJSONObjectFactory());
	}

	protected String getUsernameOrPassword() {
		return mUsernameOrPassword;
	}

	protected void setUsernameOrPassword(String usernameOrPassword) {
		this.mUsernameOrPassword = usernameOrPassword;
	}

	protected BaseAioEvent getCallback() {
		return mCallback;
	}

	protected void setCallback(BaseAioEvent callback) {
		this.mCallback = callback;
	}
	
}
