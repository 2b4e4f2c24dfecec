package tv.aio.android.client.views.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import tv.aio.android.client.R;
import tv.aio.android.client.config.UserSession;
import tv.aio.android.client.handlers.GenreFilterHandler;
import tv.aio.android.client.handlers.HandlerRegister;
import tv.aio.android.client.model.Genre;
import tv.aio.android.client.model.UserProfile;
import tv.aio.android.client.model.VodVideoType;
import tv.aio.android.client.model.events.BaseAioEvent;
import tv.aio.android.client.model.helper.VodVideoHelper;
import tv.aio.android.client.parameters.VodSearchParams;
import tv.aio.android.client.views.adapter.Item;
import tv.aio.android.client.views.adapter.ObjectItem;
import tv.aio.android.client.views.adapter.SectionItem;
import tv.aio.android.client.views.adapter.SectionedListAdapter;
import tv.aio.android.client.views.adapter.TitleItem;

/**
 * Presents the available VOD type and category filtering options in a sectioned layout restricted
 * to the VOD module context. This fragment relies upon an implmentation of the
 * OnFilterSelected listener to be implemented in the parent Activity.
 * </p>
 * The Activity should configure the search using the chosen resources.
 * </p>
 *
 */
public class VodMenuFilterFragment extends Fragment implements
        AdapterView.OnItemClickListener {

    private static final String LOG_TAG = VodMenuFilterFragment.class.getSimpleName();
	private ListView mListView;
    private FilterState mCurrentState;
    private VodVideoType mCurrentVideoType;
    private View mProgressBar;
    private Genre mCurrentGenre;
    private OnFilterSelected mListener;

    /**
	 * Callback called when filter items have been selected.
	 *
	 */
	public interface OnFilterSelected {
		void onFilterSelected(VodSearchParams vodSearchParameters);
	}

	/**
	 * Two-step flow: the type list is shown first, then the genres of the chosen type.
	 */
	private enum FilterState {
		FILTER_TYPE,
		FILTER_GENRE
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.list_vod_filter, container, false);
		mListView = (ListView) view.findViewById(R.id.layout_list_vod_filter);
		mListView.setOnItemClickListener(this);
		
		// Set the initial state
		setCurrentState(FilterState.FILTER_TYPE);

		// Create and add the loader so that it is immediately available to the list
		mProgressBar = inflater.inflate(R.layout.layout_guide_loader,container,false);
		// The loader goes into the container, so the container must be non-null. It serves as the
		// list's empty view until an adapter is set.
		container.addView(mProgressBar);
		
		populateListView();
		
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The listener is optional here. Without it, item clicks do nothing.
		if (activity instanceof OnFilterSelected) {
			mListener = (OnFilterSelected) activity;
		}
	}

    /**
	 * Called by the AdapterView::OnItemClickListener.
	 * </p>
	 * Dispatches the method definition callback defined by the OnFilterSelected
	 * interface.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.i(LOG_TAG, "onItemClick");
		if (mListener != null) {
			// A type row moves on to the genre step. A genre row starts the search.
			ObjectItem item = (ObjectItem) mListView.getItemAtPosition(position);
			Object object = item.getObject();
            if(object instanceof VodVideoType) {
                VodVideoType vodVideoType = (VodVideoType) object;

                // Update the internal selected desired video type with the clicked entry
                setCurrentVideoType(vodVideoType);

                // Update the internal State
                setCurrentState(FilterState.FILTER_GENRE);

                // Show the next filter page
                populateListView();
                // Return so a type click never also triggers a search.
                return;
            }

            if(object instanceof Genre) {
                Genre genre = (Genre) object;

                // Update the internal selected desired category with the clicked entry
                setCurrentGenre(genre);

                // Populate the search parameters and dispatch them to be submitted
                searchVod();
                return;
            }
		}
	}

	/**
	 * Internal method for dispatching a dynamic search request with a set of conditional search
	 * parameters.
	 */
	private void searchVod() {
		// The "all" entries are a fresh type or genre with only a label set, and are passed on as
		// they are. searchVod dereferences mListener.
		VodSearchParams vodSearchParameters = new VodSearchParams();
		vodSearchParameters.setGenre(getCurrentGenre());
        vodSearchParameters.setType(getCurrentVideoType());
		mListener.onFilterSelected(vodSearchParameters);
	}

    // region Accessors
    public FilterState getCurrentState() {
        return mCurrentState;
    }

    public void setCurrentState(FilterState currentState) {
        mCurrentState = currentState;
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

    public void setCurrentVideoType(VodVideoType videoType) {
        this.mCurrentVideoType = videoType;
    }
    // endregion

    /**
     * Decides which options should currently populate the list based on the FilterState.
     */
    private void populateListView() {

        Activity activity = getActivity();
        if (activity != null) {
            // The loader is set as empty view only while attached to an activity.
            mListView.setEmptyView(mProgressBar);
        }

        switch (getCurrentState()){

            case FILTER_GENRE:
                populateGenres();
                break;

            // Covers FILTER_TYPE and also a state that was never set.
            default:
                populateTypes();
        }
    }

    /**
     * Populate list with Vod types
     */
    private void populateTypes() {
        BaseAioEvent callback = new BaseAioEvent() {
            @Override
            public void onEvent(Object... params) {
                // The reply can arrive after the user has left the menu.
                if (getActivity() == null) {
                    return;
                }

                //Initialize the Item Array with a title and then add the types
                ArrayList<Item> items = new ArrayList<>();

                //Set the title of this fragment
                items.add(new TitleItem(getString(R.string.vod_browse)));
                // Rows in order: title and section, an optional title and section for the current
                // type, "all", the optional adult type, then the server types.
                items.add(new SectionItem());

                if(getCurrentVideoType() != null) {
                    //Set your section if a video type has been selected
                    items.add(new TitleItem(getCurrentVideoType().getLabel()));
                    items.add(new SectionItem());
                }

                // Add an item referring to a search with no filters
                VodVideoType allVodVideoType = new VodVideoType();
                allVodVideoType.setLabel(getString(R.string.vod_filter_all));
                items.add(new ObjectItem(allVodVideoType.getLabel(), allVodVideoType));

                // If the user is allowed to view adult videos, then add an "Adult" category
                UserProfile userProfile = UserSession.getInstance().getUserProfile();
                // The adult entry appears only for a profile that allows adult content. It is
                // marked adult so choosing it skips the genre step.
                if(userProfile != null && userProfile.showAdult()) {
                    VodVideoType adultVideoType = new VodVideoType();
                    adultVideoType.setLabel(getString(R.string.vod_filter_type_adult));
                    adultVideoType.setIsAdult(true);
                    items.add(new ObjectItem(adultVideoType.getLabel(), adultVideoType));
                }

                // Server types are added after the built-in rows. A result that is not a
                // VodVideoType array leaves only the built-in rows.
                if (params != null && params.length > 0 && (params instanceof VodVideoType[])) {
                    VodVideoType[] videoTypes = (VodVideoType[]) params;
                    for (VodVideoType videoType : videoTypes) {
                        items.add(new ObjectItem(videoType.getLabel(), videoType));
                    }
                }

                setList(items);
            }
        };

        VodVideoHelper.getVodVideoTypes((callback));
    }
    
    /**
     * Populate list with the genres of the current VOD type
     */
    private void populateGenres() {

        // Adult videos are not filtered by genre, search directly
        if(getCurrentVideoType().isAdult()) {
            // getCurrentVideoType() is dereferenced here, so a type must be chosen before entering
            // FILTER_GENRE.
            searchVod();
            return;
        }

        BaseAioEvent callback = new BaseAioEvent() {
            @Override
            public void onEvent(Object... params) {
                // The reply can arrive after the user has left the menu.
                if (getActivity() == null) {
                    return;
                }

                ArrayList<Item> items = new ArrayList<>();

                //Set your section if a video type has been selected
                if(getCurrentVideoType() != null) {
                    items.add(new TitleItem(getCurrentVideoType().getLabel()));
                    items.add(new SectionItem());
                }

                // Add an item referring to a search with no filters
                Genre allGenre = new Genre();
                allGenre.setLabel(getString(R.string.vod_filter_all));
                items.add(new ObjectItem(allGenre.getLabel(), allGenre));

                if (params != null && params.length > 0 && (params instanceof Genre[])) {

                    Genre[] genres = (Genre[]) params;
                    for (Genre genre : genres) {
                        // Only genres whose label GenreFilterHandler accepts are listed.
                        if (HandlerRegister.getInstance().getHandler(GenreFilterHandler.class)
                                .displayGenre(genre.getLabel())) {
                            items.add(new ObjectItem(genre.getLabel(), genre));
                        }
                    }
                }

                setList(items);
            }
        };

        // Type id 0 is sent when no type is set.
        VodVideoHelper.getVodVideoGenres(callback, getCurrentVideoType() != null ? getCurrentVideoType().getId() : 0);
    }
    
    /**
     * Creates and sets a sectioned list adapter
     *<p/>
     * @param listData the items to show in the list
     */
    private void setList(ArrayList<Item> listData) {

        SectionedListAdapter adapter = new SectionedListAdapter(this.getActivity(),listData);
        mListView.setAdapter(adapter);

        // Set defaults for the list
        mListView.requestFocus();
        // Index 2 skips the leading title and section rows. In the genre list [type title,
        // section, all, ...] it selects "all". In the type list with a chosen type it lands on
        // that type's title row.
        mListView.setSelection(2);
    }
}
