/*
 * Shows the list of settings tabs and opens the page that matches whichever tab the user picks.
 * Each direct child of the menu layout gets click, focus and key listeners. A click on a tab
 * creates the matching page fragment and passes it to the hosting activity's
 * SettingsItemActionListener, while the TV service entry launches a wizard activity instead.
 * Between onResume and onPause the fragment listens to the shared ServerConfig, and each update
 * recomputes tab visibility from config flags and the current UserSession.
 */
package tv.aio.android.client.views.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.aio.android.client.R;
import tv.aio.android.client.config.AioConfig;
import tv.aio.android.client.config.UserSession;
import tv.aio.android.client.helpers.LaunchActivityHelper;
import tv.aio.android.client.helpers.SettingsConfigHelper;
import tv.aio.android.client.helpers.ViewHelper;
import tv.aio.android.client.model.ServerConfig;
import tv.aio.android.client.views.interfaces.SettingsItemActionListener;

/**
 * The settings menu fragment, providing the main settings tabs for the application.
 */
public class SettingsMenu extends Fragment implements View.OnClickListener, 
	View.OnFocusChangeListener, View.OnKeyListener, ServerConfig.OnServerConfigUpdatedEventListener
{
// - Properties --------------------------------------------------

	private SettingsItemActionListener mSettingsItemAction;
	private String LOG_TAG = SettingsMenu.class.getSimpleName();
	/**
	 * These resource ids are copied from R in onCreateView, so they hold zero until the view
	 * exists; the show/hide helpers below read them.
	 */
	private int mConnectionsId; 
	private int mAccountId;
	private int mUsersId;
	private int mSetUpTVServiceId;

// - Override & Interface implementation -------------------------------------------

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View v = inflater.inflate(R.layout.fragment_settings_menu, container, false);
		
		mConnectionsId = R.id.list_settings_connections;
		mAccountId = R.id.list_settings_account;
		mUsersId = R.id.list_settings_users;
		mSetUpTVServiceId = R.id.list_settings_setup_tv_service;
		
		// Listeners can only be attached once the layout is inflated, so this must follow inflate.
		setupClickListeners(v);
		return v;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Registering here and removing in onPause means config updates only arrive while the
		// fragment is resumed and its view exists.
		AioConfig.getServerConfig().setOnServerConfigUpdatedEventListener(this);
	}
	
	@Override
	public void onPause()
	{
		AioConfig.getServerConfig().removeOnServerConfigUpdatedEventListener(this);
		super.onPause();
	}
	
	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
		// If the activity does not implement the interface, mSettingsItemAction stays null and tab
		// clicks open no page.
		if (activity instanceof SettingsItemActionListener) 
		{
			mSettingsItemAction = (SettingsItemActionListener) activity;
		}
	}

	@Override
	public void onClick(View v) 
	{
		
		// The fragment stays null for the TV service entry and for unknown ids, so nothing is
		// handed to the listener for those.
		Fragment fragment = null;
        
		switch (v.getId())
		{
	        case R.id.list_settings_settings:
	        {
	            fragment = new SettingsMenuMain();
	            break;
	        }
	        case R.id.list_settings_profile:
	        {
	            fragment = new SettingsMenuProfile();
	            break;
	        }
	        case R.id.list_settings_account:
	        {
	            fragment = new SettingsMenuAccount();
	            break;
	        }
	        case R.id.list_settings_connections:
	        {
	        	fragment = new SettingsMenuConnections();
	        	break;
	        }
	        case R.id.list_settings_channels:
	        {
	            fragment = new SettingsMenuChannels(); 
	            break;
	        }
	        case R.id.list_settings_users:
	        {
	            fragment = new SettingsMenuUsers();
	            break;
	        }
	        case R.id.list_settings_setup_tv_service:
	        {
	        	// This tab opens a separate wizard activity rather than a settings page, so it
	        	// leaves fragment null.
	        	LaunchActivityHelper launchHelper = new LaunchActivityHelper(getActivity());
	        	launchHelper.launchWizardOne();
	        	break;
	        }
	        default:
	        {
	        	Log.w(LOG_TAG, "onClick called with unhandled view: " + v.getId());
	            break;
	        }
		}
		if (fragment != null && mSettingsItemAction != null)
		{
			mSettingsItemAction.populateSettingsMain(fragment, false);
		}
	}
	
	/**
	 * Opens the general settings page with a boolean argument asking it to return to its language
	 * settings, using the same populateSettingsMain call and false flag as a normal tab click.
	 */
	public void launchGeneralTabFollowingLanguageChange() {
    	SettingsMenuMain generalSettings = new SettingsMenuMain();
    	Bundle args = new Bundle();
    	args.putBoolean("tv.aio.android.client.RETURN_TO_LANGUAGE_SETTINGS", true);
    	generalSettings.setArguments(args);
    	mSettingsItemAction.populateSettingsMain(generalSettings, false);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) 
	{

	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) 
	{
		// Pressing D-pad right on key-down clicks the focused tab, opening its page. Returning
		// false leaves the event unconsumed, so the default key handling still runs.
		if (event.getAction() == KeyEvent.ACTION_DOWN)
		{
			if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
			{
				v.performClick();
				
			}
		}
		return false;
	}
	
	@Override
	public void onServerConfigUpdated()
	{
		// The config is read again here rather than cached, so each update uses the current flags.
		ServerConfig config = AioConfig.getServerConfig();
		
		showHideConnections(config);
		
		showHideAccountUserTabs(config);
		
		showHideChannels(config);
		
		showHideConfigureTVService(config);
		
		showHideProfile(config);
	}
	
	/**
	 * Only ever hides this item, never makes it visible. For example, with live TV enabled but the
	 * wizard disabled the item becomes GONE, and it stays GONE for the life of this view.
	 */
	private void showHideConfigureTVService(ServerConfig config) {
		
		// if either of these is not true the item is forced to hidden
		if (getView() != null)
		{
			View setUpTVServiceItem = getView().findViewById(mSetUpTVServiceId);
			if (setUpTVServiceItem != null)
			{
				boolean isLiveTvEnabled = config.isLiveTvEnabled();
				boolean isWizardEnabled = config.isWizardEnabled();
				
				if (!isLiveTvEnabled || !isWizardEnabled)
				{
					setUpTVServiceItem.setVisibility(View.GONE);
				}
				
			}
		}
	}

// - Private Methods ---------------------------------------------------------

	private void setupClickListeners(View view)
	{
		// Only direct children of this layout are wired; views nested deeper get no listeners.
		ViewGroup itemLayout = (ViewGroup) view.findViewById(R.id.layout_list_settings_menu);
		for (int i = 0; i < itemLayout.getChildCount(); i++)
		{
			View v = itemLayout.getChildAt(i);
			if (v != null)
			{
				if (v.isClickable())
				{
					v.setOnClickListener(this);
				}
				if (v.isFocusable())
				{
					v.setOnFocusChangeListener(this);
				}
				// The key listener is set on every child regardless of clickability, so D-pad
				// right reaches every item.
				v.setOnKeyListener(this);
			}
		}
	}
	
	private void showHideProfile(ServerConfig config) {
		// Visible only when the profile tab flag is true and the user is not a guest; otherwise
		// GONE.
		ViewHelper.changeVisibility(R.id.list_settings_profile, config.getShowSettingsTabProfile() && !UserSession.isUserLoggedInAsGuest() ? View.VISIBLE: View.GONE, getView());
	}

    private void showHideChannels(ServerConfig config) {
    	ViewHelper.changeVisibility(R.id.list_settings_channels, config.getShowSettingsTabChannels() && !UserSession.isUserLoggedInAsGuest() ? View.VISIBLE: View.GONE, getView());
    }

	private void showHideConnections(ServerConfig configHelper) {
	    // Example: tab flag true, Facebook false, Twitter true, not a guest gives true and
	    // VISIBLE. With both networks disallowed the tab is GONE whatever the flag says.
	    boolean connectionsVisible = configHelper.getShowSettingsConnections() && (configHelper.getAllowFacebook() || configHelper.getAllowTwitter()) && !UserSession.isUserLoggedInAsGuest();
	    int visibility = connectionsVisible ? View.VISIBLE: View.GONE;
	    ViewHelper.changeVisibility(mConnectionsId, visibility, getView());
	}

	private void showHideAccountUserTabs(ServerConfig configHelper) {
		View view = getView();
		if (view != null) 
		{
		    View userSettingsTab = view.findViewById(mUsersId); 
		    View accountSettingsTab = view.findViewById(mAccountId);
		    
		    
		    // The users tab depends on the primary-user check only when the account tab is shown
		    // and sub-users are not HIDDEN; otherwise it is GONE.
		    if (configHelper.getShowSettingsTabAccount() && configHelper.getAllowSubusers() != SettingsConfigHelper.SettingsState.HIDDEN)
		    {
		        hideUserTabIfSubuser(userSettingsTab);
		    }
		    else
		    {
		        userSettingsTab.setVisibility(View.GONE);
		    }
		    
		    
		    if (configHelper.getShowSettingsTabAccount())
		    {
		        accountSettingsTab.setVisibility(View.VISIBLE);
		    }
		    else
		    {
		        accountSettingsTab.setVisibility(View.GONE);
		    }
		    
		    // The guest check runs last, so it overrides both decisions above.
		    if (UserSession.isUserLoggedInAsGuest()) {
		        userSettingsTab.setVisibility(View.GONE);
		        accountSettingsTab.setVisibility(View.GONE);
		    }
		}
	}

	private void hideUserTabIfSubuser(View userSettingsTab) {
		// A primary user sees the users tab; any other user does not.
		if (UserSession.getInstance().getUserDetails().getIsPrimary())
		{
		    userSettingsTab.setVisibility(View.VISIBLE);
		}
		else
		{
		    userSettingsTab.setVisibility(View.GONE);
		}
	}	
}
