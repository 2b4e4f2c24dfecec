/*
 * Turns a server settings-configuration JSON object into display states for settings views. The
 * constructor fixes which JSON keys are read and the view id each one controls. loadConfigFromJSON
 * converts each present key's integer code through SettingsState.fromInt and records the result
 * against that view id. viewIsVisible and viewIsReadOnly answer from the latest load, treating a
 * view with no recorded state as visible and editable.
 */
package tv.aio.android.client.helpers;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

import net.minidev.json.JSONObject;

import tv.aio.android.client.R;

/**
 * Helper class for setting some of the "show/hide" flags for different settings options and their
 * sub-items.
 */
public class SettingsConfigHelper {
    /**
     * Server codes: 0 hides an item, 1 shows it, 2 shows it without allowing edits.
     */
    public enum SettingsState {
        HIDDEN(0),
        VISIBLE(1),
        READ_ONLY(2);

        private int mValue;
        /**
         * Declared before the static block, so it exists when the block fills it.
         */
        private static SparseArray<SettingsState> mIntToStateMap = new SparseArray<SettingsState>();

        SettingsState(int value) {
            this.mValue = value;
        }

        static {
            for (SettingsState state : SettingsState.values()) {
                mIntToStateMap.put(state.mValue, state);
            }
        }

        /**
         * Returns null for an unknown code such as 3; a null argument throws NullPointerException
         * when unboxed to the int key.
         */
        public static SettingsState fromInt(Integer value) {
            return mIntToStateMap.get(value);
        }
    }

    // SettingsConfig keys.
    private static final String OVERSCAN_KEY = "showOverscan";
    private static final String SHOW_ADULT_KEY = "showAdult";
    private static final String SHOW_RATING_LEVEL_KEY = "showRatingLevel";
    private static final String SHOW_AGE_RANGE_KEY = "showAgeRange";
    private static final String SHOW_COUNTRY_KEY = "showCountry";
    private static final String SHOW_DISPLAY_NAME_KEY = "showDisplayName";
    private static final String SHOW_EMAIL_KEY = "showEmail";
    private static final String SHOW_REQUIRE_PASSWORD_KEY = "showRequirePassword";
    private static final String SHOW_CHANGE_PIN_KEY = "showChangePin";
    private static final String SHOW_RESET_PASSWORD_KEY = "showResetPassword";
    private static final String SHOW_FACEBOOK_KEY = "showFacebook";
    private static final String SHOW_TWITTER_KEY = "showTwitter";

    private static final String SHOW_CLEAR_HISTORY_KEY = "showClearHistory";
    private static final String SHOW_CLEAR_SEARCH_HISTORY_KEY = "showClearSearchHistory";
    private static final String SHOW_USE_ON_SCREEN_KEYBOARD_KEY = "showUseOnScreenKeyboard";
    private static final String SHOW_LANGUAGE_KEY = "showLanguage";
    private static final String SHOW_CLOCK_FORMAT_KEY = "showClockFormat";

    /**
     * Keyed by view resource id; an id with no entry counts as visible and editable.
     */
    private SparseArray<SettingsState> mViewEditStates = new SparseArray<>();
    /**
     * Only keys put into this map are read from the JSON.
     */
    private HashMap<String, Integer> mServerIdToViewIdMappings = new HashMap<>();

    public SettingsConfigHelper() {
        // Set up mapping from flags used for hiding/showing different settings from the server
        // to their view ids.
        mServerIdToViewIdMappings.put(OVERSCAN_KEY, R.id.settings_item_main_overscan);
        mServerIdToViewIdMappings.put(SHOW_CLEAR_HISTORY_KEY, R.id.settings_item_main_clearhistory);
        mServerIdToViewIdMappings.put(SHOW_CLEAR_SEARCH_HISTORY_KEY, R.id.settings_item_main_clearsearch);
        mServerIdToViewIdMappings.put(SHOW_USE_ON_SCREEN_KEYBOARD_KEY, R.id.settings_item_main_usekeybaord);
        mServerIdToViewIdMappings.put(SHOW_LANGUAGE_KEY, R.id.settings_item_main_supportedlanguages);
        mServerIdToViewIdMappings.put(SHOW_CLOCK_FORMAT_KEY, R.id.settings_item_main_clockformat);
        mServerIdToViewIdMappings.put(SHOW_ADULT_KEY, R.id.settings_item_profile_adultinguide);
        mServerIdToViewIdMappings.put(SHOW_RATING_LEVEL_KEY, R.id.settings_item_profile_ratinglevel);
        mServerIdToViewIdMappings.put(SHOW_AGE_RANGE_KEY, R.id.settings_item_profile_agerange);
        mServerIdToViewIdMappings.put(SHOW_COUNTRY_KEY, R.id.settings_item_profile_country);
        mServerIdToViewIdMappings.put(SHOW_DISPLAY_NAME_KEY, R.id.settings_item_account_displayname);
        mServerIdToViewIdMappings.put(SHOW_EMAIL_KEY, R.id.settings_item_account_email);
        mServerIdToViewIdMappings.put(SHOW_REQUIRE_PASSWORD_KEY, R.id.settings_item_account_requirepassword);
        mServerIdToViewIdMappings.put(SHOW_CHANGE_PIN_KEY, R.id.settings_item_account_resetpin);
        mServerIdToViewIdMappings.put(SHOW_RESET_PASSWORD_KEY, R.id.settings_item_account_resetpassword);
        mServerIdToViewIdMappings.put(SHOW_FACEBOOK_KEY, R.id.settings_item_connections_facebook);
        mServerIdToViewIdMappings.put(SHOW_TWITTER_KEY, R.id.settings_item_connections_twitter);
    }

    /**
     * Method to load the different settings from the settings configuration JSON object.
     * @param json Settings configuration JSON object.
     */
    public void loadConfigFromJSON(JSONObject json) {
        // Replaced on every load, so states from an earlier config do not outlive a key the new
        // config omits.
        mViewEditStates = new SparseArray<>();
        for (Map.Entry<String, Integer> entry : mServerIdToViewIdMappings.entrySet()) {
            if (ValidationHelper.JSONPropertySetNotNull(json, entry.getKey())) {
                // Accepts a value whose text parses as an int, such as 2 or "2"; text like "1.0"
                // makes parseInt throw NumberFormatException out of this method.
                int intValue = Integer.parseInt(json.get(entry.getKey()).toString());
                SettingsState state = SettingsState.fromInt(intValue);
                // Unknown codes are skipped, leaving the view at its default. For keys that pass
                // the check, {"showEmail":0,"showAdult":"2","showTwitter":7} hides the email item,
                // makes the adult item read-only and leaves Twitter visible.
                if (state != null) {
                    mViewEditStates.put(entry.getValue(), state);
                }
            }

        }
    }

    public boolean viewIsVisible(Integer viewId) {
        SettingsState state = mViewEditStates.get(viewId);
        // Only HIDDEN hides; VISIBLE, READ_ONLY and no entry all count as visible, so a read-only
        // item is still shown.
        return state == null || state != SettingsState.HIDDEN;
    }

    public boolean viewIsReadOnly(Integer viewId) {
        // A null viewId throws NullPointerException when unboxed here, as in viewIsVisible.
        SettingsState state = mViewEditStates.get(viewId);
        // True only for an explicit READ_ONLY entry.
        return state != null && state == SettingsState.READ_ONLY;
    }
}
