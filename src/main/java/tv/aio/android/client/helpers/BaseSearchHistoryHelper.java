/*
 * Keeps a short, most-recent-first search history per user in shared preferences. Subclasses name
 * the base key through getPrefKey, which UserSession turns into a user-specific key; the array is
 * loaded once in the constructor and written back after each change.
 */
package tv.aio.android.client.helpers;

import android.app.Activity;

import java.util.Arrays;
import java.util.LinkedList;

import tv.aio.android.client.config.UserSession;

public abstract class BaseSearchHistoryHelper {
    protected static final int MAX_ITEMS = 6;
    protected SharedPreferencesHelper mPrefHelper;
    protected String[] mSearchHistory;
    protected String mSearchHistoryUserPrefKey;
    protected Activity mActivity;

    public BaseSearchHistoryHelper(Activity context) {
        mActivity = context;
        mPrefHelper = new SharedPreferencesHelper(mActivity);

        // getPrefKey runs during this constructor, before subclass field initializers, so it must
        // not rely on subclass instance fields.
        mSearchHistoryUserPrefKey = UserSession.getInstance(context).getUserSpecificSharedPrefString(
                getPrefKey());

        // Reads the stored array, or starts with six null slots when nothing is stored.
        mSearchHistory = mPrefHelper.getPrefStringArray(mSearchHistoryUserPrefKey) != null ?
                mPrefHelper.getPrefStringArray(mSearchHistoryUserPrefKey)
                : new String[MAX_ITEMS];
    }

    protected abstract String getPrefKey();

    public String[] getSearchHistory() {
        return mSearchHistory.clone();
    }


    /**
     * Example: with [b,c,d,e,f,g] adding d removes it and pushes it to give [d,b,c,e,f,g]; adding
     * h instead drops g and gives [h,b,c,d,e,f]. From the six-null start, adding a gives a
     * followed by five nulls.
     */
    public void addToSearchHistory(String item) {
        LinkedList<String> searchHistory = new LinkedList<>(Arrays.asList(mSearchHistory));

        // If we already have this, remove it as we will add it to the head of the list
        if (searchHistory.contains(item)) {
            searchHistory.remove(item);
        }

        // Drops the last entries until fewer than MAX_ITEMS remain before the push.
        while (searchHistory.size() >= MAX_ITEMS) {
            searchHistory.remove(searchHistory.size() - 1);
        }

        searchHistory.push(item);

        mSearchHistory = searchHistory.toArray(new String[searchHistory.size()]);
        mPrefHelper.setPrefStringArray(mSearchHistoryUserPrefKey,
                mSearchHistory);
    }

    public void clearSearchHistory() {
        mSearchHistory = new String[0];
        mPrefHelper.setPrefStringArray(mSearchHistoryUserPrefKey,
                mSearchHistory);
    }
}
