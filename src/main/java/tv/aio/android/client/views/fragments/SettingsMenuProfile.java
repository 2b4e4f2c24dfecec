/*
 * Shows the session user's profile settings (rating level, age range, whether adult content
 * appears in the guide, and country) as SettingsItem rows, and sends each change to the server.
 * onCreateView fills the rows from the profile cached in UserSession, or loads it through
 * UserProfileHelper when none is cached, and then hides the rows listed in config. Choosing the
 * rating or country row opens a picker fragment. The picker's listener calls setRating or
 * setCountry, which update the row and call saveView. saveView reads the row text back into the
 * session's profile object and posts the whole profile through the helper.
 */
package tv.aio.android.client.views.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.aio.android.client.R;
import tv.aio.android.client.SettingsActivity;
import tv.aio.android.client.config.AioConfig;
import tv.aio.android.client.config.UserSession;
import tv.aio.android.client.helpers.RatingsHelper;
import tv.aio.android.client.helpers.ViewVisibilityConfigHelper;
import tv.aio.android.client.library.SettingsItem;
import tv.aio.android.client.model.Country;
import tv.aio.android.client.model.Rating;
import tv.aio.android.client.model.UserProfile;
import tv.aio.android.client.model.events.BaseAioEvent;
import tv.aio.android.client.model.helper.UserProfileHelper;
import tv.aio.android.client.web.AsyncTaskManager;
import tv.aio.android.client.web.WebTaskItemTags;

public class SettingsMenuProfile extends SettingsMenuPageFragment {
    
    private String LOG_TAG = "AIO_SETTINGS_PROFILE_FRAGMENT";
    /**
     * Created in onCreateView before initializeItemValues, which may call loadUserProfile or
     * saveView through it.
     */
    private UserProfileHelper mHelper;

    /**
     * Assigned in initializeItemValues; setRating, setCountry and saveView read these without null
     * checks, so they must not run before the view is created.
     */
    private SettingsItem mItemRatingLevel;
    private SettingsItem mItemAgeRange;
    private SettingsItem mItemShowAdult;
    private SettingsItem mItemCountry;
    
    public SettingsMenuProfile() {
        super();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        View v = inflater.inflate(R.layout.fragment_settings_profile, container, false);
        
        // Must exist before initializeItemValues, which can start a profile load or a save through
        // it.
        mHelper = new UserProfileHelper();

        // Item events are wired first; initializeItemValues then fills the rows and gives the
        // rating row focus before config hides any rows.
        initializeSettingsItemsEvents(v);
        initializeItemValues(v);        
        hideItemsBasedOnConfig();
        handleSettingsConfig(v);
                
        return v;
    }
    
    public void initializeItemValues(View v) {
        
        // When the base class asks for it, the selected item is saved before the fields below are
        // rebound to this new view.
        if (getSaveViewInSettingsOptions()) {
            saveView(getSelectedSettingsItem());
        }
        
        // Looked up in the newly inflated view, so these replace any rows kept from an earlier
        // view.
        mItemRatingLevel = getSettingsItemById(v, R.id.settings_item_profile_ratinglevel);
        mItemAgeRange = getSettingsItemById(v, R.id.settings_item_profile_agerange);
        mItemShowAdult = getSettingsItemById(v, R.id.settings_item_profile_adultinguide);
        mItemCountry = getSettingsItemById(v, R.id.settings_item_profile_country);
        
        UserProfile profile = UserSession.getInstance().getUserProfile();
        
        // No cached profile: the rows are filled later by the callback. Null params only logs an
        // error, and params whose first element is not a UserProfile are ignored.
        if(profile == null) {
            BaseAioEvent callback = new BaseAioEvent() {
                @Override
                public void onEvent(Object... params) {
                    if (params == null) {
                        Log.e(LOG_TAG, "Did not load User Profile");
                    } else if (params.length > 0 && params[0] instanceof UserProfile) 
                    {
                        setItemValuesFromProfile( (UserProfile)params[0]);
                    }
                }
            };
            mHelper.loadUserProfile(callback);
        } else {
            setItemValuesFromProfile( profile );
        }
        
        // Runs even while the async load is pending, so the rating row can have focus before it
        // shows a value.
        mItemRatingLevel.requestFocus(); 
    }
    
    /**
     * Skipped when the fragment has no activity, as can happen when a load callback arrives after
     * leaving. It also stores the profile back in UserSession, so a freshly loaded profile becomes
     * the one that saveView edits.
     */
    private void setItemValuesFromProfile(UserProfile profile) {
        if (this.getActivity() != null) {
            
            // With no rating level, the row shows the "unrated" string instead.
            if (profile.getRatingLevel() != null) {
                mItemRatingLevel.setItemValue(profile.getRatingLevel().getText());
            } else {
                mItemRatingLevel.setItemValue(this.getActivity().getString(R.string.settings_ratinglevel_unrated));
            }
            
            String ageRange = "";
            
            // Codes 1 to 4 map to labels. Any other code, such as 0, logs a warning and leaves the
            // row empty; getAgeRangeFromString maps these same labels back.
            switch (profile.getAgeRange()) {
                case 1:
                    ageRange = getResources().getString(R.string.settings_agerange_1217);
                    break;
                case 2:
                    ageRange = getResources().getString(R.string.settings_agerange_1824);
                    break;
                case 3:
                    ageRange = getResources().getString(R.string.settings_agerange_2554);
                    break;
                case 4:
                    ageRange = getResources().getString(R.string.settings_agerange_55plus);
                    break;
                default:
                    Log.w(LOG_TAG, "setItemValuesFromProfiles called with unhandled age range: " + profile.getAgeRange());
                    break;
            }
            
            
            
            mItemAgeRange.setItemValue(ageRange);
    
            // get id
            String packageName = AioConfig.getPackageName();
            // Builds a string resource name from the code. For example, "CA" gives "country_CA".
            // getIdentifier returns 0 when no such resource exists, and the raw code is shown
            // instead.
            int resId = getResources().getIdentifier("country_" + profile.getCountry(), "string", packageName);
            
            String country;
            
            if (resId > 0) {
                country = getResources().getString(resId);
            }
            else {
                country = profile.getCountry();
            }
            
            mItemCountry.setItemValue(country);
            
            // Shows the localized yes/no string; saveView compares the row text against the same
            // settings_yes string.
            mItemShowAdult.setItemValue(profile.getShowAdultContent() ? 
                    getResources().getString(R.string.settings_yes) : getResources().getString(R.string.settings_no));
            
            // Also update the profile in the user session.
            UserSession.getInstance().setUserProfile(profile);
        }
    }
    
    private void hideItemsBasedOnConfig(){
        ViewVisibilityConfigHelper.hideViewsBasedOnConfig(this.getActivity(), R.array.settings_profile_items_to_hide);
    }
    
    @Override
    public void saveView(View v) {
        // Needs both a SettingsItem and a cached profile, and otherwise returns without saving.
        // Edits are made in place on the session's profile object.
        UserProfile profile = UserSession.getInstance().getUserProfile();
        if (!(v instanceof SettingsItem && profile != null)) return; 
              
        BaseAioEvent callback;  
        
        switch (v.getId()) {
            // Turns the row text back into a Rating, so this depends on the row holding exact
            // rating text.
            case R.id.settings_item_profile_ratinglevel:
                // The item value is the rating's text, as setRating and the profile write it.
                profile.setRatingLevel(RatingsHelper.getRatingFromText(mItemRatingLevel.getItemValue().toString()));
                break;
            
            case R.id.settings_item_profile_adultinguide:
                // True only when the row text equals settings_yes; any other text saves false.
                boolean adultInGuide = mItemShowAdult.getItemValue().equals(getResources().getString(R.string.settings_yes));
                profile.setShowAdultContent(adultInGuide);
                break;
            case R.id.settings_item_profile_agerange:
                String value = mItemAgeRange.getItemValue().toString();
                // Text that matches no age-range label is saved as 0.
                profile.setAgeRange(getAgeRangeFromString(value));
                
                break;
            case R.id.settings_item_profile_country:
                // setCountry has put the code in the profile; the item shows the country's name.
                break;
            default:
                Log.w(LOG_TAG, "saveView called with unhandled view: " + v.getId());
                break;
        }
        
        // The save result is ignored: nothing on screen changes on success or failure.
        callback = new BaseAioEvent() {
            @Override
            public void onEvent(Object... params) {
                return;
            }
        };
        
        // The full profile is posted for every branch, including the country branch and an
        // unhandled view.
        mHelper.saveUserSettings_Profile(profile, callback);
    } 
    
    /**
     * The profile is given the country code and the item its display name, and the change is
     * saved immediately.
     */
    public void setCountry(Country country) {
        // With no cached profile, the code is not stored, and the row still changes, but saveView
        // returns early and nothing is posted.
        UserProfile profile = UserSession.getInstance().getUserProfile();
        if (profile != null) {
            profile.setCountry(country.getCode());
        }
        // Assume we will get a valid SettingsItem here
        mItemCountry.setItemValue(country.getName());
        saveView(mItemCountry);
    }
    
    /**
     * Puts the rating's text in the item, as the profile fills it, for saveView to read back.
     */
    public void setRating(Rating rating) {
        // Assume we will get a valid SettingsItem here
        mItemRatingLevel.setItemValue(rating.getText());
        // saveView reads this text back through RatingsHelper.getRatingFromText.
        saveView(mItemRatingLevel);
    }
    
    /**
     * Opens the rating or country picker as a new settings page. The picker's callback stores the
     * choice and, when the host is SettingsActivity, returns to the previous page.
     */
    @Override
    public void viewSelect(View v) {
        // Assume we get a valid view from the OnClickListener, otherwise fault.
        UserProfile profile = UserSession.getInstance().getUserProfile();
        
        // Capture our local activity reference, we will need this to call our activity
        // and tell it to navigate back.
        final Activity activity = getActivity();
        
        switch (v.getId()) {
            case R.id.settings_item_profile_ratinglevel:
                // The listener captures this fragment, so setRating writes to this fragment's rows
                // when a rating is picked.
                final SettingsRatingFragment fragmentRating = new SettingsRatingFragment();
                fragmentRating.setOnSettingItemSelectedListener(new SettingsRatingFragment.OnRatingSelectedListener() {
                    @Override
                    public void onRatingSelected(Rating rating) {
                       setRating(rating);
                       if (activity != null && activity instanceof SettingsActivity) {
                             ((SettingsActivity) activity).goToPreviousSettingsMain();
                       }
                    }
                });
                
                // Without a profile, the picker gets no arguments at all, neither a preselection
                // nor a title.
                if (profile != null) {
                    Bundle bundle = new Bundle();
                    
                    if (profile.getRatingLevel() != null) {
                        // The rating id is passed only when the profile has a rating level, so an
                        // unrated profile opens with no preselection.
                        bundle.putInt(SettingsRatingFragment.ARGS_SELECTED_RATING, profile.getRatingLevel().getRatingId());
                    }
                    
                    bundle.putString("FRAGMENT_ARGS_SETTINGS_TITLE", getActivity().getString(R.string.settings_ratinglevel));
                    
                    // If the profile is not null we'd better pass that to the fragment.
                    fragmentRating.setArguments(bundle);
                }
                
                getItemAction().populateSettingsMain(fragmentRating, true);
                
                break;
            case R.id.settings_item_profile_country:
                // Same flow as the rating picker: setCountry stores the choice, then the host
                // activity navigates back.
                final SettingsCountryFragment fragment = new SettingsCountryFragment();
                fragment.setOnSettingItemSelectedListener(new SettingsCountryFragment.OnCountrySelectedListener() {
                    
                    @Override
                    public void onCountrySelected(Country country) {
                        setCountry(country);
                        
                        if (activity != null && activity instanceof SettingsActivity) {
                            ((SettingsActivity) activity).goToPreviousSettingsMain();
                       }
                    }
                });
                                
                if (profile != null) {
                    Bundle bundle = new Bundle();
                    // The current country code, read from the profile, goes to the picker under
                    // this key.
                    bundle.putString("FRAGMENT_ARGS_COUNTRY_CODE", profile.getCountry());
                    bundle.putString("FRAGMENT_ARGS_SETTINGS_TITLE", getActivity().getString(R.string.settings_country));
                    
                    // If the profile is not null we'd better pass that to the fragment.
                    fragment.setArguments(bundle);
                }

                getItemAction().populateSettingsMain(fragment, true);
                
                break;
            default:
                Log.w(LOG_TAG, "viewSelect called with unhandled view: " + v.getId());
                break;
        }
    }
    
    /**
     * The reverse of the switch in setItemValuesFromProfile. It compares against the same
     * localized labels and returns 0 when none matches; for example, the 1824 label gives 2.
     */
    private int getAgeRangeFromString(String ageRange) {
        int value = 0;
        
        if (ageRange.equals(getResources().getString(R.string.settings_agerange_1217))) {
            value = 1;
        } else if (ageRange.equals(getResources().getString(R.string.settings_agerange_1824))) {
            value = 2;
        } else if (ageRange.equals(getResources().getString(R.string.settings_agerange_2554))) {
            value = 3; 
        } else  if (ageRange.equals(getResources().getString(R.string.settings_agerange_55plus))) {
            value = 4;
        }
        
        return value;
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the async tasks filed under the USER_PROFILE tag once the fragment leaves its
        // activity.
        AsyncTaskManager.getInstance().clearTasksByTag(WebTaskItemTags.USER_PROFILE);
    }
}
