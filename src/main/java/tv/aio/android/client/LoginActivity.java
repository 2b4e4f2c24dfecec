/*
 * Runs the login screen: it resets configuration and session, then shows a user selector fragment
 * in a shared form container and, when needed, a login form fragment over it. A user who needs no
 * password is logged in with a token stored in shared preferences under a prefix plus the
 * username; a failed token login falls back to the password form. On success the token is saved,
 * the user is recorded as last logged in, the locale is reapplied and the post-login activity is
 * launched. The active fragment tag is kept in step with the transactions so back presses and
 * resumes show the right fragment.
 */
package tv.aio.android.client;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.widget.EditText;

import java.util.EnumSet;

import tv.aio.android.client.config.AioConfig;
import tv.aio.android.client.config.UserSession;
import tv.aio.android.client.helpers.LaunchActivityHelper;
import tv.aio.android.client.helpers.SharedPreferencesHelper;
import tv.aio.android.client.model.Login;
import tv.aio.android.client.model.UserData;
import tv.aio.android.client.model.UserSummary;
import tv.aio.android.client.model.events.BaseAioEvent;
import tv.aio.android.client.views.fragments.FormFragment;
import tv.aio.android.client.views.fragments.LoginFragment;
import tv.aio.android.client.views.fragments.UserSelectFragment;
import tv.aio.android.client.views.helpers.KeyboardHelper;
import tv.aio.android.client.web.AsyncTaskManager;
import tv.aio.android.client.web.WebTaskItemTags;

public class LoginActivity extends BaseActivity implements FormFragment.OnFormActionListener, UserSelectFragment.OnUserSelectionListener, LoginFragment.OnLoginAttemptListener {

	public static final String AGRS_ASSOCIATED_ACCOUNT = "ACTIVITY_LOGIN_AGRS_ASSOCIATED_ACCOUNT";

	private static final String FRAGMENT_TAG_SELECT_USER = "FRAGMENT_SELECT_USER";
	private static final String FRAGMENT_TAG_LOGIN = "FRAGMENT_LOGIN";

	/**
	 * Starts empty so the first onResume adds the user selector; it is changed only by addFragment
	 * and by a back press from the login form.
	 */
	private String mActiveFragment = "";

	private KeyboardHelper mKeyboardHelper;
	private LaunchActivityHelper mLaunchActivityHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// set up aio configuration
		AioConfig.init(this);
		// clear session info and set the app locale
		UserSession.clearSession();
		// Runs before setContentView, so the layout is inflated after the locale has been set.
		UserSession.getInstance(this).getLocaleHelper().setLocale(this);
		
		setContentView(R.layout.activity_login);
		
        // The keyboard helper exists only when the layout has a keyboard container; every use
        // below checks it for null.
        if(findViewById(R.id.container_keyboard) != null) {
        	mKeyboardHelper = new KeyboardHelper(this);
        }

		mLaunchActivityHelper = new LaunchActivityHelper(this);
	}

    @Override
    public void onLoginAttempt(UserData userData) {
    	if(userData.getAuthenticated() ) {

			if(userData.getLoginToken() != null) {
				SharedPreferencesHelper prefsHelper = new SharedPreferencesHelper(this);
				// This is the key that onUserSelection reads back for a password-free login later.
				prefsHelper.setPrefString("tv.aio.android.client.LOGIN_TOKEN" + userData.getUser(), userData.getLoginToken() );
			}
			
    		UserSession.getInstance(this).setLastLoggedInUser(userData.getUserId());
    		UserSession.getInstance(this).getLocaleHelper().setLocale(this);
    		mLaunchActivityHelper.launchPostLoginActivity(getIntent());

    	} else {
    		((EditText)findViewById(R.id.edittxt_password)).setError(getString(R.string.login_fail_login));
    	}
    }
	
    @Override
    public void onEditTextSelected(int inputFieldId) {
        if (mKeyboardHelper != null) {
            if (UserSession.getInstance(getApplicationContext()).getUseOnScreenKeyboard()) {
                mKeyboardHelper.attach(inputFieldId);
            }
        }
    }

	@Override
	public void onUserSelection(final UserSummary user) {
		
		if(user.getRequirePassword()) {
			// Users who need a password go straight to the form; no stored token is tried for
			// them.
			showLoginForm(user.getUsername(), user.getDisplayName());
		} else {
			
			//obtain login token saved in shared prefs for username
			SharedPreferencesHelper prefsHelper = new SharedPreferencesHelper(this);
			String userloginToken = prefsHelper.getPrefString("tv.aio.android.client.LOGIN_TOKEN" + user.getUsername());
			
			// The result arrives through the callback; when no user data can be extracted, nothing
			// happens and the selector stays on screen.
			Login.attemptTokenLogin(userloginToken, new BaseAioEvent() {
				
				@Override
				public void onEvent(Object... values) {
					
					UserData userData = Login.extractUserDataFromLoginParams(values);
					if(userData!= null) {
						if(userData.getAuthenticated() ) {
							if(userData.getLoginToken() != null) {
								SharedPreferencesHelper prefsHelper = new SharedPreferencesHelper(LoginActivity.this);
								prefsHelper.setPrefString("tv.aio.android.client.LOGIN_TOKEN" + userData.getUser(), userData.getLoginToken() );
							}
							
							UserSession userSession = UserSession.getInstance(LoginActivity.this);
							userSession.setLastLoggedInUser(userData.getUserId());
							userSession.getLocaleHelper().setLocale(LoginActivity.this);
							mLaunchActivityHelper.launchPostLoginActivity(getIntent());

						} else {
							// A token that fails to authenticate sends the user to the password
							// form instead.
							showLoginForm(user.getUsername(), user.getDisplayName());
						}
					} 
					
				
				}
			});
			
		}
	}
    
    @Override
    public void onAddUserClick(int accountID, String userName) {
		mLaunchActivityHelper.launchAddUser(accountID, userName, getIntent().getExtras());
    }
    
    @Override
    public void onBackPressed() {
    	if (mKeyboardHelper != null) {
    		// With the on-screen keyboard open, back only closes it and leaves the fragment as it
    		// is.
    		if(mKeyboardHelper.isOnScreen()) {
    			mKeyboardHelper.close();
    			return;
    		} 
    	}
    	
    	// Back pops the back-stacked login transaction, which restores the selector, so the tag is
    	// reset to match. Back on the selector leaves the activity.
    	if(mActiveFragment.equals(FRAGMENT_TAG_LOGIN)) {
    		mActiveFragment = FRAGMENT_TAG_SELECT_USER;
    		getFragmentManager().popBackStack();
    		return;
    	} 
    	
    	super.onBackPressed();
    }
    
    private void showUserSelector(){
        // The guard keeps each onResume from replacing a selector that is already showing.
        if(!mActiveFragment.equals(FRAGMENT_TAG_SELECT_USER)) {
        	UserSelectFragment userSelectFragment = new UserSelectFragment();
        	addFragment(FRAGMENT_TAG_SELECT_USER, userSelectFragment, false);
        }
    }
    
    private void showLoginForm(String userName, String displayName) {
        if(!mActiveFragment.equals(FRAGMENT_TAG_LOGIN)) {
        	LoginFragment loginFragment = new LoginFragment();
        	
        	// The activity's extras are passed on to the form, with the user name and display name
        	// added to them.
        	Bundle args = getIntent().getExtras();
        	if(args == null) {
        		args = new Bundle();
        	}
			
        	args.putString("FRAGMENT_LOGIN_ARGS_USERNAME", userName);
        	args.putString("FRAGMENT_LOGIN_ARGS_DISPLAY_NAME", displayName);
			
        	loginFragment.setArguments(args);
        	
        	// Added to the back stack so onBackPressed can pop back to the selector.
        	addFragment(FRAGMENT_TAG_LOGIN, loginFragment, true);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        showUserSelector();
    }
    
    @Override
    protected void onPause() {
    	if(mKeyboardHelper != null) {
    		if(mKeyboardHelper.isOnScreen()) {
    	    	mKeyboardHelper.close();
    	    }
    	}
    	
    	cancelOutstandingActivityRequests();
    	
        super.onPause();
    }

    private void addFragment(String tag, Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        // Replace leaves only the new fragment in the form container.
        transaction.replace(R.id.container_form, fragment, tag);

        if(addToBackStack){
        	transaction.addToBackStack(tag);
        }

        transaction.commit();
        
        // The tag is set straight after commit, although the transaction itself is applied later
        // by the fragment manager.
        mActiveFragment = tag;
    }
    
    private void cancelOutstandingActivityRequests() {
    	EnumSet<WebTaskItemTags> webTaskTags = EnumSet.of(
				WebTaskItemTags.LOGIN_ACTIVITY,
				WebTaskItemTags.SIGN_UP
    			);
    	// Login and sign-up requests still queued are cleared so their results are not handled
    	// while the screen is paused.
    	AsyncTaskManager.getInstance().clearTasksByTags(webTaskTags);
    }
    
    @Override
    public boolean onScreenKeyboardShown() {
        return mKeyboardHelper != null && mKeyboardHelper.isOnScreen();
    }
}
