/*
 * Builds the main settings page: after inflating the layout, onCreateView hooks every settings
 * item to the click, focus and key handlers inherited from SettingsMenuPageFragment, fills each
 * item's displayed value from UserSession, then hides items listed in a config array. Stored
 * values are turned into localized labels when the page is built, and saveView turns the label the
 * user picked back into a stored value. The labels must match in both directions. Picking a new
 * language relaunches the activity with a flag, and onCreateView reads that flag so focus lands
 * back on the language item.
 */
package tv.aio.android.client.views.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Locale;

import tv.aio.android.client.R;
import tv.aio.android.client.config.UserSession;
import tv.aio.android.client.helpers.LaunchActivityHelper;
import tv.aio.android.client.helpers.LocalizationSupportHelper;
import tv.aio.android.client.helpers.ViewVisibilityConfigHelper;
import tv.aio.android.client.library.ClockFormatType;
import tv.aio.android.client.library.SettingsItem;
import tv.aio.android.client.views.helpers.ActivityHelper;

public class SettingsMenuMain extends SettingsMenuPageFragment implements View.OnClickListener
{   
    private SettingsItem mItemFontSize;
    private SettingsItem mItemOverscan;
    private SettingsItem mItemUseOnScreenKeyboard;
    private SettingsItem mItemClockFormat;
    
    private SettingsItem mItemLanguage;
    
    /**
     * Tag used by saveView and viewSelect to log item ids they do not handle.
     */
    private String LOG_TAG = "AIO_SETTINGS_SETTINGS_FRAGMENT";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
            View v = inflater.inflate(R.layout.fragment_settings_main, container, false);
            
            // Listeners are attached before values are filled in, and hiding runs last, after
            // initializeItemValues has already applied the server settings config.
            initializeSettingsItemsEvents(v);
            initializeItemValues(v);
            hideItemsBasedOnConfig(v);
            
            if (getArguments()!= null)
            {
                // This key is the one saveView puts in the bundle before relaunching after a
                // language change.
                boolean showLang = getArguments().getBoolean("tv.aio.android.client.RETURN_TO_LANGUAGE_SETTINGS");
                if (showLang)
                {
                    // This runs after initializeItemValues has given focus to the overscan item,
                    // so when returning from a language change the language item ends up focused.
                    mItemLanguage.requestFocus();
                }
            }
            
            return v;
    }
    
    /**
     * Fills each item's shown value from UserSession, sets the default focus and applies the
     * server settings config to the whole page.
     */
    public void initializeItemValues(View v)
    {
        // The flag is set by saveItemValue in the base class; saving first means the values read
        // below already include the user's pending choice.
        if (getSaveViewInSettingsOptions())
        {
            saveView(getSelectedSettingsItem());
        }
        
        // getSettingsItemById returns null when the id is missing or is not a SettingsItem, which
        // is why the keyboard and clock items are null-checked below.
        mItemFontSize = getSettingsItemById(v,R.id.settings_item_main_fontsize);
        mItemOverscan = getSettingsItemById(v,R.id.settings_item_main_overscan);
        mItemUseOnScreenKeyboard = getSettingsItemById(v,R.id.settings_item_main_usekeybaord);
        mItemClockFormat = getSettingsItemById(v,R.id.settings_item_main_clockformat);
        
        mItemLanguage = getSettingsItemById(v,R.id.settings_item_main_supportedlanguages);
        
        String fontSize;
        int sizeVal = UserSession.getInstance().getFontSize();
        // Stored sizes 0 to 3 map to the normal, +1, +2 and +3 labels; any other number, such as 5
        // or -1, shows the normal label. saveView maps the labels back, so a stored 2 shows the +2
        // label and saving that label stores 2 again.
        switch (sizeVal)
        {
            case 0:
                fontSize= getResources().getString(R.string.settings_normal);
                break;
            case 1:
                fontSize= getResources().getString(R.string.settings_plus1);
                break;
            case 2:
                fontSize= getResources().getString(R.string.settings_plus2);
                break;
            case 3:
                fontSize= getResources().getString(R.string.settings_plus3);
                break;
            default:
                fontSize= getResources().getString(R.string.settings_normal);
                break;
        }
        
        mItemFontSize.setItemValue(fontSize);
        
        String overScan;
        int overScanVal = UserSession.getInstance().getOverScan();
        // Uses the same 0 to 3 label mapping as the font size, with the normal label as the
        // fallback.
        switch (overScanVal)
        {
            case 0:
                overScan= getResources().getString(R.string.settings_normal);
                break;
            case 1:
                overScan= getResources().getString(R.string.settings_plus1);
                break;
            case 2:
                overScan= getResources().getString(R.string.settings_plus2);
                break;
            case 3:
                overScan= getResources().getString(R.string.settings_plus3);
                break;
            default:
                overScan= getResources().getString(R.string.settings_normal);
                break;
        }
        
        mItemOverscan.setItemValue(overScan);
        
        
        if (null != mItemUseOnScreenKeyboard)
        {
            boolean useOnScreenKeyboard = UserSession.getInstance().getUseOnScreenKeyboard();
            int i = R.string.settings_yes;
            // Any stored false shows the "no" label; saveView stores true only when the label
            // equals the "yes" string.
            if(!useOnScreenKeyboard)
                i = R.string.settings_no;
            mItemUseOnScreenKeyboard.setItemValue(getResources().getString(i));
        }
        
        if (null != mItemClockFormat)
        {
            // The stored string is parsed back into the enum that saveView wrote with toString.
            ClockFormatType formatType = ClockFormatType.fromString(UserSession.getInstance().getClockFormat());
            
            String formatTypeValue = "";
            
            
            switch (formatType)
            {
                case HOUR_12:
                    formatTypeValue = getResources().getString(R.string.settings_clock_12);
                    break;
                case HOUR_24:
                    formatTypeValue = getResources().getString(R.string.settings_clock_24);
                    break;
                case SYSTEM_DEFAULT:
                    formatTypeValue = getResources().getString(R.string.settings_clock_default);
                    break;
                // A format type not listed here leaves the item showing an empty value.
                default:
                    break;
            }
            
            mItemClockFormat.setItemValue(formatTypeValue);
        }
        
        String langCode = UserSession.getInstance().getLocale();
        Locale locale;
        // With no stored locale the device default locale is shown; otherwise the stored value is
        // used as a language code, so a stored "fr" gives the display name of new Locale("fr").
        if (langCode == null)
        {
            locale = Locale.getDefault();
        }
        else
        {
            locale = new Locale(langCode);
        }
        mItemLanguage.setItemValue(LocalizationSupportHelper.getDisplayName(locale));
        
        // Default focus for the page; onCreateView may move it to the language item afterwards.
        mItemOverscan.requestFocus();
        
        // Runs after all values are set, so items the server config marks hidden or read-only
        // already hold their current values.
        handleSettingsConfig(v);
    }
    
    private void hideItemsBasedOnConfig(View view) {
        // Guests get a separate list of items to hide, chosen instead of the general list, not
        // added to it.
        int hideArray = R.array.settings_general_items_to_hide;
        if(UserSession.isUserLoggedInAsGuest()) {
            hideArray = R.array.settings_general_items_to_hide_from_guest;
        }
        ViewVisibilityConfigHelper.hideViewsBasedOnConfig(getActivity(), hideArray, view);
    }

    @Override
    public void saveView(View v)
    {
        if (v instanceof SettingsItem)
        {
            switch (v.getId())
            {
                case R.id.settings_item_main_fontsize:
                    // Starts at 0, so a label that matches none of the four strings stores the
                    // normal size.
                    int sizeVal = 0;
                    String fontSize = (String)mItemFontSize.getItemValue();
                    if (fontSize.equals(getResources().getString(R.string.settings_normal)))
                    {
                        sizeVal = 0;
                    }
                    else if (fontSize.equals(getResources().getString(R.string.settings_plus1)))
                    {
                        sizeVal = 1;
                    }
                    else if (fontSize.equals(getResources().getString(R.string.settings_plus2)))
                    {
                        sizeVal = 2;
                    }
                    else if (fontSize.equals(getResources().getString(R.string.settings_plus3)))
                    {
                        sizeVal = 3;
                    }
                    UserSession.getInstance().setFontSize(sizeVal);
                    break;
                case R.id.settings_item_main_overscan:
                    int overScanVal = 0;
                    String overScan = (String)mItemOverscan.getItemValue();
                    
                    if (overScan.equals(getResources().getString(R.string.settings_normal)))
                    {
                        overScanVal = 0;
                    }
                    else if (overScan.equals(getResources().getString(R.string.settings_plus1)))
                    {
                        overScanVal = 1;
                    }
                    else if (overScan.equals(getResources().getString(R.string.settings_plus2)))
                    {
                        overScanVal = 2;
                    }
                    else if (overScan.equals(getResources().getString(R.string.settings_plus3)))
                    {
                        overScanVal = 3;
                    }
                    UserSession.getInstance().setOverScan(overScanVal);
                    
                    // After the new overscan is stored, the current activity's margins are
                    // adjusted straight away so the change is visible without a reload.
                    ActivityHelper helper = new ActivityHelper();
                    
                    helper.adjustMarginsFromUserSettings(getActivity());
                    
                    break;
                case R.id.settings_item_main_clockformat:
                    String formatTypeString = (String)mItemClockFormat.getItemValue();
                    
                    // Starts at SYSTEM_DEFAULT, so an unrecognized label stores the system default
                    // format.
                    ClockFormatType formatType = ClockFormatType.SYSTEM_DEFAULT;
                    
                    if (formatTypeString.equals(getResources().getString(R.string.settings_clock_12)))
                    {
                        formatType = ClockFormatType.HOUR_12;                        
                    }
                    else if (formatTypeString.equals(getResources().getString(R.string.settings_clock_24)))
                    {
                        formatType = ClockFormatType.HOUR_24;                          
                    }
                    else if (formatTypeString.equals(getResources().getString(R.string.settings_clock_default)))
                    {
                        formatType = ClockFormatType.SYSTEM_DEFAULT;
                    }

                    UserSession.getInstance().setClockFormat(formatType.toString());

                    break;
                case R.id.settings_item_main_supportedlanguages:
                    String displayName = (String)mItemLanguage.getItemValue();
                    // The display name is mapped back to a language value, the reverse of the
                    // getDisplayName call used in initializeItemValues.
                    String language = LocalizationSupportHelper.getLanguageByDisplayName(displayName);
                    UserSession.getInstance(getActivity()).getLocaleHelper().setLocaleWithPref(getActivity(), language);
                    
                    Bundle bundle = new Bundle();
                    // The relaunched activity gets this flag so that onCreateView can move focus
                    // back to the language item.
                    bundle.putBoolean("tv.aio.android.client.RETURN_TO_LANGUAGE_SETTINGS", true);
                    LaunchActivityHelper launchActivityHelper = new LaunchActivityHelper(getActivity());
                    launchActivityHelper.relaunchActivity(getActivity(),bundle);
                    
                    break;
                case R.id.settings_item_main_usekeybaord:
                    boolean value = false;
                    
                    // The constant string is the receiver of equals, so a null item value gives
                    // false rather than throwing.
                    if (getResources().getString(R.string.settings_yes).equals(mItemUseOnScreenKeyboard.getItemValue()))
                        value = true;
                    UserSession.getInstance().setUseOnScreenKeyboard(value);
                    break;
                default:
                    Log.w(LOG_TAG, "saveView called with unhandled view: "+ v.getId());
            }
        }
    }
    
    @Override
    public void viewSelect(View v)
    {
        if (v instanceof SettingsItem)
        {
            switch (v.getId())
            {
                case R.id.settings_item_main_clearhistory:
                    // Show history is cleared the moment the item is selected; no value is saved.
                    UserSession.getInstance().clearShowHistory();
                    break;
                case R.id.settings_item_main_clearsearch:
                    UserSession.getInstance().clearSearchHistory(getActivity());
                    break;
                default:
                    Log.w(LOG_TAG, "viewSelect called with unhandled view: "+ v.getId());
            }
        }
    }
}
