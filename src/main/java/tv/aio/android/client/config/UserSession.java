package tv.aio.android.client.config;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import java.util.List;

import tv.aio.android.client.helpers.LocalizationSupportHelper;
import tv.aio.android.client.helpers.SearchHistoryHelper;
import tv.aio.android.client.helpers.SearchVodHistoryHelper;
import tv.aio.android.client.helpers.SharedPreferencesHelper;
import tv.aio.android.client.helpers.ShowHistoryHelper;
import tv.aio.android.client.model.BaseShowHistoryItem;
import tv.aio.android.client.model.ChannelFilter;
import tv.aio.android.client.model.SearchChannel;
import tv.aio.android.client.model.UserData;
import tv.aio.android.client.model.UserProfile;
import tv.aio.android.client.model.interfaces.ShowHistoryItem;
import tv.aio.android.client.web.WebSettings;

/**
 * Process-wide holder of the logged-in user and that user's settings. Most settings are stored
 * under keys suffixed with the user id, so each user on the device keeps separate values.
 */
public class UserSession {

    /**
     * Must stay volatile so the double-checked locking in getInstance never hands out a partly
     * built instance.
     */
    private static volatile UserSession mInstance = null;
    private final String SHARED_PREF_USER_PREFIX = "User";
    private UserData mUserDetails;
    private LocalizationSupportHelper mLocale;
    private SharedPreferencesHelper mSharedPreferencesHelper;
    private ShowHistoryHelper mShowHistoryHelper;
    private UserProfile mUserProfile;
    private String mLanguage;

    /**
     * The context may be null when created through getInstance(). The preferences helper then has
     * no context until setSharedPrefContext supplies one.
     */
    protected UserSession(Context context) {
        mSharedPreferencesHelper = new SharedPreferencesHelper(context);
        mLocale = new LocalizationSupportHelper();
    }

    /**
     * Gets a high performance thread safe instance
     *
     * @return an instance
     */
    public static UserSession getInstance(Context context) {
        // A null context keeps the context the helper already holds rather than clearing it.
        if (context == null) {
            return getInstance();
        } else {
            if (mInstance == null) {
                synchronized (UserSession.class) {
                    if (mInstance == null) {
                        mInstance = new UserSession(context);
                    } else {
                        // Another thread built the instance between the two checks, but this
                        // caller's context is still applied.
                        mInstance.setSharedPrefContext(context);
                    }
                }
            } else {
                mInstance.setSharedPrefContext(context);
            }

            return mInstance;
        }
    }


    /**
     * Gets a high performance thread safe instance
     *
     * @return an instance
     */
    public static UserSession getInstance() {
        if (mInstance == null) {
            synchronized (UserSession.class) {
                if (mInstance == null) {
                    mInstance = new UserSession(null);
                }
            }
        }

        return mInstance;
    }

    /**
     * clear all data in Session that related to user session (changing settings) and maintaining app
     * settings
     */
    public static void clearSession() {
        // Capture the locale helper before dropping the instance so that only it survives into the
        // new one. User details, profile, language and cached show history are discarded.
        LocalizationSupportHelper locale = UserSession.getInstance().getLocaleHelper();

        mInstance = null;

        // The replacement is built with a null context. Preference access relies on a later
        // getInstance(context) call.
        UserSession.getInstance().setLocaleHelper(locale);
    }

    /**
     * check if user logged in has logged in as guest
     */
    public static boolean isUserLoggedInAsGuest() {
        UserData user = UserSession.getInstance().getUserDetails();
        // No user details at all counts as a guest.
        boolean isGuest = user == null ? true : user.getIsGuest();
        return isGuest;
    }

    public void setSharedPrefContext(Context context) {
        mSharedPreferencesHelper.setContext(context);
    }

    /**
     * Get the user's approved profile (or null if user has not logged in)
     *
     * @return a userData object instance
     */
    public UserData getUserDetails() {
        return mUserDetails;
    }

    /**
     * Set the user's approved profile (on login)
     *
     * @param userDetail the user detail object
     */
    public void setUserDetails(UserData userDetail) {
        // userDetail must be non-null; getToken is called on it directly. An empty or null token
        // leaves the previous server token in WebSettings.
        mUserDetails = userDetail;

        // if login was successful then set the token to web settings
        if (mUserDetails.getToken() != null && mUserDetails.getToken().length() > 0) {
            WebSettings.getInstance().setServerToken(mUserDetails.getToken());
        }

        // move to new user's show history
        mShowHistoryHelper = null;
    }

    public LocalizationSupportHelper getLocaleHelper() {
        return mLocale;
    }

    public void setLocaleHelper(LocalizationSupportHelper locale) {
        mLocale = locale;
    }

    /**
     * Get the Current Channel Filter Type setting
     *
     * @return filter type enum
     */
    public ChannelFilter.ChannelFilterType getChannelFilterType() {
        // No default is given here, so an unset key yields whatever getPrefInt returns by default,
        // mapped through fromInteger.
        return ChannelFilter.ChannelFilterType.fromInteger(mSharedPreferencesHelper
                .getPrefInt(
                        getUserSpecificSharedPrefString("tv.aio.android.client.CHANNEL_FILTER_TYPE")));
    }

    /**
     * Set the Current Channel Filter Type setting
     *
     * @param currentFilterType the filter type enum
     */
    public void setChannelFilterType(ChannelFilter.ChannelFilterType currentFilterType) {
        mSharedPreferencesHelper
                .setPrefInt(
                        getUserSpecificSharedPrefString("tv.aio.android.client.CHANNEL_FILTER_TYPE"),
                        currentFilterType.getCode());
    }

    /**
     * Get the Current Channel Filter String of defined filter type
     *
     * @return filer string (a channel category or a channel ID)
     */
    public String getChannelFilterString() {
        return mSharedPreferencesHelper.getPrefString(
                getUserSpecificSharedPrefString("tv.aio.android.client.CHANNEL_FILTER_TEXT"));
    }

    /**
     * Set the Current Channel Filter String
     *
     * @param currentFilterString the filer string (a channel category or a channel ID)
     */
    public void setChannelFilterString(String currentFilterString) {
        mSharedPreferencesHelper.setPrefString(
                getUserSpecificSharedPrefString("tv.aio.android.client.CHANNEL_FILTER_TEXT"),
                currentFilterString);
    }

    /**
     * Get the Current Channel Filter Display name
     *
     * @return filer display name
     */
    public String getChannelFilterDisplayName() {
        return mSharedPreferencesHelper.getPrefString(getUserSpecificSharedPrefString(
                "tv.aio.android.client.CHANNEL_FILTER_DISPLAY_NAME"));
    }

    /**
     * Set the Current Channel Filter Display name
     *
     * @param displayName the filer display name (which can show to user)
     */
    public void setChannelFilterDisplayName(String displayName) {
        mSharedPreferencesHelper.setPrefString(
                getUserSpecificSharedPrefString("tv.aio.android.client.CHANNEL_FILTER_DISPLAY_NAME"),
                displayName);
    }

    public List<String> getShowHistory() {
        // Lazy load. The same check guards add and clear so they never act on an unloaded history.
        if (mShowHistoryHelper == null) {
            initializeShowHistory();
        }

        return mShowHistoryHelper.getShowHistoryStringList();
    }

    public void addToShowHistory(ShowHistoryItem item) {
        if (mShowHistoryHelper == null) {
            initializeShowHistory();
        }
        mShowHistoryHelper.addToShowHistory(item);

        // The whole list is rewritten on every add or clear, not just the changed entry.
        saveShowHistory();
    }

    public void clearShowHistory() {
        if (mShowHistoryHelper == null) {
            initializeShowHistory();
        }

        mShowHistoryHelper.clearShowHistory();

        saveShowHistory();
    }

    /**
     * Get the Current font size (factor)
     *
     * @return the fon size factor
     */
    public int getFontSize() {
        // Unset means factor 0. Overscan below uses the same default.
        return mSharedPreferencesHelper.getPrefInt(
                getUserSpecificSharedPrefString("tv.aio.android.client.SETTING_FONT_SIZE_FACTOR"),
                0);
    }

    /**
     * Set the Current font size (factor)
     *
     * @param fontSize the fon size factor
     */
    public void setFontSize(int fontSize) {
        mSharedPreferencesHelper
                .setPrefInt(
                        getUserSpecificSharedPrefString("tv.aio.android.client.SETTING_FONT_SIZE_FACTOR"),
                        fontSize);
    }

    /**
     * Get the Current over scan rate
     *
     * @return over scan rate
     */
    public int getOverScan() {
        return mSharedPreferencesHelper
                .getPrefInt(
                        getUserSpecificSharedPrefString("tv.aio.android.client.SETTING_OVER_SCAN"), 0);
    }

    /**
     * Set the Current over scan rate
     *
     * @param overScan the over scan rate
     */
    public void setOverScan(int overScan) {
        mSharedPreferencesHelper
                .setPrefInt(getUserSpecificSharedPrefString("tv.aio.android.client.SETTING_OVER_SCAN"),
                        overScan);
    }

    /**
     * A new helper is built on each call. Search history storage is left to the helpers, not to
     * the user-specific keys here.
     */
    public void addToSearchHistory(Activity activity, String term) {
        SearchHistoryHelper searchHistoryHelper = new SearchHistoryHelper(activity);

        searchHistoryHelper.addToSearchHistory(term);
    }

    public void addToVodHistory(Activity activity, String term) {
        SearchVodHistoryHelper searchHistoryHelper = new SearchVodHistoryHelper(activity);

        searchHistoryHelper.addToSearchHistory(term);
    }

    public String[] getSearchHistory(Activity activity) {
        SearchHistoryHelper searchHistoryHelper = new SearchHistoryHelper(activity);

        return searchHistoryHelper.getSearchHistory();
    }

    public String[] getVodSearchHistory(Activity activity) {
        SearchVodHistoryHelper searchHistoryHelper = new SearchVodHistoryHelper(activity);

        return searchHistoryHelper.getSearchHistory();
    }

    public void clearSearchHistory(Activity activity) {
        // Blanks this user's saved search before clearing the helper's history.
        mSharedPreferencesHelper
                .setPrefString(getUserSpecificSharedPrefString("tv.aio.android.client.SAVED_SEARCH"), "");

        SearchHistoryHelper searchHistoryHelper = new SearchHistoryHelper(activity);

        searchHistoryHelper.clearSearchHistory();
    }

    /**
     * Are should use on screen keyboard
     *
     * @return is if should use of screen keyboard
     */
    public boolean getUseOnScreenKeyboard() {
        // Unset defaults to using the on-screen keyboard.
        return mSharedPreferencesHelper.getPrefBoolean(
                getUserSpecificSharedPrefString("tv.aio.android.client.SETTING_USE_ONSCREEN_KEYBOARD"),
                true);
    }

    /**
     * Set are should use on screen keyboard
     *
     * @param value USE On SCREEN Key board
     */
    public void setUseOnScreenKeyboard(boolean value) {
        mSharedPreferencesHelper.setPrefBoolean(
                getUserSpecificSharedPrefString("tv.aio.android.client.SETTING_USE_ONSCREEN_KEYBOARD"),
                value);
    }

    /**
     * Get clock format preference
     *
     * @return the stored string
     */
    public String getClockFormat() {
        return mSharedPreferencesHelper
                .getPrefString(getUserSpecificSharedPrefString("tv.aio.android.client.CLOCK_FORMAT_TYPE"));
    }

    /**
     * Set the clock format preference
     *
     * @param value format string
     */
    public void setClockFormat(String value) {
        mSharedPreferencesHelper
                .setPrefString(getUserSpecificSharedPrefString("tv.aio.android.client.CLOCK_FORMAT_TYPE"),
                        value);
    }

    /**
     * Get user's locale for app localization
     *
     * @return the stored result
     */
    public String getLocale() {
        return mSharedPreferencesHelper
                .getPrefString(getUserSpecificSharedPrefString("tv.aio.android.client.SETTING_LANGUAGE"));
    }

    /**
     * Set user's locale for app localization
     *
     * @param lang Language Locale
     */
    public void setLocale(String lang) {
        mSharedPreferencesHelper
                .setPrefString(getUserSpecificSharedPrefString("tv.aio.android.client.SETTING_LANGUAGE"),
                        lang);
    }


    /**
     * Global key, not per user. It has to be, because it supplies the id that per-user keys are
     * built from when no user is logged in.
     */
    public int getLastLoggedInUser() {
        return mSharedPreferencesHelper.getPrefInt("tv.aio.android.client.LAST_LOGGED_IN_USER");
    }

    public void setLastLoggedInUser(int userId) {
        mSharedPreferencesHelper.setPrefInt("tv.aio.android.client.LAST_LOGGED_IN_USER", userId);
    }

    /**
     * Build the user specific preference key from the given preference and the user id
     *
     * @param ShraredPref the preference string
     * @return the user specific preference key, or null if the user is unknown
     */
    @SuppressLint("DefaultLocale")
    public String getUserSpecificSharedPrefString(String ShraredPref) {
        // cannot save if user is unknown
        int userId;
        // Prefer the current user and fall back to the last logged-in one. A stored value of -1
        // means no user, and null is returned as the key.
        if (mUserDetails != null && mUserDetails.getUserId() != null) {
            userId = mUserDetails.getUserId();
        } else {
            userId = getLastLoggedInUser();

            if (userId == -1) {
                return null;
            }
        }

        // Example: SETTING_OVER_SCAN for user 42 becomes
        // "tv.aio.android.client.SETTING_OVER_SCAN_User_42".
        return String.format("%s_%s_%d", ShraredPref, SHARED_PREF_USER_PREFIX, userId);
    }

    /**
     * Init show history
     */
    private void initializeShowHistory() {
        // Entries are re-added one by one in stored order. A null array means nothing is stored
        // yet, which gives an empty history.
        mShowHistoryHelper = new ShowHistoryHelper();

        String[] shows = mSharedPreferencesHelper
                .getPrefStringArray(
                        getUserSpecificSharedPrefString("tv.aio.android.client.SHOW_HISTORY"));

        if (shows != null) {
            for (String item : shows) {
                mShowHistoryHelper.addToShowHistory(new BaseShowHistoryItem(item));
            }
        }
    }

    private void saveShowHistory() {
        // The array is sized from getShowHistorySize so toArray fills it exactly.
        String[] shows = mShowHistoryHelper
                .getShowHistoryStringList()
                .toArray(new String[mShowHistoryHelper.getShowHistorySize()]);

        mSharedPreferencesHelper.setPrefStringArray(getUserSpecificSharedPrefString(
                "tv.aio.android.client.SHOW_HISTORY"), shows);
    }

    /**
     * The profile is held in memory only and is lost on clearSession.
     */
    public UserProfile getUserProfile() {
        return mUserProfile;
    }

    public void setUserProfile(UserProfile userProfile) {
        this.mUserProfile = userProfile;
    }

    public String getSavedSearch() {
        return mSharedPreferencesHelper
                .getPrefString(getUserSpecificSharedPrefString("tv.aio.android.client.SAVED_SEARCH"));
    }

    /**
     * Set the saved search to preferences
     *
     * @param type type of search
     * @param term search term
     */
    public void setSavedSearch(SearchChannel.SearchTypes type, String term) {
        // An empty term leaves the previous saved search untouched. A null term throws.
        if (term.length() > 0) {
            StringBuilder search = new StringBuilder();

            // Stored as the type's string form, "_", then the term. For example, a term "news"
            // becomes "<type>_news".
            search.append(type).append("_").append(term);

            mSharedPreferencesHelper
                    .setPrefString(getUserSpecificSharedPrefString("tv.aio.android.client.SAVED_SEARCH"),
                            search.toString());
        }
    }

    /**
     * In-memory only and separate from the persisted getLocale value.
     */
    public String getLanguage() {
        return mLanguage;
    }

    public void setLanguage(String lang) {
        mLanguage = lang;
    }

    /**
     * Unset counts as a first login.
     */
    public boolean isFirstLogin() {
        return mSharedPreferencesHelper.getPrefBoolean(
                getUserSpecificSharedPrefString("tv.aio.android.client.SETTING_FIRST_LOGIN"), true);
    }

    public void setFirstLogin(boolean firstLogin) {
        mSharedPreferencesHelper.setPrefBoolean(
                getUserSpecificSharedPrefString("tv.aio.android.client.SETTING_FIRST_LOGIN"), firstLogin);
    }

    /**
     * Global key, shared by all users on the device.
     */
    public int getLastLiveChannelWatched() {
        return mSharedPreferencesHelper
                .getPrefInt("tv.aio.android.client.LAST_LIVE_CHANNEL_WATCHED");
    }

    public void setLastLiveChannelWatched(int liveChannel) {
        mSharedPreferencesHelper.setPrefInt("tv.aio.android.client.LAST_LIVE_CHANNEL_WATCHED",
                liveChannel);
    }

}
