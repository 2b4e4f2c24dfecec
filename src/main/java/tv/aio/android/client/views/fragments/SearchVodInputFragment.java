/*
 * Builds VOD search requests from the typed query plus a genre and video type set from outside,
 * and passes them to the host activity as VodSearchParams. The host must implement
 * OnSearchVodListener. The type button asks the host for a filter choice through onSearchFilter,
 * while other clicks fall through to the base class. Genre and type are read while the view is
 * created, so setCurrentGenre and setCurrentVideoType must be called before onCreateView for their
 * labels to appear.
 */
package tv.aio.android.client.views.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import tv.aio.android.client.R;
import tv.aio.android.client.config.UserSession;
import tv.aio.android.client.model.Genre;
import tv.aio.android.client.model.VodVideoType;
import tv.aio.android.client.parameters.VodSearchParams;

public class SearchVodInputFragment extends BaseSearchInputFragment {

	private static final String LOG_TAG = "SearchVodInputFragment";

	private OnSearchVodListener mSearchVodListener;
	private EditText mSearchEditText;
	/**
	 * Both may be null; they then add no label and are passed as null into the search parameters.
	 */
	private Genre mCurrentGenre;
	private VodVideoType mCurrentVideoType;

	public SearchVodInputFragment() {
		// Required empty public constructor
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof OnSearchVodListener) {
			mSearchVodListener = (OnSearchVodListener) activity;
		} else {
			Log.e(LOG_TAG, activity.toString()
					+ " must implement OnSearchVodListener");
			throw new ClassCastException(activity.toString()
					+ " must implement OnSearchVodListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_vod_search_input,
				container, false);
		mSearchEditText = (EditText) view
				.findViewById(R.id.edittxt_new_vod_search);
		mSearchEditText.requestFocus();
		setUpEditTextListeners(view);
		setGenreAndTypeViews(view);
        return view;
    }

	@Override
	public void performSearch(String query) {
        Log.i(LOG_TAG, "performSearch term: " + query);
        // Null and whitespace-only queries return without calling the listener; a query like "
        // news " passes and is sent untrimmed.
        if (query == null || query.trim().isEmpty()) {
            return;
        } else {
			VodSearchParams params = new VodSearchParams();
			params.setType(getCurrentVideoType());
            params.setGenre(getCurrentGenre());
            params.setSearchString(query);
            mSearchVodListener.onSearch(params);
        }
    }

    @Override
    protected void addToSearchHistory(String search) {
        Log.i(LOG_TAG, "addToSearchHistory term: " + search);
		UserSession us = UserSession.getInstance(getActivity());
		// Records the term through addToVodHistory, not the addToSearchHistory call that the
		// channel search fragment uses.
		us.addToVodHistory(getActivity(), search);
	}

	// Container Activity must implement this interface
	public static interface OnSearchVodListener {

		public void onSearchFilter();
		public void onSearch(VodSearchParams params);
	}

	private void setGenreAndTypeViews(View v) {
		Log.i(LOG_TAG, "setGenreAndTypeViews");
		Button typeButton = (Button) v.findViewById(R.id.btn_list_search_type);
		TextView genreView = (TextView) v.findViewById(R.id.txt_list_search_genre);
		// Each view may be absent from the layout, so each is null-checked; the genre text keeps
		// its layout visibility unless a genre is set.
		if(typeButton != null) {
			typeButton.setOnClickListener(this);
			if(getCurrentVideoType() != null) {
				typeButton.setText(getCurrentVideoType().getLabel());
			}
		}
		if(genreView != null && getCurrentGenre() != null) {
			genreView.setVisibility(View.VISIBLE);
			genreView.setText(getCurrentGenre().getLabel());
		}
	}

	@Override
	public void onClick(View v) {
		Log.i(LOG_TAG, "onClick");
		// Only the type button is handled here; all other clicks are passed to the base class.
		if(v.getId() == R.id.btn_list_search_type) {
			mSearchVodListener.onSearchFilter();
		} else {
			super.onClick(v);
		}
	}

	public String getSearchString() {
		// Returns an empty string until onCreateView has assigned the edit text.
		return (mSearchEditText == null) ? "" : mSearchEditText.getText().toString();
	}

	/**
	 * Replaces the edit text that getSearchString reads from.
	 */
	public void setSearchString(EditText searchEditText) {
		this.mSearchEditText = searchEditText;
	}

	public Genre getCurrentGenre() {
		return mCurrentGenre;
	}

	public void setCurrentGenre(Genre currentGenre) {
		this.mCurrentGenre = currentGenre;
	}

	public VodVideoType getCurrentVideoType() {
		return mCurrentVideoType;
	}

	public void setCurrentVideoType(VodVideoType currentVideoType) {
		this.mCurrentVideoType = currentVideoType;
	}

}
