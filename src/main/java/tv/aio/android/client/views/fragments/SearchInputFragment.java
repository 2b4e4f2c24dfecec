/*
 * Turns a typed query into a SearchChannel and hands it to the host activity, recording it in the
 * session's search history and saved search along the way. The host must implement
 * OnSearchListener, which onAttach checks. The YouTube flag is read from the fragment arguments
 * when the view is built, and the new view is seeded with the stored history from UserSession.
 */
package tv.aio.android.client.views.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.aio.android.client.R;
import tv.aio.android.client.config.UserSession;
import tv.aio.android.client.model.SearchChannel;

public class SearchInputFragment extends BaseSearchInputFragment implements View.OnClickListener {

    public static final String ARGS_SEARCH_YOUTUBE = "FRAGMENT_SEARCH_INPUT_SEARCH_YOUTUBE";
    private static final String LOG_TAG = "SearchInputFragment";

    private OnSearchListener mSearchCallback;
    /**
     * Picks YOUTUBE over AIO as the search type. It is set only in onCreateView and stays false
     * unless the ARGS_SEARCH_YOUTUBE argument is true.
     */
    private boolean mSearchYoutube;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Rejecting a host without the interface here lets performSearch call the listener with no
        // null check.
        if (activity instanceof SearchInputFragment.OnSearchListener) {
            mSearchCallback = (SearchInputFragment.OnSearchListener) activity;
        } else {
            Log.e(LOG_TAG, activity.toString()
                    + " must implement OnSearchListener");
            throw new ClassCastException(activity.toString()
                    + " must implement OnSearchListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guide_search_input, container, false);
        Bundle arguments = getArguments();
        if(arguments != null) {
            mSearchYoutube = arguments.getBoolean(ARGS_SEARCH_YOUTUBE, false);
        }
        view.findViewById(R.id.edittxt_new_search).requestFocus();
        setUpEditTextListeners(view);
        String[] history = UserSession.getInstance(getActivity()).getSearchHistory(getActivity());
        populateSearchHistory(view, history);
        return view;
    }

    @Override
    public void performSearch(String query) {
        Log.i(LOG_TAG, "performSearch: " + query);
        // Blank input such as "   " trims to length 0 and is ignored, leaving history, saved
        // search and callback untouched; otherwise the untrimmed query is stored and sent.
        if (query.trim().length() > 0) {
            addToSearchHistory(query);
            SearchChannel searchChannel = new SearchChannel();
            searchChannel.setSearchTerm(query);
            searchChannel.setSearchType(mSearchYoutube ? SearchChannel.SearchTypes.YOUTUBE : SearchChannel.SearchTypes.AIO);
            // The session is written before the callback, so it already holds this type and term
            // when the host is told of the selection.
            saveSearch(searchChannel);
            mSearchCallback.onSearchVideoSelect(searchChannel);
        }
    }

    private void saveSearch(SearchChannel searchChannel) {
        UserSession us = UserSession.getInstance(getActivity());
        us.setSavedSearch(searchChannel.getSearchType(), searchChannel.getSearchTerm());
    }

    @Override
    protected void addToSearchHistory(String search) {
        UserSession us = UserSession.getInstance(getActivity());
        us.addToSearchHistory(getActivity(), search);
    }

    // Container Activity must implement this interface
    public static interface OnSearchListener {
        public void onSearchLiveSelect(String query);
        public void onSearchVodSelect(String query);
        public void onSearchVideoSelect(SearchChannel selectedSearch);
    }
}
