/*
 * Menu screen offering two search types. Focusing or clicking either button sets mSearchYoutube. A
 * click then builds a SearchInputFragment carrying that flag under
 * "FRAGMENT_SEARCH_INPUT_SEARCH_YOUTUBE" and hands it to the host through
 * MenuScreenListener.loadMenuFragment. The host must implement MenuScreenListener, which onAttach
 * checks.
 */
package tv.aio.android.client.views.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import tv.aio.android.client.R;

public class SearchFragment extends FormFragment implements View.OnClickListener,
        View.OnFocusChangeListener {

    private static final String LOG_TAG = "SearchFragment";

    private MenuScreenListener mMenuScreenListener;

    /**
     * Holds the choice from the last focused or clicked search button; it starts false, which
     * matches the AIO button taking focus first.
     */
    private boolean mSearchYoutube;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host without MenuScreenListener fails here with a logged and rethrown
            // ClassCastException.
            mMenuScreenListener = (MenuScreenListener)activity;
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, activity.toString() + " must implement MenuScreenListener");
            throw new ClassCastException(activity.toString() + " must implement MenuScreenListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_guide_search, container, false);

        setupButtons(view);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search_aio:
            case R.id.btn_search_youtube:
                // Both buttons share one path; searchTypeClick tells them apart by id.
                searchTypeClick(v.getId());
                break;
            default:
                Log.w(LOG_TAG, "onClick called with unhandled view: " + v.getId());
                break;
        }
    }

    private void setupButtons(View view) {
        Button searchAio = (Button)view.findViewById(R.id.btn_search_aio);
        searchAio.setOnClickListener(this);
        searchAio.setOnFocusChangeListener(this);
        // The AIO button holds the initial focus.
        searchAio.requestFocus();

        Button searchYoutube = (Button)view.findViewById(R.id.btn_search_youtube);
        searchYoutube.setOnClickListener(this);
        searchYoutube.setOnFocusChangeListener(this);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus is ignored, so the flag keeps the value of the last button that gained
        // focus.
        if (hasFocus) {
            if (v.getId() == R.id.btn_search_aio || v.getId() == R.id.btn_search_youtube) {
                if (v.getId() == R.id.btn_search_aio) {
                    mSearchYoutube = false;
                } else {
                    mSearchYoutube = true;
                }
            }
        }
    }

    /**
     * Load the menu fragment according to the search type button clicked, and pass on if the
     * search is for youtube.
     *
     * @param buttonId
     */
    private void searchTypeClick(int buttonId) {
        // The clicked id sets the flag again, so the clicked button decides even when no focus
        // change came first.
        if (buttonId == R.id.btn_search_youtube) {
            mSearchYoutube = true;
        } else if (buttonId == R.id.btn_search_aio) {
            mSearchYoutube = false;
        }

        Bundle arguments = new Bundle();
        // SearchInputFragment receives the flag under this key.
        arguments.putBoolean("FRAGMENT_SEARCH_INPUT_SEARCH_YOUTUBE", mSearchYoutube);

        // A new fragment is built for every click and handed to the host.
        SearchInputFragment fragment = new SearchInputFragment();
        fragment.setArguments(arguments);

        mMenuScreenListener.loadMenuFragment(fragment);
    }
}
