/*
 * Shows the current user's account fields as SettingsItems: username, display name, email,
 * require-password and PIN. On view creation it binds the items and fills them from the session
 * profile, or loads the profile asynchronously when the session has none. It also hides items by a
 * config array and for sub-users, lets the registered UIHandler add customizations, and wires item
 * events. Selecting an item opens an editing fragment through the item action listener. saveView
 * copies an edited value into the session profile and passes it to saveUserSettings_Account, and
 * onDetach clears tasks tagged USER_PROFILE.
 */
package tv.aio.android.client.views.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.aio.android.client.R;
import tv.aio.android.client.config.UserSession;
import tv.aio.android.client.handlers.AuthenticationHandler;
import tv.aio.android.client.handlers.HandlerRegister;
import tv.aio.android.client.handlers.UIHandler;
import tv.aio.android.client.helpers.ViewHelper;
import tv.aio.android.client.helpers.ViewVisibilityConfigHelper;
import tv.aio.android.client.library.SettingsItem;
import tv.aio.android.client.model.UserProfile;
import tv.aio.android.client.model.events.BaseAioEvent;
import tv.aio.android.client.model.helper.UserProfileHelper;
import tv.aio.android.client.web.AsyncTaskManager;
import tv.aio.android.client.web.WebTaskItemTags;

public class SettingsMenuAccount extends SettingsMenuPageFragment {

// - Properties --------------------------------------------------
	
	private SettingsItem mItemUsername;
	/**
	 * These fields are assigned in initializeItemValues and are later used by the async profile
	 * callback, saveView and the setters.
	 */
	private SettingsItem mItemDisplayName;
	private SettingsItem mItemEmail;
	private SettingsItem mItemRequirePassword;
	private SettingsItem mChangePin;
	private UserProfileHelper mHelper;
	private String LOG_TAG = SettingsMenuAccount.class.getSimpleName();
	
// - Override & Interface implementation ---------------------------
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.fragment_settings_account, container, false);
		// The helper must exist before initializeItemValues, which may use it to load the profile.
		mHelper = new UserProfileHelper();
		
		// Item fields and values are set first; each later step works on the same inflated view v.
		initializeItemValues(v);
		hideItemsBasedOnConfig(v);
		hideItemsFromSubUsers(v);
		initializeCustomItems(v, inflater);
		initializeSettingsItemsEvents(v);
		handleSettingsConfig(v);
		
		return v;
	}
	
	public void initializeCustomItems(View view, LayoutInflater inflater)
	{
		UIHandler handler = HandlerRegister.getInstance().getHandler(UIHandler.class);
		handler.setSettingsAccountCustomizations(this, view, inflater);
	}
	
	public void initializeItemValues(View v)
	{
		// When the option is on, the currently selected item is saved before the item fields are
		// rebound.
		if(getSaveViewInSettingsOptions())
		{
			saveView(getSelectedSettingsItem());
		}
		
		mItemUsername = getSettingsItemById(v, R.id.settings_item_account_username);
		mItemDisplayName = getSettingsItemById(v, R.id.settings_item_account_displayname);
		mItemEmail = getSettingsItemById(v, R.id.settings_item_account_email);
		mItemRequirePassword = getSettingsItemById(v, R.id.settings_item_account_requirepassword);
		mChangePin = getSettingsItemById(v, R.id.settings_item_account_resetpin);
		
		UserProfile profile = UserSession.getInstance().getUserProfile();
		
		// With no profile in the session, values are filled later by the load callback; otherwise
		// they are filled immediately.
		if (profile == null)
		{
			BaseAioEvent callback = new BaseAioEvent() {
			
				@Override
				public void onEvent(Object... params) 
				{
					// Null params log an error, while a missing or non-UserProfile first parameter
					// is ignored without a message.
					if (params == null)
					{
						Log.e(LOG_TAG, "Could not load User Profile");
					}
					else
					{
						if (params.length > 0 && params[0] instanceof UserProfile)
						{
							setItemValuesFromProfile((UserProfile)params[0]);
						}
					}
				}
			};
				
			mHelper.loadUserProfile(callback);
		}
		else
		{
			setItemValuesFromProfile(profile);
		}
		
		// Initial focus goes to the display name item whichever path filled the values.
		mItemDisplayName.requestFocus();
	}

	private void hideItemsBasedOnConfig(View view) {
		ViewVisibilityConfigHelper.hideViewsBasedOnConfig(getActivity(), R.array.settings_account_items_to_hide, view);
	}

	private void hideItemsFromSubUsers(View v) {
		
		if (isSubUser())
		{
			ViewHelper.changeVisibility(R.id.settings_item_account_resetpin, View.GONE, v);
		}
	}
	
	private void setItemValuesFromProfile(UserProfile profile)
	{
		mItemUsername.setItemValue(profile.getUsername());
		mItemDisplayName.setItemValue(profile.getDisplayName());
		mItemEmail.setItemValue(profile.getEmail());
		// Starts with the localized "no" text and switches to "yes" only when the profile requires
		// a password.
		String value = this.getResources().getString(R.string.settings_no);
		if (profile.getRequirePassword())
		{
			value = this.getResources().getString(R.string.settings_yes);
		}
		mItemRequirePassword.setItemValue(value);
		
		String buttonText = getString(R.string.settings_change_pin);
		// A PIN of -1 is treated as no PIN, so the button reads "create" instead of "change".
		if(profile.getPin() == -1)
		{
			buttonText = getString(R.string.settings_create_pin);
		}
		 
		mChangePin.setSettingsTitle(buttonText);
		
		// make sure user profile is in user session
		UserSession.getInstance().setUserProfile(profile);
	}
	
// - Utility Methods ---------------------------------------------------

    @Override
	public void saveView(View v)
	{
		// Nothing is saved unless the view is a SettingsItem and the session already holds a
		// profile.
		UserProfile profile = UserSession.getInstance().getUserProfile();
    	if (v instanceof SettingsItem && profile != null)
    	{
    		switch(v.getId())
    		{
    			case(R.id.settings_item_account_displayname):
    			{
    				profile.setDisplayName(mItemDisplayName.getItemValue().toString());
    				break;
    			}
    			case(R.id.settings_item_account_email):
    			{
    				profile.setEmail(mItemEmail.getItemValue().toString());
    				break;
    			}
	    		case(R.id.settings_item_account_requirepassword):
	    		{
	    			// The shown yes/no text is compared with the localized "yes" string, so any
	    			// other value saves false.
	    			boolean value = mItemRequirePassword.getItemValue().toString()
									.equals(getResources().getString(R.string.settings_yes));
    				profile.setRequirePassword(value);
    				break;
    			}
    			// Unknown ids are logged but still fall through to save the profile unchanged.
    			default:
    			{
    				Log.w(LOG_TAG, "saveView called with unhandled view: " +v.getId());
    				break;
    			}
    		}
    		
    		// The save result is ignored; the callback does nothing.
    		BaseAioEvent callback = new BaseAioEvent()
			{
				@Override
				public void onEvent(Object... params) 
				{
					// do nothing
				}
			};
    	
	    	mHelper.saveUserSettings_Account(profile, callback);
    	}
	}
	
	/**
	 * Updates the shown value first, because saveView reads the display name back from the item.
	 */
	public void setDisplayName(String displayName) 
	{
		mItemDisplayName.setItemValue(displayName);
		saveView(mItemDisplayName);
	}

	public void setEmail(String email) 
	{
		mItemEmail.setItemValue(email);
		saveView(mItemEmail);
	}

	@Override
	public void viewSelect(View v)
	{
		Activity activity = getActivity();

		if (v instanceof SettingsItem)
		{
			switch(v.getId())
			{
				case(R.id.settings_item_account_displayname):
				{
					Fragment editDisplayNameFragment = new SettingsAccountDisplayNameFragment();
					getItemAction().populateSettingsMain(editDisplayNameFragment, true);
					break;
				}
				case(R.id.settings_item_account_email):
				{
					Fragment editEmailFragment = new SettingsAccountEmailFragment();
					getItemAction().populateSettingsMain(editEmailFragment, true);
					break;
				}
				case(R.id.settings_item_account_resetpin):
				{
					// The AuthenticationHandler gets the first chance; only when it returns false
					// does the reset PIN page open directly.
					if (activity != null)
					{
						Fragment resetPinFragment = new SettingsResetPinFragment();
						
						AuthenticationHandler handler = HandlerRegister.getInstance().getHandler(AuthenticationHandler.class);
						if (!handler.handleAuthenticationForChangePin(activity))
						{
							getItemAction().populateSettingsMain(resetPinFragment, true);
						}
					}
					break;
				}
				// Reset password has no field in this class and is handled only here, by opening
				// its page.
				case(R.id.settings_item_account_resetpassword):
				{
					Fragment resetPasswordFragment = new SettingsResetPasswordFragment();
					getItemAction().populateSettingsMain(resetPasswordFragment, true);
					break;
				}
				default:
				{
					Log.w(LOG_TAG, "viewSelect called with unhandled view: " +v.getId());
					break;
				}
			}
		}
	}
	
	@Override
	public void onDetach()
	{
		super.onDetach();
		
		// Tasks tagged USER_PROFILE are cleared once the fragment leaves its activity.
		AsyncTaskManager.getInstance().clearTasksByTag(WebTaskItemTags.USER_PROFILE);	
	}
	
}
