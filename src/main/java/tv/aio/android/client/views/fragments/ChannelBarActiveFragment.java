package tv.aio.android.client.views.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import tv.aio.android.client.BaseEpgActivity;
import tv.aio.android.client.R;
import tv.aio.android.client.config.AioConfig;
import tv.aio.android.client.config.UserSession;
import tv.aio.android.client.library.PagingHorizontalScrollView;
import tv.aio.android.client.library.RemoteImageView;
import tv.aio.android.client.model.Channel;
import tv.aio.android.client.model.ChannelFilter;
import tv.aio.android.client.model.SearchChannel;
import tv.aio.android.client.model.events.BaseAioEvent;
import tv.aio.android.client.model.helper.ChannelHelper;
import tv.aio.android.client.parameters.ChannelBarParameters;
import tv.aio.android.client.views.helpers.ImageLoaderHelper;

/**
 * This fragment provides a view of a horizontally scrolling menu ("Channel bar") where the user can
 * select one of many channel thumbnails. The horizontal scroll view is paged. Horizontally swiping
 * through the channels will load more pages which contain additional channels.
 */
public class ChannelBarActiveFragment extends Fragment {

    private static final String LOG_TAG = "ChannelBarActiveFragment";

    /** Fragment argument key for selecting the first item. */
    private static final String ARG_SELECT_FIRST = "FRAGMENT_ARGUMENT_SELECT_FIRST";

    private static final int DEFAULT_NUM_VIDEOS_PER_PAGE = 15;

    /** Defaulted search channel index. */
    private static final int DEFAULT_SEARCH_CHANNEL_INDEX = 1;

    private PagingHorizontalScrollView mScrollView;

    private OnChannelBarChangeListener mChannelBarChangeListener; // Listener for when a channel object changes.
    private OnChannelBarStateChangeListener mChannelBarStateChangeListener; // Listener for when the channel
    //bar's state changes.

    // The channel bar parameters object maintains the current state of the channel bar
    // We pass the channel bar state information to any activity that utilizes this fragment
    // as a way of maintaining state across activities.
    private ChannelBarParameters mChannelBarParameters = new ChannelBarParameters();

    private ChannelHelper mChannelHelper;

    private View mChannelBar;

    /**
     * Runs when the fragment is constructed, so the server config must already be loaded. A null
     * config value falls back to the default, giving 15 channels per page and a search channel
     * index of 1.
     */
    public ChannelBarActiveFragment() {
        // Get the page size and search channel index from the server config, with defaults
        // for each if they aren't specified there.
        int pageSize;
        if (AioConfig.getServerConfig().getNumberChannelsPerPage() != null) {
            pageSize = AioConfig.getServerConfig().getNumberChannelsPerPage();
        } else {
            pageSize = DEFAULT_NUM_VIDEOS_PER_PAGE;
        }

        int searchChanelIndex;
        if (AioConfig.getServerConfig().getSearchChannelIndex() != null) {
            searchChanelIndex = AioConfig.getServerConfig().getSearchChannelIndex();
        } else {
            searchChanelIndex = DEFAULT_SEARCH_CHANNEL_INDEX;
        }

        mChannelBarParameters.setPageSize(pageSize);
        mChannelBarParameters.setSearchChannelIndex(searchChanelIndex);
        mChannelHelper = new ChannelHelper();
    }

    /**
     * Initialize the fragment's views and scroll view and channel bar themselves.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View v;

        // The inflated view is kept for the fragment's lifetime. Later onCreateView calls return
        // it unchanged, so loaded pages and the selection survive without a reload.
        if (mChannelBar == null) {
            mChannelHelper = new ChannelHelper();
            // Get the inflated fragment.
            mChannelBar =
                    inflater.inflate(R.layout.fragment_guide_channelbar, container, false);
            // Must come before the filter change and initialization below, because both need
            // mScrollView to be set.
            setupPagingScrollViewEvents(mChannelBar);
            // A newly built bar always opens on page 0 with the first item selected.
            mChannelBarParameters.setCurrentPage(0);
            mChannelBarParameters.setOnPageLoadedSelectedIndex(0);
            // Check if need to change the channel bar filter
            if (getActivity().getIntent() != null &&
                    getActivity().getIntent().getBooleanExtra("INTENT_EXTRA_LIVE_ONLY_EPG", false)) {
                // mScrollView is already set here, so this call also initializes the scroll view
                // and marks the first item to be clicked on load. The next line then initializes
                // again with the same parameters.
                changeChannelFilter(ChannelFilter.ChannelFilterType.ALL, "ALL", "ALL", true);
            }
            initScrollViewFromChannelBarParameters(mChannelBarParameters);
            v = mChannelBar;
        } else {
            v = mChannelBar;
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Relies on onCreateView having set mScrollView.
        View selectedChannelImage = mScrollView.getSelectedItem();
        if (selectedChannelImage != null) {
            selectedChannelImage.requestFocus();
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {

            // If there are no channels, switch to no results fragment.
            if (mScrollView.getScrollingLayout().getChildCount() == 0
                    && mChannelBarStateChangeListener != null) {
                mChannelBarStateChangeListener.onChannelBarStateChange(BaseEpgActivity.ChannelBarState.ACTIVE_NO_CHANNELS);
            } else {
                  focusSelectedItem();
            }
        }
    }


    /**
     * If the activity is a listener for change to the channel bar
     * subscribe the activity to the events in this fragment.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A listener stays null unless the activity implements its interface. The selection
        // callbacks below call both listeners, mostly without a null check.
        if (activity instanceof OnChannelBarChangeListener) {
            mChannelBarChangeListener = (OnChannelBarChangeListener)activity;
        }
        if (activity instanceof OnChannelBarStateChangeListener) {
            mChannelBarStateChangeListener = (OnChannelBarStateChangeListener)activity;
        }
        // Read the filter settings and set it.
        UserSession userSession = UserSession.getInstance(activity);
        // onAttach runs before onCreateView, so the filter saved in the session is in place when
        // the first page is requested.
        mChannelBarParameters.setChannelFilterString(userSession.getChannelFilterString());
        mChannelBarParameters.setChannelFilterType(userSession.getChannelFilterType());
    }

    /**
     * Set the channel bar filter parameters.
     */
    public void changeChannelFilter(ChannelFilter.ChannelFilterType filterType,
            String filterString, String displayName, boolean liveOnly) {
        Log.i(LOG_TAG, "changeChannelFilter");

        mChannelBarParameters.setChannelFilterDisplayName(displayName);
        mChannelBarParameters.setChannelFilterString(filterString);
        mChannelBarParameters.setChannelFilterType(filterType);
        // A new filter changes what each page holds, so page 0 and index 0 are reloaded, and the
        // first item is clicked once it loads.
        mChannelBarParameters.setCurrentPage(0);
        mChannelBarParameters.setLiveOnly(liveOnly);
        mChannelBarParameters.setOnPageLoadedSelectedIndex(0);
        // Before the view exists only the parameters change; the first load in onCreateView then
        // uses them.
        if (mScrollView != null) {
            mScrollView.setClickFirstItemOnLoad(true);
            initScrollViewFromChannelBarParameters(mChannelBarParameters);
        }
    }

    /**
     * Select a channel thumbnail in the channel bar.
     */
    public void focusSelectedItem() {
        mScrollView.selectCurrentItem(false, true);
    }

    /**
     * Add a "search" channel at the specified index of the search channel.
     */
    public void addSearchChannel() {
        addSearchChannel(false);
    }

    /**
     * Add a Search channel to the first page of the channel bar.
     */
    public void addSearchChannel(boolean updatesSelectedItem) {

        Activity activity = getActivity();

        if (activity != null) {

            UserSession userSession = UserSession.getInstance(activity);
            //if the current page isn't 0, the user isn't viewing channels of type ALL,
            //the user set liveOnly
            //or the user is logged in as a guest exit the method
            if (mChannelBarParameters.getCurrentPage() != 0
                    || mChannelBarParameters.getChannelFilterType()
                            != ChannelFilter.ChannelFilterType.ALL
                    || mChannelBarParameters.isLiveOnly()
                    || UserSession.isUserLoggedInAsGuest()) {
                return;
            }

            String savedSearch = userSession.getSavedSearch();
            if (savedSearch != null) {
                // The saved search has the form "TYPE_term". For example, "X_news" gives type X
                // and term "news", while "X_late_news" splits into 3 tokens and is skipped.
                // valueOf throws IllegalArgumentException if the first token is not a SearchTypes
                // constant.
                String[] displaySearchChannelTokens = savedSearch.split("_");
                //check that there are only two parts
                if (displaySearchChannelTokens.length == 2) {
                    // create search channel
                    SearchChannel searchChannel = new SearchChannel();
                    searchChannel.setSearchType(SearchChannel.SearchTypes.valueOf(
                            displaySearchChannelTokens[0]));
                    searchChannel.setSearchTerm(displaySearchChannelTokens[1]);
                    // the search channel is not marked as adult
                    searchChannel.setIsAdult(false);

                    // check if the childview with the index thats the default search channel
                    // index exists and has a tag that's a SearchChannel
                    View childView = mScrollView.getScrollingLayout().
                            getChildAt(mChannelBarParameters.getSearchChannelIndex());
                    //check if the channel there is a Search channel
                    // if is don't add a new one.
                    if (childView != null && childView.getTag() instanceof SearchChannel) {
                        childView.setTag(searchChannel);
                        // if it doesn't add the view
                    } else {
                        LayoutInflater layoutInflater = (LayoutInflater) getActivity()
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                        ImageView searchChannelView = (ImageView) layoutInflater
                                .inflate(R.layout.image_channel, mScrollView.getScrollingLayout(),
                                        false);
                        searchChannelView.setTag(searchChannel);
                        searchChannelView.setFocusable(true);
                        searchChannelView.setImageResource(R.drawable.chan_search);
                        // Inserting at the search channel index shifts later channels one place
                        // right. With index 1, it sits after the first channel.
                        mScrollView.addView(searchChannelView,
                                mChannelBarParameters.getSearchChannelIndex());
                    }
                    // select the channel.
                    if (updatesSelectedItem) {
                        mScrollView.selectItemByIndex(
                                mChannelBarParameters.getSearchChannelIndex(), true, false, false);
                    }

                }
            }
        }
    }

    /**
     * Get the channel bar parameters.
     * @return The channel bar parameters
     */
    public ChannelBarParameters getChannelBarParameters() {

        // Returns a copy, so callers cannot change this fragment's state through it.
        ChannelBarParameters params = mChannelBarParameters == null ? new ChannelBarParameters() :
            new ChannelBarParameters(mChannelBarParameters);

        return params;
    }

    public void setChannelBarParameters(Channel channel) {
        if (channel != null) {
            mChannelBarParameters.setChannel(channel);
        }
        // The search channel lives on page 0, so that page is reloaded with the configured
        // search channel index selected.
        if ( channel instanceof SearchChannel) {
            mChannelBarParameters.setCurrentPage(0);
            mChannelBarParameters.setOnPageLoadedSelectedIndex(
                    mChannelBarParameters.getSearchChannelIndex());
        }
    }

    public void refreshChannelBar() {
        initScrollViewFromChannelBarParameters(mChannelBarParameters);
    }

    /**
     * Revert the scroll view to the specified channel bar parameters.
     */
    public void revertChannelBarParameters(ChannelBarParameters params) {
        revertChannelBarParameters(params, false);
    }

    /**
     * Revert the scroll view to the specified channel bar parameters.
     * @param params The channel parameters to revert to.
     * @param clickSelectedItem If true, click on the selected channel.
     */
    public void revertChannelBarParameters(ChannelBarParameters params,
            boolean clickSelectedItem) {
        Log.i(LOG_TAG, "revertChannelBarParameters");
        if (params != null) {
            // The caller's object is kept by reference, not copied, so later changes made here
            // show up in it.
            mChannelBarParameters = params;
            // Must be set before initialize, which triggers the page load that reads this flag.
            mScrollView.setClickFirstItemOnLoad(clickSelectedItem);
            initScrollViewFromChannelBarParameters(mChannelBarParameters);
        }
    }

    /**
     * Sets up the PagingHorizontalScroll view's page load request and selected item events.
     * @param rootView The fragment's root view.
     */
    private void setupPagingScrollViewEvents(View rootView) {

        mScrollView = (PagingHorizontalScrollView)rootView
                .findViewById(R.id.pagingChannelScrollView);
        mScrollView.setOnLoadPageRequestListener(
                new PagingHorizontalScrollView.OnLoadPageRequestListener() {

                    public void onLoadPageRequest(PagingHorizontalScrollView source,
                            int currentPage, BaseAioEvent callback) {
                        Log.i(LOG_TAG, "onLoadPageRequest");

                        final BaseAioEvent pageCallback = callback;
                        // Wraps the page callback so the Channel[] from the helper reaches the
                        // scroll view as a list of ImageViews.
                        BaseAioEvent firstCallback = new BaseAioEvent() {

                            @Override
                            public void onEvent(Object... params) {
                                //create the list of ImageViews from the channels returned
                                ArrayList<ImageView> newImageViews = new ArrayList<ImageView>();
                                // Only a call that passes a Channel[] as the varargs array matches
                                // here. Any other call hands an empty list to the page.
                                if (params instanceof Channel[]) {
                                    // If activity is null return.
                                    if (getActivity() == null) {
                                        // If the fragment has been detached, the page callback is
                                        // never called for this request.
                                        return;
                                    }
                                    LayoutInflater inflater = (LayoutInflater)getActivity()
                                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                    for (Channel channel : (Channel[])params) {
                                        // Guests see only channels with showToGuest set.
                                        if (!UserSession.isUserLoggedInAsGuest() || channel.getShowToGuest()) {
                                            ImageView newImageView = createImageViewFromChannel(
                                                    inflater,
                                                    channel,
                                                    mScrollView.getScrollingLayout());
                                            newImageViews.add(newImageView);
                                        }
                                    }
                                }
                                //execute the callback function and pass in the ImageViews
                                //which will be loaded in the page.
                                pageCallback.onEvent(newImageViews);
                            }
                        };
                        //make a call to get the channels for the page this fragment
                        // object is currently storing.
                        getChannels(mChannelBarParameters.getChannelFilterType(),
                                    mChannelBarParameters.getChannelFilterString(),
                                    currentPage,
                                    mChannelBarParameters.getPageSize(),
                                    mChannelBarParameters.isLiveOnly(),
                                    firstCallback);
                    }
                });
        // Whenever a channel is selected, notify the activity who is subscribed to this fragment's
        // events.
        mScrollView.setOnSelectedItemListener(
                new PagingHorizontalScrollView.OnSelectedItemListener() {
                    @Override
                    public void onSelectedItemChanged(PagingHorizontalScrollView source,
                            View currentItemView, boolean isCurrent) {
                        Log.i(LOG_TAG, "onSelectedItemChanged");
                        // Events that are not current are ignored. A null item means the selection
                        // left the bar, so the bar goes INACTIVE.
                        if (isCurrent) {
                            if (currentItemView == null) {
                                mChannelBarStateChangeListener.
                                        onChannelBarStateChange(BaseEpgActivity.ChannelBarState.INACTIVE);
                            } else if (currentItemView.getTag() instanceof Channel) {
                                Channel channel = (Channel)currentItemView.getTag();
                                // The tag is checked before the id, so channel views are matched
                                // by tag; the next and previous buttons are matched by their ids.
                                mChannelBarChangeListener.onChannelSelected(channel);                } else if (currentItemView.getId() == R.string.paging_horizontal_scrollview_next_id) {
                                mChannelBarChangeListener.onChannelBarNextButtonSelect();
                            } else if (currentItemView.getId() ==
                                R.string.paging_horizontal_scrollview_previous_id) {
                                mChannelBarChangeListener.onChannelBarPreviousButtonSelect();
                            }
                        }
                    }

                    @Override
                    public void onCurrentPageChanged(PagingHorizontalScrollView source,
                            int currentPageIndex, int currentPageVideoCount) {
                        Log.i(LOG_TAG, "onCurrentPageChanged");
                        // Update the current page index in the parameters object.
                        mChannelBarParameters.setCurrentPage(currentPageIndex);
                        // if there aren't videos in the page go to the no results fragment.
                        if (currentPageVideoCount == 0) {
                            if (mChannelBarStateChangeListener != null) {
                                mChannelBarStateChangeListener.onChannelBarStateChange(BaseEpgActivity.ChannelBarState.ACTIVE_NO_CHANNELS);
                            }
                        } else {
                            // If it's the first page add the search channel to the channel bar.
                            if (currentPageIndex == 0) {
                                // The search channel is added after page 0 has loaded and before
                                // the ACTIVE state is reported.
                                addSearchChannel();
                            }
                            mChannelBarStateChangeListener.onChannelBarStateChange(BaseEpgActivity.ChannelBarState.ACTIVE);
                        }
                    }

                    @Override
                    public void onSelectedItemClicked(PagingHorizontalScrollView source,
                            View selectedItemView, int selectedItemIndex) {
                        Log.i(LOG_TAG, "onSelectedItemClicked");
                        if (selectedItemView != null &&
                                selectedItemView.getTag() instanceof Channel) {
                            Channel channel = (Channel)selectedItemView.getTag();
                            // Storing the index and channel means re-initializing from these
                            // parameters reselects the same item.
                            mChannelBarParameters.setOnPageLoadedSelectedIndex(selectedItemIndex);
                            mChannelBarParameters.setChannel(channel);
                            // Notify the listener with a copy of the current parameters.
                            if (mChannelBarChangeListener != null) {
                                mChannelBarChangeListener.onChannelClicked(
                                        getChannelBarParameters());
                            }
                        }
                    }
                });
    }

    /**
     * Gets the channels from the ChannelHelper for the specified input parameters.
     * @param filterType The channel filter type
     * @param filterString The channel filter text
     * @param currentPage The page of channels to load.
     * @param pageSize The number of channels per page.
     * @param liveOnly Toggle the getting live channels only.
     * @param callback The callback structure.
     */
    private void getChannels(ChannelFilter.ChannelFilterType filterType, String filterString,
            int currentPage, int pageSize, boolean liveOnly, BaseAioEvent callback) {

        switch (filterType) {
        case ALL:
            // ALL ignores filterString. Filter types not listed make no request, so the page
            // callback never runs.
            mChannelHelper.getChanneList(currentPage, pageSize, liveOnly, callback);
            break;
        case TAG:
        case PACKAGE:
            mChannelHelper.getChanneList(
                    filterString,
                    currentPage,
                    pageSize,
                    liveOnly,
                    callback);
            break;
        case SEARCH:
            mChannelHelper.searchChannelList(
                    filterString,
                    currentPage,
                    pageSize,
                    liveOnly,
                    callback);
            break;
        }
    }

    /**
     * Creates the channel bar thumbnails using the specified LayoutInflater and converts
     * the Channel objects into ImageView objects.
     */
    private ImageView createImageViewFromChannel(LayoutInflater inflater, Channel channel,
            ViewGroup layout) {
        // Each thumbnail carries its Channel as its tag, which the selection and click listeners
        // read back.
        RemoteImageView imageView =
                (RemoteImageView)inflater.inflate(R.layout.image_channel, layout, false);
        if (imageView != null) {
            // Build the image url
            String imageUrl = mChannelHelper.buildChannelImageUrl(channel);
            imageView.setUrl(imageUrl);
            // Use displayimage options from ImageLoaderHelper
            imageView.setDisplayImageOptions(ImageLoaderHelper.getInstance()
                    .configChannelThumbnails());
            imageView.setTag(channel);
            imageView.setId(channel.getId());
            imageView.setFocusable(true);
        }
        return imageView;
    }

    /**
     * Initialize the scrollview from the specified channel bar parameters.
     * @param params Contains the parameters which will be used to initialize the scrollview.
     */
    private void initScrollViewFromChannelBarParameters(ChannelBarParameters params) {
        Log.i(LOG_TAG, "initScrollViewFromChannelBarParameters");
        if (params != null) {

            mScrollView.initialize(params.getCurrentPage(), params.getOnPageLoadedSelectedIndex(),
                    true);
        }
    }


    /**
     * This interface is implemented by the activity who will subscribe to changes about the channel
     * bar.
     */
    public static interface OnChannelBarChangeListener {

        public void onChannelClicked(ChannelBarParameters params);

        public void onChannelSelected(Channel channel);

        public void onChannelBarNextButtonSelect();

        public void onChannelBarPreviousButtonSelect();

    }

    public static interface OnChannelBarStateChangeListener {

        public void onChannelBarStateChange(BaseEpgActivity.ChannelBarState newState);

    }
}
