/*
 * Entry screen of the app. onCreate initializes the app-wide config and either hands off to a
 * startup activity and finishes, or sets the locale, inflates the layout and wires the buttons.
 * Each onResume registers for server config updates and handles the launch intent. That step saves
 * any channel filter, then tries a login from the intent, then a direct channel or video link, and
 * otherwise opens login for an associated account. The intent's login, filter and link data are
 * then removed so a later resume does not act on them again. onPause unregisters the config
 * listener.
 */
package tv.aio.android.client;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import tv.aio.android.client.config.AioConfig;
import tv.aio.android.client.config.AppConfig;
import tv.aio.android.client.config.UserSession;
import tv.aio.android.client.handlers.HandlerRegister;
import tv.aio.android.client.handlers.LoginHandler;
import tv.aio.android.client.handlers.StartupActivityHandler;
import tv.aio.android.client.helpers.LaunchActivityHelper;
import tv.aio.android.client.helpers.LaunchParameters;
import tv.aio.android.client.helpers.SharedPreferencesHelper;
import tv.aio.android.client.helpers.ViewHelper;
import tv.aio.android.client.model.ServerConfig;
import tv.aio.android.client.views.fragments.FormFragment;
import tv.aio.android.client.views.helpers.KeyboardHelper;

public class WelcomeActivity extends BaseActivity implements ServerConfig.OnServerConfigUpdatedEventListener, FormFragment.OnFormActionListener {

	private static final String LOG_TAG = WelcomeActivity.class.getSimpleName();

	/**
	 * Stays null when the layout has no keyboard container, so both keyboard callbacks check for
	 * null first.
	 */
	private KeyboardHelper mKeyboardHelper;
	/**
	 * Set only on the branch of onCreate that does not finish, and used by every button listener
	 * and by handleIntent.
	 */
	private LaunchActivityHelper mLaunchActivityHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come first: it sets the application context and base URL and starts loading the
		// server config that onResume reads.
		AioConfig.init(this);

		// When the startup handler has launched another activity, this one finishes without
		// inflating its layout.
		if (HandlerRegister.getInstance().getHandler(StartupActivityHandler.class).launchStartupActivity(this)) {
			finish();
		} else {
			mLaunchActivityHelper = new LaunchActivityHelper(this);

			// Applied before the layout is inflated on the next line.
			UserSession.getInstance(this).getLocaleHelper().setLocale(this);

			setContentView(R.layout.activity_welcome);

			// Whether this view is in the inflated layout decides whether the default keyboard is
			// turned off app-wide; nothing here turns it back on.
			if (null != findViewById(R.id.container_welcome_main)) {
				AppConfig.getInstance().setAllowDefaultKeyboard(false);
			}

			if (null != findViewById(R.id.container_keyboard)) {
				mKeyboardHelper = new KeyboardHelper(this);
			}

			setupButtonClickListeners();

			LoginHandler loginHandler = HandlerRegister.getInstance().getHandler(LoginHandler.class);
			loginHandler.setClientCustomizations(this);
		}
	}

	private void setupButtonClickListeners() {
		// The learn more, try now and add account buttons are used without null checks, so every
		// layout variant must define them; reset password is optional.
		Button buttonLearnMore = (Button) findViewById(R.id.btn_learn_more);
		buttonLearnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Extras are read when the button is clicked, so anything clearLaunchIntentParams
				// has removed is no longer forwarded.
				mLaunchActivityHelper.launchLearnMore(getIntent().getExtras());
			}
		});

		Button buttonTryNow = (Button) findViewById(R.id.btn_try_now);
		buttonTryNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLaunchActivityHelper.launchEpgAsGuest();
			}
		});

		Button buttonAddAccount = (Button) findViewById(R.id.btn_add_account);
		buttonAddAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLaunchActivityHelper.launchAddAccount(getIntent().getExtras());
			}
		});

		Button buttonResetPassword = (Button) findViewById(R.id.btn_welcome_reset_password);
		if (null != buttonResetPassword) {
			buttonResetPassword.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mLaunchActivityHelper.launchResetPassword();
				}
			});
		}

		// Gives initial focus to add account; onResume requests it again each time the screen
		// returns.
		buttonAddAccount.requestFocus();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Paired with the removal in onPause, so updates reach this activity only while it is in
		// the foreground.
		AioConfig.getServerConfig().setOnServerConfigUpdatedEventListener(this);

		Button buttonAddAccount = (Button) findViewById(R.id.btn_add_account);
		if (null != buttonAddAccount) {
			buttonAddAccount.requestFocus();
		}

		// Runs on every resume, not only on first launch. The intent extras and link cleared later
		// keep login parameters and direct links from being acted on twice.
		handleIntent();
	}

	@Override
	protected void onPause() {
		// Registered again in onResume.
		AioConfig.getServerConfig().removeOnServerConfigUpdatedEventListener(this);

		// The listener is removed before the superclass pause runs.
		super.onPause();
	}

	// when server config is updated, update locale & change visibility of try now, add account & reset password buttons
	@Override
	public void onServerConfigUpdated() {
		UserSession.getInstance(this).getLocaleHelper().setLocale(this);

		ServerConfig serverConfig = AioConfig.getServerConfig();
		// GONE rather than INVISIBLE, so hidden buttons leave no empty space in the layout.
		ViewHelper.changeVisibility(R.id.btn_try_now, serverConfig.getAllowGuestLogin() ? View.VISIBLE : View.GONE, this);
		ViewHelper.changeVisibility(R.id.btn_add_account, serverConfig.getAccountModificationEnabled() ? View.VISIBLE : View.GONE, this);
		ViewHelper.changeVisibility(R.id.btn_welcome_reset_password, !serverConfig.getPasswordEditEnabled() ? View.GONE : View.VISIBLE, this);
	}

	@Override
	public void onEditTextSelected(int editTextId) {
		// The on-screen keyboard is attached only when this layout has a keyboard container and
		// the user session asks for it.
		if (null != mKeyboardHelper && UserSession.getInstance(getApplicationContext()).getUseOnScreenKeyboard()) {
			mKeyboardHelper.attach(editTextId);
		}
	}
	@Override
	public boolean onScreenKeyboardShown() {
		// False whenever this layout has no keyboard helper.
		return null != mKeyboardHelper && mKeyboardHelper.isOnScreen();
	}

	private void handleIntent() {
		Intent intent = getIntent();
		LaunchParameters launchParams = LaunchParameters.fromIntent(intent);
		// Saved before anything else, because clearLaunchIntentParams later removes the channel
		// filter extras from the intent.
		setChannelFilterLaunchParams(launchParams);

		// When the login handler takes the intent, none of the fallbacks below run; a channel link
		// is checked before a video link.
		if (!HandlerRegister.getInstance().getHandler(LoginHandler.class).loginWithIntent(this, intent)) {
			if (launchParams.hasDirectLinkChannel()) {
				mLaunchActivityHelper.launchEpgDirectLinkChannel(launchParams.getDirectLinkChannelId());
			} else if (launchParams.hasDirectLinkVideo()) {
				mLaunchActivityHelper.launchEpgDirectLinkVideo(launchParams.getDirectLinkVideoType(), launchParams.getDirectLinkVideoId());
			} else {
				// Passing false means only the associated-account path can run.
				checkLoginLaunchActivity(false);
			}
		}
		// The login or the link is taken once, on whichever path took it.
		clearLaunchIntentParams();
	}


	private void setChannelFilterLaunchParams(final LaunchParameters launchParameters) {
		Log.d(LOG_TAG, "setChannelFilterLaunchParams");

		final SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper(this);

		// Each preference is written only when its value is present, so a launch without a filter
		// leaves earlier stored values unchanged.
		if (launchParameters.getChannelFilter() != null && launchParameters.getChannelFilter().getType() != null) {
			sharedPreferencesHelper.setPrefInt("tv.aio.android.client.PREF_CHANNEL_FILTER_TYPE_CODE_LAUNCH_PARAM",
					launchParameters.getChannelFilter().getType().getCode());
		}

		if (launchParameters.getChannelFilterString() != null) {
			sharedPreferencesHelper.setPrefString("tv.aio.android.client.CHANNEL_FILTER_TEXT_LAUNCH_PARAM",
					launchParameters.getChannelFilterString());
		}
	}

	// if logged in, open post-login page, else open login page for the associated account if there is one
	private void checkLoginLaunchActivity(boolean loginSuccessful) {
		// Cleared before launching, so the extras forwarded at the login launch below no longer
		// carry the filter or the username and password.
		clearLaunchIntentParams();

		if (loginSuccessful) {
			mLaunchActivityHelper.launchPostLoginActivity(getIntent());
		} else {
			// When this extra is true, the welcome screen stays open and no associated account is
			// used.
			if (getIntent().getBooleanExtra("INTENT_EXTRA_IGNORE_ACCOUNT", false)) {
				return;
			}

			// A value of -1 is taken to mean no associated account, and the welcome screen then
			// stays open.
			int associatedAccount = new SharedPreferencesHelper(this).getPrefInt("tv.aio.android.client.ASSOCIATED_ACCOUNT");
			if (associatedAccount != -1) {
				mLaunchActivityHelper.launchLogin(associatedAccount, getIntent().getExtras());
				// Finishes only after launching login for an associated account.
				finish();
			}
		}
	}

	/**
	 * Removes the extras and the direct link from this activity's own intent, so later getIntent()
	 * calls and forwarded extras no longer carry them.
	 */
	private void clearLaunchIntentParams() {
		Intent intent = getIntent();
		// Removing the data URI drops the direct link that LaunchParameters read from this intent.
		intent.setData(null);
		intent.removeExtra("CHANNEL_FILTER_TYPE");
		intent.removeExtra("CHANNEL_FILTER_STRING");

		clearLaunchLoginIntentParams();
	}

	private void clearLaunchLoginIntentParams() {
		Intent intent = getIntent();

		intent.removeExtra("LOGIN_USERNAME");
		intent.removeExtra("LOGIN_PASSWORD");
	}
}
