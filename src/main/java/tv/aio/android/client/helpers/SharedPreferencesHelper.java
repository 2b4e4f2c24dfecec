package tv.aio.android.client.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import tv.aio.android.client.R;

/**
 * Wraps the one preference file named by R.string.preference_file_key. Without a context every
 * read returns its default and every write does nothing.
 */
public class SharedPreferencesHelper {
    public static final String SHARED_PREF_SETTING_FIRST_LOGIN = "tv.aio.android.client.SETTING_FIRST_LOGIN";

    public static final String PREF_SETTING_FONT_SIZE = "tv.aio.android.client.SETTING_FONT_SIZE_FACTOR";
    public static final String PREF_SETTING_OVERSCAN = "tv.aio.android.client.SETTING_OVER_SCAN";
    public static final String PREF_SETTING_LANGUAGE = "tv.aio.android.client.SETTING_LANGUAGE";
    public static final String PREF_SETTING_ON_SCREEN_KEYBOARD = "tv.aio.android.client.SETTING_USE_ONSCREEN_KEYBOARD";
    public static final String SHARED_PREF_LAST_LOGGED_IN_USER = "tv.aio.android.client.LAST_LOGGED_IN_USER";
    public static final String SHARED_PREF_LAST_LIVE_CHANNEL_WATCHED = "tv.aio.android.client.LAST_LIVE_CHANNEL_WATCHED";

    public static final String PREF_BASE_URL = "tv.aio.android.client.BASE_URL";

    public static final String PREF_CHANNEL_FILTER_TEXT = "tv.aio.android.client.CHANNEL_FILTER_TEXT";
    public static final String PREF_CHANNEL_FILTER_TYPE = "tv.aio.android.client.CHANNEL_FILTER_TYPE";
    public static final String PREF_CHANNEL_FILTER_DISPLAY_NAME = "tv.aio.android.client.CHANNEL_FILTER_DISPLAY_NAME";
    public static final String PREF_CLOCK_FORMAT_TYPE = "tv.aio.android.client.CLOCK_FORMAT_TYPE";
    public static final String PREF_USER_LOGIN_TOKEN = "tv.aio.android.client.LOGIN_TOKEN";
    public static final String PREF_USER_SHOW_HISTORY = "tv.aio.android.client.SHOW_HISTORY";
    public static final String PREF_USER_SAVED_SEARCH = "tv.aio.android.client.SAVED_SEARCH";
    public static final String PREF_ASSOCIATED_ACCOUNT = "tv.aio.android.client.ASSOCIATED_ACCOUNT";
    public static final String PREF_LIVE_TV_IS_WIZARD_COMPLETE = "tv.aio.android.wizard.PREF_LIVE_TV_IS_WIZARD_COMPLETE";


    //Channel Launch Params
    public static final String PREF_CHANNEL_FILTER_TYPE_CODE_LAUNCH_PARAM = "tv.aio.android.client.PREF_CHANNEL_FILTER_TYPE_CODE_LAUNCH_PARAM";
    public static final String PREF_CHANNEL_FILTER_TEXT_LAUNCH_PARAM = "tv.aio.android.client.CHANNEL_FILTER_TEXT_LAUNCH_PARAM";

    /**
     * Arrays are kept as a count plus one entry per item. Example: key "k" with two items stores
     * "k_array_size"=2, "k_array_item0" and "k_array_item1".
     */
    private static final String PREF_ARRAY_SIZE = "_array_size";
    private static final String PREF_ARRAY_ITEM = "_array_item";

    /**
     * A stored -1 cannot be told apart from a missing key when this default is used.
     */
    public static final int DEFAULT_INT = -1;
    private static final boolean DEFAULT_BOOLEAN = false;
    /**
     * getPrefString(key) therefore returns null both for a missing key and when no context is set.
     */
    private static final String DEFAULT_STRING = null;

    private Context mContext;

    /**
     * Until setContext is called with a non-null context, reads return defaults and writes are
     * dropped.
     */
    public SharedPreferencesHelper() {
        this(null);
    }

    public SharedPreferencesHelper(Context context) {
        setContext(context);
    }

    /**
     * The caller must pass a non-null context. This opens the same file as the instance methods.
     */
    public static SharedPreferences getSharedPrefInstance(Context c){
        return c.getSharedPreferences(c.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getEditorInstance(Context c){
        SharedPreferences s = getSharedPrefInstance(c);
        return s.edit();
    }


    /**
     * Sets the context of the preferences to access
     *
     * @param context Context you want to get the preferences for
     */
    public void setContext(Context context){
        if(context != null){
            // Keeping the application context means the helper does not hold on to an Activity.
            // The preference file is the same either way.
            mContext = context.getApplicationContext();
        }else{
            mContext = null;
        }
    }

    /**
     * Get a value:String from preferences
     *
     * @param key Key of preference
     * @return String value of key
     */
    public String getPrefString(String key){
        return getPrefString(key, DEFAULT_STRING);
    }

    /**
     * Get a value:String from preferences
     *
     * @param key Key of preference
     * @param def String Default value to return if value is not found
     * @return String value of key
     */
    public String getPrefString(String key, String def){
        SharedPreferences sharedPreferences = getPrefs();
        return (sharedPreferences != null) ? sharedPreferences.getString(key, def) : def;
    }

    /**
     * Sets a preference:String key and value
     *
     * @param key   String key
     * @param value String value
     */
    public void setPrefString(String key, String value){
        SharedPreferences.Editor e = getEditor();
        if(e != null){
            e.putString(key, value);
            // commit() writes synchronously on the calling thread. Its success result is ignored.
            e.commit();
        }
    }


    /**
     * Get a value:Integer from preferences
     *
     * @param key Key of preference
     * @return Integer value of key
     */
    public int getPrefInt(String key){
        return getPrefInt(key, DEFAULT_INT);
    }

    /**
     * Get a value:Integer from preferences
     *
     * @param key Key of preference
     * @param def Integer Default value to return if value is not found
     * @return Integer value of key
     */
    public int getPrefInt(String key, int def){
        SharedPreferences sharedPreferences = getPrefs();
        return (sharedPreferences != null) ? sharedPreferences.getInt(key, def) : def;
    }

    /**
     * Sets a preference:Integer key and value
     *
     * @param key   String key
     * @param value Integer value
     */
    public void setPrefInt(String key, int value){
        SharedPreferences.Editor e = getEditor();
        if(e != null){
            e.putInt(key, value);
            e.commit();
        }
    }


    /**
     * Get a value:Boolean from preferences
     *
     * @param key Key of preference
     * @return Boolean value of key
     */
    public boolean getPrefBoolean(String key){
        return getPrefBoolean(key, DEFAULT_BOOLEAN);
    }

    /**
     * Get a value:Boolean from preferences
     *
     * @param key Key of preference
     * @param def Boolean Default value to return if value is not found
     * @return Boolean value of key
     */
    public boolean getPrefBoolean(String key, boolean def){
        SharedPreferences sharedPreferences = getPrefs();
        return (sharedPreferences != null) ? sharedPreferences.getBoolean(key, def) : def;
    }

    /**
     * Sets a preference:Boolean key and value
     *
     * @param key   String key
     * @param value Boolean value
     */
    public void setPrefBoolean(String key, boolean value){
        SharedPreferences.Editor e = getEditor();
        if(e != null){
            e.putBoolean(key, value);
            e.commit();
        }
    }

    /**
     * Get a value:Array<String> from preferences
     *
     * @param key Key of preference
     * @return String[] value of key
     */
    public String[] getPrefStringArray(String key){
        SharedPreferences sharedPreferences = getPrefs();
        String[] stringArr = null;
        if(sharedPreferences != null){
            // A missing count reads as 0, so an array never written comes back empty, not null.
            // Null is returned only when no context is set.
            int arraySize = sharedPreferences.getInt(key + PREF_ARRAY_SIZE, 0);
            stringArr = new String[arraySize];
            for(int i = 0; i < arraySize; i++){
                String s = sharedPreferences.getString(key + PREF_ARRAY_ITEM + i, null);
                // A missing item leaves a null slot at that index.
                if(s != null){
                    stringArr[i] = s;
                }
            }
        }

        return stringArr;
    }

    /**
     * Sets a preferences:String Array key and value overwriting any existing value. Items left over from a longer existing array are removed.
     *
     * @param key       String Array key
     * @param stringArr String Array value
     */
    public void setPrefStringArray(String key, String[] stringArr){
        // stringArr must be non-null when a context is set, since its length is read.
        SharedPreferences.Editor e = getEditor();
        SharedPreferences sharedPreferences = getPrefs();
        if(e != null && sharedPreferences != null){
            int oldSize = sharedPreferences.getInt(key + PREF_ARRAY_SIZE, 0);
            // This clears leftover items from a longer array. Example: old size 5 and new size 3
            // removes item3 and item4.
            if(oldSize > stringArr.length){
                for(int i = stringArr.length; i < oldSize; i++){
                    e.remove(key + PREF_ARRAY_ITEM + i);
                }
            }

            e.putInt(key + PREF_ARRAY_SIZE, stringArr.length);

            for(int i = 0; i < stringArr.length; i++){
                // A null element is stored as a removal, so it reads back as a null slot.
                e.putString(key + PREF_ARRAY_ITEM + i, stringArr[i]);
            }
            // The removals, the new count and the items are all applied in this single commit.
            e.commit();
        }
    }

    /**
     * Gets and returns the SharedPreferences instance
     */
    private SharedPreferences getPrefs(){
        // The file is looked up again on every call, so a context change takes effect immediately.
        return (mContext != null) ? mContext.getSharedPreferences(mContext.getString(R.string.preference_file_key), Context.MODE_PRIVATE) : null;
    }

    /**
     * Gets and returns the Editor to modify preferences
     */
    private SharedPreferences.Editor getEditor(){
        SharedPreferences sharedPreferences = getPrefs();
        return (sharedPreferences != null) ? sharedPreferences.edit() : null;
    }
}
