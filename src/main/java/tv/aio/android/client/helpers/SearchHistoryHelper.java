package tv.aio.android.client.helpers;

import android.app.Activity;

import tv.aio.android.client.R;

/**
 * Wrapper around BaseSearchHistoryHelper to provide the preference key for the activity
 * history helper (as opposed to other search activities which use a different preference key).
 */
public class SearchHistoryHelper extends BaseSearchHistoryHelper {

    public SearchHistoryHelper(Activity activity) {
        super(activity);
    }

    @Override
    protected String getPrefKey() {
        // A null activity gives a null key. The string resource keeps this history apart from the
        // VOD search history.
        return mActivity != null ?
                mActivity.getString(R.string.key_search_history_pref) : null;
    }
}
