package tv.aio.android.client;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import java.util.Stack;

import tv.aio.android.client.config.UserSession;
import tv.aio.android.client.handlers.ActivityResultHandler;
import tv.aio.android.client.handlers.HandlerRegister;
import tv.aio.android.client.handlers.KeyHandler;
import tv.aio.android.client.helpers.DeviceHelper;
import tv.aio.android.client.helpers.LaunchActivityHelper;
import tv.aio.android.client.helpers.RatingsHelper;
import tv.aio.android.client.helpers.ViewHelper;
import tv.aio.android.client.library.SettingsItem;
import tv.aio.android.client.library.SettingsItemForm;
import tv.aio.android.client.model.UserData;
import tv.aio.android.client.views.KeyboardView;
import tv.aio.android.client.views.fragments.FormFragment;
import tv.aio.android.client.views.fragments.SettingsAccountDisplayNameFragment;
import tv.aio.android.client.views.fragments.SettingsAccountEmailFragment;
import tv.aio.android.client.views.fragments.SettingsMenu;
import tv.aio.android.client.views.fragments.SettingsMenuAccount;
import tv.aio.android.client.views.fragments.SettingsMenuConnections;
import tv.aio.android.client.views.fragments.SettingsMenuPageFragment;
import tv.aio.android.client.views.fragments.SettingsMenuUsers;
import tv.aio.android.client.views.fragments.SettingsOptionDialogueFragment;
import tv.aio.android.client.views.helpers.KeyboardHelper;
import tv.aio.android.client.views.interfaces.SettingsItemActionListener;
import tv.aio.android.client.web.AsyncTaskManager;
import tv.aio.android.client.web.WebTaskItem;
import tv.aio.android.client.web.WebTaskItemStatus;
import tv.aio.android.client.web.WebTaskItemTags;

/**
 * Hosts the settings menu beside a main panel. Every sub-page replaces container_settings_main
 * under the single tag FRAGMENT_TAG_SETTINGS_MAIN, and a stack of earlier panels drives in-page
 * back navigation.
 */
public class SettingsActivity extends BaseActivity implements SettingsItemActionListener, SettingsOptionDialogueFragment.SettingsOptionSelectedListener,
		View.OnClickListener, FormFragment.OnFormActionListener, SettingsAccountDisplayNameFragment.OnEditDisplayNameListener,
		SettingsAccountEmailFragment.OnEditEmailListener {

	public static final String EXTRA_RETURN_TO_LANGUAGE = "tv.aio.android.client.RETURN_TO_LANGUAGE_SETTINGS";
	private static final String FRAGMENT_TAG_SETTINGS_MAIN = "FRAGMENT_TAG_SETTINGS_MAIN";
	private static final String LOG_TAG = SettingsActivity.class.getSimpleName();
	private Handler mHandler;
	private KeyboardHelper mKeyboardHelper;
	private LaunchActivityHelper mLaunchActivityHelper;
	/**
	 * Stays null until the first populateSettingsMain call with rememberPrevious set.
	 * onEditDisplayName, onEditEmail, onOptionSelected and onCancel peek it directly, so they rely
	 * on a panel having been pushed beforehand.
	 */
	private Stack<Fragment> mPreviousFragmentStack;
	private TaskStatusListener mTaskStatusListener;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mLaunchActivityHelper = new LaunchActivityHelper(SettingsActivity.this);
		// Panel history is rebuilt from scratch each time the activity is created.
		mPreviousFragmentStack = null;

		// Will hold a handler for scheduling delayed tasks
		mHandler = new Handler();

		// Perform standard activity setup
		setContentView(R.layout.activity_settings);
		performFormFactorSetup();

		// Create the keyboard helper
		if (findViewById(R.id.container_settings_input) != null) {
			mKeyboardHelper = new KeyboardHelper(this, R.id.container_settings_input);
		}

		// Look to see if we have been launched from language settings
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// If we have been launched from the language settings then we should
			// go to the general settings
			if (extras.getBoolean(EXTRA_RETURN_TO_LANGUAGE)) {
				// Runs after setContentView, so the menu fragment in container_settings_menu is
				// already attached and can be told to open the general tab.
				SettingsMenu settingsMenu = (SettingsMenu) getFragmentManager().findFragmentById(R.id.container_settings_menu);

				settingsMenu.launchGeneralTabFollowingLanguageChange();
			}
		}

		// Add ourselves as a listener to the button taps
		View button = findViewById(R.id.btn_settings_back);
		button.setOnClickListener(this);

		UserData userData = UserSession.getInstance().getUserDetails();
		// Missing user data is treated the same as a guest.
		if (userData == null || userData.getIsGuest()) {
			hideFunctionalityFromGuest();
		}

		// The users page is offered only to a primary user, so missing user data also hides it.
		if (userData == null || !userData.getIsPrimary()) {
			View usersSettings = findViewById(R.id.list_settings_users);
			usersSettings.setVisibility(View.GONE);
		}

		// Registered in onResume and removed in onPause, so updates arrive only while the activity
		// is in the foreground.
		mTaskStatusListener = new TaskStatusListener();
	}

	private void performFormFactorSetup() {
		switch (DeviceHelper.getDeviceType(this)) {
		case MOBILE:
			// On mobile, hide the "Setup TV Service" option
			ViewHelper.changeVisibility(R.id.list_settings_setup_tv_service, View.GONE, this);
			break;
		default:
		}
	}

	@Override
	public void onBackPressed() {
		Log.i(LOG_TAG, "onBackPressed");

		// Back first walks up the panel history, closing the keyboard first. The activity itself
		// is left only once the stack is empty or was never created.
		if (mPreviousFragmentStack != null && mPreviousFragmentStack.size() != 0) {
			hideSettingsInput();
			goToPreviousSettingsMain();
		}
		else {
			super.onBackPressed();
		}
	}

	@Override
	public void populateSettingsMain(Fragment fragment, boolean rememberPrevious) {
		Log.i(LOG_TAG, "populateSettingsMain fragment: " + fragment.getId());

		// If this information is to be stored for later return to
		if (rememberPrevious) {
			if (mPreviousFragmentStack == null) {
				mPreviousFragmentStack = new Stack<Fragment>();
			}

			// Looks up the panel currently shown under the shared tag before it is replaced. If no
			// panel is shown yet, this may push null.
			mPreviousFragmentStack.push(getFragmentManager().findFragmentByTag(FRAGMENT_TAG_SETTINGS_MAIN));
		}

		FragmentManager fragmentManager = this.getFragmentManager();
		fragmentManager
				.beginTransaction()
				.replace(R.id.container_settings_main, fragment, FRAGMENT_TAG_SETTINGS_MAIN)
				.commit();
	}

	@Override
	public void goToPreviousSettingsMain(String message) {
		// Show a message for a period of time then go back
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		// The toast stays up on its own; the panel switch happens at once, not after the toast
		// ends.
		toast.show();
		goToPreviousSettingsMain();
	}

	@Override
	public void goToPreviousSettingsMain() {
		Log.i(LOG_TAG, "goToPreviousSettingsMain");

		if (mPreviousFragmentStack != null && mPreviousFragmentStack.size() != 0) {
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			// Popping means each call goes up exactly one level. The same fragment instance is
			// shown again, so values set on it while it was stacked are kept.
			transaction.replace(R.id.container_settings_main, mPreviousFragmentStack.pop(), FRAGMENT_TAG_SETTINGS_MAIN).commit();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_settings_back:
			finish();
			break;
		}
	}

	@Override
	public void onEditDisplayName(String newDisplayName) {
		// Get the previous fragment to see if it is the users account settings
		if (mPreviousFragmentStack.peek() instanceof SettingsMenuAccount) {
			// The peeked panel is the instance the next pop restores, so the new name is visible
			// when the user returns to it.
			SettingsMenuAccount fragment = (SettingsMenuAccount) mPreviousFragmentStack.peek();
			fragment.setDisplayName(newDisplayName);
		}

		// Finally, go back to previous
		goToPreviousSettingsMain();
	}

	@Override
	public void onEditEmail(String newEmail) {
		// Get the previous fragment to see if it is the users account settings
		if (mPreviousFragmentStack.peek() instanceof SettingsMenuAccount) {
			SettingsMenuAccount fragment = (SettingsMenuAccount) mPreviousFragmentStack.peek();
			fragment.setEmail(newEmail);
		}

		// Finally, go back to previous
		goToPreviousSettingsMain();
	}

	@Override
	public void populateSettingsInput(KeyboardView.KeyboardType keyboardType, int editTextId) {
		Log.i(LOG_TAG, "populateSettings Input editTextId: " + editTextId);

		// The keyboard needs both an input container in this layout and the user's on-screen
		// keyboard setting.
		if (mKeyboardHelper != null && UserSession.getInstance(getApplicationContext()).getUseOnScreenKeyboard()) {
			// Show the keyboard
			mKeyboardHelper.attach(editTextId, keyboardType);
		}
	}

	@Override
	public void hideSettingsInput() {
		if (mKeyboardHelper != null && UserSession.getInstance(getApplicationContext()).getUseOnScreenKeyboard()) {
			// Close the keyboard
			mKeyboardHelper.close();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Handle the result
		ActivityResultHandler handler = HandlerRegister.getInstance().getHandler(ActivityResultHandler.class);
		// The registered handler sees every result first; the switch below only refreshes the
		// visible panel.
		handler.handleActivityResult(requestCode, resultCode, data, this);

		// Always find what fragment was active, by virtue of the request
		// we are about to handle
		switch (requestCode) {
		case 1:
			// Facebook association
			Runnable runnable = new Runnable() {

				@Override
				public void run() {
					// The panel is looked up when the delayed task runs after 4000 ms. If the user
					// has left the connections page by then, nothing is refreshed.
					Fragment fragment = getFragmentManager().findFragmentByTag(FRAGMENT_TAG_SETTINGS_MAIN);

					// The user should be on the connections page
					if (fragment instanceof SettingsMenuConnections) {
						SettingsMenuConnections connectionsFragment = (SettingsMenuConnections) fragment;
						connectionsFragment.populateFacebookAssociation();
					}
				}
			};

			mHandler.postDelayed(runnable, 4000);
			break;
		// Unlike request code 1, this refresh runs immediately.
		case 2:
			// Twitter association
			Fragment fragment = getFragmentManager().findFragmentByTag(FRAGMENT_TAG_SETTINGS_MAIN);

			// The user should be on the connections page
			if (fragment instanceof SettingsMenuConnections) {
				SettingsMenuConnections connectionsFragment = (SettingsMenuConnections) fragment;
				connectionsFragment.populateTwitterAssociation();
			}
			break;
		default:
			Log.w(LOG_TAG, "onActivityResult called with unhandled request code: " + requestCode);
		}

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.i(LOG_TAG, "onKeyUp");
		// Keys the generic remote handler accepts never reach the checks below.
		KeyHandler handler = HandlerRegister.getInstance().getHandler(KeyHandler.class);

		// First, attempt to handle the key in the generic way
		if (handler.handleSettingsActivityRemote(this, keyCode, event)) {
			return true;
		}
		else {
			switch (keyCode) {
			case KeyEvent.KEYCODE_UNKNOWN:
				switch (event.getScanCode()) {
				// An unknown key code with this scan code is consumed here and does not reach the
				// default handling.
				case 458:
					return true;
				}

				break;
			}
		}

		return super.onKeyUp(keyCode, event);
	}

	private void hideFunctionalityFromGuest() {
		// Filter guest from certain functionality
		ViewHelper.changeVisibility(R.id.list_settings_profile, View.GONE, this);
		ViewHelper.changeVisibility(R.id.list_settings_account, View.GONE, this);
		ViewHelper.changeVisibility(R.id.list_settings_connections, View.GONE, this);
		ViewHelper.changeVisibility(R.id.list_settings_users, View.GONE, this);
		ViewHelper.changeVisibility(R.id.list_settings_setup_tv_service, View.GONE, this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Listen for task status updates from the async task manager
		AsyncTaskManager.getInstance().addListener(mTaskStatusListener);

		// Ratings are fetched again on every resume.
		RatingsHelper.fetchAllRatings();
	}

	@Override
	public void onPause() {
		// Cancel any outstanding activity requests
		cancelOutstandingActivityRequests();

		// Important to clear any outstanding requests from the async task
		// manager so there is no attempt to perform UI updates that are no
		// longer valid
		AsyncTaskManager.getInstance().removeListener(mTaskStatusListener);
		// Tasks are cleared and the listener removed before the base pause runs.
		super.onPause();
	}

	@Override
	public void onOptionSelected(SettingsItem settingsItem, String[] valueArray, int selectedIndex) {
		// selectedIndex must be a valid index into valueArray.
		if (mPreviousFragmentStack.peek() instanceof SettingsItemForm) {
			((SettingsItemForm) mPreviousFragmentStack.peek()).saveItemValue(settingsItem, valueArray[selectedIndex]);
		}

		// Finally, go back to previous
		goToPreviousSettingsMain();
	}

	@Override
	public void onCancel() {
		if (mPreviousFragmentStack.peek() instanceof SettingsMenuPageFragment) {
			((SettingsMenuPageFragment) mPreviousFragmentStack.peek()).setSaveViewInSettingsOptions(false);
		}

		// Finally, go back to previous
		goToPreviousSettingsMain();
	}

	@Override
	public void onEditTextSelected(int editTextId) {
	}

	/**
	 * This replaces the panel without touching the history, so back still returns to whatever was
	 * pushed earlier.
	 */
	@Override
	public void onUserSave() {
		// Get an instance of the users page
		Fragment fragment = new SettingsMenuUsers();
		FragmentManager fragmentManager = getFragmentManager();
		fragmentManager
				.beginTransaction()
				.replace(R.id.container_settings_main, fragment, FRAGMENT_TAG_SETTINGS_MAIN)
				.commit();

	}

	private void cancelOutstandingActivityRequests() {
		AsyncTaskManager.getInstance().clearTasksByTag(WebTaskItemTags.SETTINGS_ACTIVITY);
	}

	/**
	 * Only session expiry has an effect: the user is logged out and this activity closes.
	 */
	private class TaskStatusListener implements AsyncTaskManager.TaskStatusUpdateListener {

		@Override
		public void onTaskStatusUpdate(WebTaskItem item, WebTaskItemStatus newStatus) {
			// Nothing to do here - task completions are ignored
		}

		@Override
		public void onSessionExpired() {
			// If the session expires, log out and return to the welcome screen
			mLaunchActivityHelper.logoutAndLaunchWelcome();
			finish();
		}
	}

	@Override
	public boolean onScreenKeyboardShown() {
		return (mKeyboardHelper != null && mKeyboardHelper.isOnScreen());
	}
}
