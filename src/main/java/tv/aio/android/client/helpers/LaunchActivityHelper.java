package tv.aio.android.client.helpers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import tv.aio.android.client.AddAccountActivity;
import tv.aio.android.client.AddUserActivity;
import tv.aio.android.client.ConnectionFailed;
import tv.aio.android.client.EpgActivity;
import tv.aio.android.client.FacebookAssociationActivity;
import tv.aio.android.client.GridActivity;
import tv.aio.android.client.HelpActivity;
import tv.aio.android.client.LearnMoreActivity;
import tv.aio.android.client.LicenseActivity;
import tv.aio.android.client.LoginActivity;
import tv.aio.android.client.MobileEpgActivity;
import tv.aio.android.client.MobileTvAppsActivity;
import tv.aio.android.client.MobileVodActivity;
import tv.aio.android.client.R;
import tv.aio.android.client.ResetPasswordActivity;
import tv.aio.android.client.SettingsActivity;
import tv.aio.android.client.TvAppsActivity;
import tv.aio.android.client.TwitterAssociationActivity;
import tv.aio.android.client.VodActivity;
import tv.aio.android.client.WelcomeActivity;
import tv.aio.android.client.config.AioConfig;
import tv.aio.android.client.config.UserSession;
import tv.aio.android.client.constant.Extra;
import tv.aio.android.client.model.Login;
import tv.aio.android.client.model.ServerConfig;
import tv.aio.android.client.model.UserData;
import tv.aio.android.client.model.events.BaseAioEvent;
import tv.aio.android.wizard.WizardCancelConfirmationActivity;
import tv.aio.android.wizard.WizardFiveActivity;
import tv.aio.android.wizard.WizardFourActivity;
import tv.aio.android.wizard.WizardOneActivity;
import tv.aio.android.wizard.WizardThreeActivity;
import tv.aio.android.wizard.WizardTroubleshootingActivity;

/**
 * Starts every screen of the app from the given activity, with the extras that screen reads. The
 * guide, the store and the TV apps come in a phone and a TV variant, chosen by the form factor.
 */
public class LaunchActivityHelper {

	private static final String LOG_TAG = LaunchActivityHelper.class.getSimpleName();

	private final Activity mActivity;

	public LaunchActivityHelper(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Restarts the activity with the extras it was started with.
	 */
	public void relaunchActivity(Activity activity) {
		relaunchActivity(activity, activity.getIntent().getExtras());
	}

	/**
	 * Restarts the activity with the bundle as its extras.
	 */
	public void relaunchActivity(Activity activity, Bundle extras) {
		Intent intent = createIntent(activity.getClass(), extras);
		activity.finish();
		activity.startActivity(intent);
	}

	public void launchWelcome(Bundle extras) {
		mActivity.startActivity(createIntent(WelcomeActivity.class, extras));
	}

	/**
	 * With ignoreAccount set, the welcome screen stays up instead of moving on to the login of the
	 * account associated with this device.
	 */
	public void launchWelcome(Bundle extras, boolean ignoreAccount) {
		Intent intent = createIntent(WelcomeActivity.class, extras);
		intent.putExtra(Extra.INTENT_EXTRA_IGNORE_ACCOUNT, ignoreAccount);
		mActivity.startActivity(intent);
	}

	/**
	 * Ends the user's session and starts the welcome screen in a new task, so that back cannot
	 * return to the screens of the signed-out user.
	 */
	public void logoutAndLaunchWelcome() {
		UserSession.clearSession();

		Intent intent = createIntent(WelcomeActivity.class, null);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		mActivity.startActivity(intent);
	}

	public void launchLearnMore(Bundle extras) {
		mActivity.startActivity(createIntent(LearnMoreActivity.class, extras));
	}

	public void launchAddAccount(Bundle extras) {
		mActivity.startActivity(createIntent(AddAccountActivity.class, extras));
	}

	public void launchResetPassword() {
		mActivity.startActivity(createIntent(ResetPasswordActivity.class, null));
	}

	public void launchLogin(int accountId, Bundle extras) {
		Intent intent = createIntent(LoginActivity.class, extras);
		intent.putExtra(LoginActivity.AGRS_ASSOCIATED_ACCOUNT, accountId);
		mActivity.startActivity(intent);
	}

	public void launchAddUser(int accountId, String primaryUsername, Bundle extras) {
		Intent intent = createIntent(AddUserActivity.class, extras);
		intent.putExtra(AddUserActivity.AGRS_ASSOCIATED_ACCOUNT, accountId);
		intent.putExtra(AddUserActivity.AGRS_PRIMARY_USERNAME, primaryUsername);
		mActivity.startActivity(intent);
	}

	/**
	 * Signs in as the guest user, then opens the guide. A refused sign-in leaves the user where
	 * they are, with a message.
	 */
	public void launchEpgAsGuest() {
		loginAsGuest(createEpgIntent());
	}

	/**
	 * Opens the home screen that the caller's intent asks for in its LAUNCH_ACTIVITY extra (the
	 * guide when it names none), passing the caller's extras on, direct links among them. While the
	 * live TV wizard is enabled and not yet completed, it is shown over the home screen first.
	 */
	public void launchPostLoginActivity(Intent callerIntent) {
		String postLoginActivity = callerIntent.getStringExtra(Extra.INTENT_EXTRA_POST_LOGIN_ACTIVITY);

		Intent intent;
		if (Extra.LAUNCH_ACTIVITY_VOD.equals(postLoginActivity)) {
			intent = createVodIntent();
		} else if (Extra.LAUNCH_ACTIVITY_GRID.equals(postLoginActivity)) {
			intent = createGridIntentIfEnabled();
		} else {
			intent = createEpgIntent();
		}

		Bundle callerExtras = callerIntent.getExtras();
		if (callerExtras != null) {
			intent.putExtras(callerExtras);
		}
		if (Extra.LAUNCH_ACTIVITY_EPG_LIVE.equals(postLoginActivity)) {
			intent.putExtra(Extra.INTENT_EXTRA_LIVE_ONLY_EPG, true);
		}

		ServerConfig serverConfig = AioConfig.getServerConfig();
		boolean wizardComplete = new SharedPreferencesHelper(mActivity)
				.getPrefBoolean(SharedPreferencesHelper.PREF_LIVE_TV_IS_WIZARD_COMPLETE, false);
		if (Boolean.TRUE.equals(serverConfig.isWizardEnabled()) && !wizardComplete) {
			// The wizard steps finish themselves at the end, which uncovers the home screen.
			mActivity.startActivities(new Intent[] {intent, createIntent(WizardOneActivity.class, null)});
		} else {
			mActivity.startActivity(intent);
		}
	}

	public void launchEpg() {
		mActivity.startActivity(createEpgIntent());
	}

	/**
	 * Opens the guide on live TV only.
	 */
	public void launchEpgLive() {
		mActivity.startActivity(createEpgLiveIntent());
	}

	/**
	 * Opens the guide on the given channel. Without a signed-in user, signs in as guest first. The
	 * guide replaces the screens below it, so back does not return to the screen that followed the
	 * link.
	 */
	public void launchEpgDirectLinkChannel(String channelId) {
		Intent intent = createEpgIntent();
		intent.putExtra(Extra.DIRECT_LINK_CHANNEL_ID, channelId);
		launchDirectLink(intent);
	}

	/**
	 * Opens the guide playing the given video; the type is "aio" or "youtube". Otherwise as
	 * launchEpgDirectLinkChannel.
	 */
	public void launchEpgDirectLinkVideo(String videoType, String videoId) {
		Intent intent = createEpgIntent();
		intent.putExtra(Extra.DIRECT_LINK_VIDEO_TYPE, videoType);
		intent.putExtra(Extra.DIRECT_LINK_VIDEO_ID, videoId);
		launchDirectLink(intent);
	}

	/**
	 * Opens the live TV grid when the server config uses it for live TV, else the guide on live
	 * TV.
	 */
	public void launchGridIfEnabled() {
		mActivity.startActivity(createGridIntentIfEnabled());
	}

	public void launchVod() {
		mActivity.startActivity(createVodIntent());
	}

	public void launchTvApps() {
		Class<?> tvAppsClass = DeviceHelper.getDeviceType(mActivity) == DeviceHelper.DeviceType.MOBILE
				? MobileTvAppsActivity.class : TvAppsActivity.class;
		mActivity.startActivity(createIntent(tvAppsClass, null));
	}

	public void launchSettings() {
		mActivity.startActivity(createIntent(SettingsActivity.class, null));
	}

	public void launchHelp() {
		mActivity.startActivity(createIntent(HelpActivity.class, null));
	}

	public void launchLicense() {
		mActivity.startActivity(createIntent(LicenseActivity.class, null));
	}

	public void launchConnectionFailed() {
		mActivity.startActivity(createIntent(ConnectionFailed.class, null));
	}

	/**
	 * Opens the system's Wi-Fi settings.
	 */
	public void launchWifiSettings() {
		mActivity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
	}

	public void launchFacebookAssociationForResult(int requestCode) {
		mActivity.startActivityForResult(createIntent(FacebookAssociationActivity.class, null), requestCode);
	}

	public void launchTwitterAssociationForResult(int requestCode) {
		mActivity.startActivityForResult(createIntent(TwitterAssociationActivity.class, null), requestCode);
	}

	public void launchWizardOne() {
		mActivity.startActivity(createIntent(WizardOneActivity.class, null));
	}

	public void launchWizardThree() {
		mActivity.startActivity(createIntent(WizardThreeActivity.class, null));
	}

	public void launchWizardFour() {
		mActivity.startActivity(createIntent(WizardFourActivity.class, null));
	}

	public void launchWizardFive() {
		mActivity.startActivity(createIntent(WizardFiveActivity.class, null));
	}

	public void launchWizardTroubleshooting() {
		mActivity.startActivity(createIntent(WizardTroubleshootingActivity.class, null));
	}

	public void launchWizardCancelConfirmation() {
		mActivity.startActivity(createIntent(WizardCancelConfirmationActivity.class, null));
	}

	private Intent createIntent(Class<?> activityClass, Bundle extras) {
		Intent intent = new Intent(mActivity, activityClass);
		if (extras != null) {
			intent.putExtras(extras);
		}
		return intent;
	}

	private Intent createEpgIntent() {
		Class<?> epgClass = DeviceHelper.getDeviceType(mActivity) == DeviceHelper.DeviceType.MOBILE
				? MobileEpgActivity.class : EpgActivity.class;
		return createIntent(epgClass, null);
	}

	private Intent createEpgLiveIntent() {
		Intent intent = createEpgIntent();
		intent.putExtra(Extra.INTENT_EXTRA_LIVE_ONLY_EPG, true);
		return intent;
	}

	private Intent createVodIntent() {
		Class<?> vodClass = DeviceHelper.getDeviceType(mActivity) == DeviceHelper.DeviceType.MOBILE
				? MobileVodActivity.class : VodActivity.class;
		return createIntent(vodClass, null);
	}

	private Intent createGridIntentIfEnabled() {
		if (AioConfig.getServerConfig().isUseGridForLiveTV()) {
			return createIntent(GridActivity.class, null);
		}
		return createEpgLiveIntent();
	}

	private void launchDirectLink(Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		UserData userDetails = UserSession.getInstance(mActivity).getUserDetails();
		if (userDetails != null && userDetails.getAuthenticated()) {
			mActivity.startActivity(intent);
		} else {
			loginAsGuest(intent);
		}
	}

	/**
	 * Handles the guest's login reply the way LoginActivity handles a user's, then starts the
	 * intent.
	 */
	private void loginAsGuest(final Intent intent) {
		Login.initGuestLogin(new BaseAioEvent() {

			@Override
			public void onEvent(Object... params) {
				UserData userData = Login.extractUserDataFromLoginParams(params);
				if (userData != null && userData.getAuthenticated()) {
					UserSession userSession = UserSession.getInstance(mActivity);
					userSession.setLastLoggedInUser(userData.getUserId());
					userSession.getLocaleHelper().setLocale(mActivity);
					mActivity.startActivity(intent);
				} else {
					Log.w(LOG_TAG, "Guest login refused");
					Toast.makeText(mActivity, R.string.login_fail_login, Toast.LENGTH_LONG).show();
				}
			}
		});
	}
}
