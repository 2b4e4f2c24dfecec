package tv.aio.android.client.views.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import tv.aio.android.client.R;
import tv.aio.android.client.customfonts.view.FontableButton;
import tv.aio.android.client.model.ChannelFilter;
import tv.aio.android.client.model.ChannelFilterList;
import tv.aio.android.client.model.events.BaseAioEvent;
import tv.aio.android.client.model.helper.ChannelHelper;

/**
 * Menu fragment that lists the channel filters of the Guide.
 */
public class MenuChannelFilterFragment extends FormFragment implements View.OnClickListener {
    private static final String ARG_IS_LIVE_TV = "FRAGMENT_ARGUMENT_IS_LIVE_TV";

    /**
     * Optional. onAttach ignores a failed cast, so filter clicks do nothing when the activity does
     * not implement the listener.
     */
    private OnChannelFilterChangedListener mChannelFilterChangedListener;

    private boolean mIsLiveTv;

    private ViewGroup mScrollingLayout;
    private View mProgressBar;

    /**
     * The system restores the fragment through this constructor, with the arguments it was given.
     */
    public MenuChannelFilterFragment() {
        super();
    }

    public MenuChannelFilterFragment(boolean isLiveTv) {
        super();
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_LIVE_TV, isLiveTv);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsLiveTv = getArguments() != null && getArguments().getBoolean(ARG_IS_LIVE_TV);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.list_guide_filter, container, false);
        setUpEditTextListeners(rootView);

        mScrollingLayout = (ViewGroup) rootView.findViewById(R.id.list_guide_filter_layout);

        // mScrollingLayout must be set before this call, because the loader and the filter buttons
        // are added to it.
        getChannelFilterList();

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            mChannelFilterChangedListener = (OnChannelFilterChangedListener) activity;
        } catch (ClassCastException e) {
            // Do nothing
        }
    }

    @Override
    public void onClick(View view) {

        // Only filter buttons carry a ChannelFilter tag; any other view is ignored.
        if (!(view.getTag() instanceof ChannelFilter)) {
            return;
        }

        ChannelFilter channelFilter = (ChannelFilter) view.getTag();
        String filter;
        ChannelFilter.ChannelFilterType channelFilterType = channelFilter.getType();

        // Filter string formats: ALL gives an empty string; PACKAGE gives "Package" plus the id,
        // e.g. id 12 gives "Package12"; TAG gives only the id, "12". Unknown types fall back to
        // the ALL format.
        switch (channelFilterType) {
            case ALL:
                filter = "";
                break;
            case PACKAGE:
                filter = "Package" + channelFilter.getId();
                break;
            case TAG:
                filter = Integer.toString(channelFilter.getId());
                break;
            default:
                filter = "";
        }

        if (mChannelFilterChangedListener != null) {
            mChannelFilterChangedListener.onChannelFilterChanged(channelFilterType, filter, channelFilter.getName());
        }
    }

    private void getChannelFilterList() {

        // If we get a valid activity show loading indicator.
        Activity activity = getActivity();
        if (activity != null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with the parent for layout params but not attached, then inserted at index
            // 0 so it sits above any buttons.
            mProgressBar = inflater.inflate(R.layout.layout_guide_loader, mScrollingLayout, false);
            mScrollingLayout.addView(mProgressBar, 0);
        }

        // Create event to receive the channel filter list.
        BaseAioEvent event = new BaseAioEvent() {
            @Override
            public void onEvent(Object... params) {
                // Results that are not a ChannelFilterList are ignored, and the loader stays
                // visible.
                if (params != null && params.length > 0) {
                    if (params[0] instanceof ChannelFilterList) {
                        ChannelFilterList channelFilterList = (ChannelFilterList) params[0];
                        populateFilterList(channelFilterList);
                    }
                }
            }
        };

        ChannelHelper channelHelper = new ChannelHelper();
        channelHelper.getChannelFilterList(mIsLiveTv, event);

    }

    /**
     * Populate the list of channel filters.
     *
     * @param channelFilterList {@link ChannelFilterList} object to show.
     */
    private void populateFilterList(ChannelFilterList channelFilterList) {
        // Remove loading indicator.
        mScrollingLayout.removeView(mProgressBar);
        // The loader is removed before any buttons are added, so insertion indices counted from 0
        // are not shifted by it.
        mProgressBar = null;

        // Dynamically create channel filter buttons.
        Activity activity = getActivity();
        // If the fragment detached before the results arrived, the loader is still removed but no
        // buttons are added.
        if (activity != null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            List<ChannelFilter> packageFilterList = channelFilterList.getPackageFilters();
            List<ChannelFilter> tagList;

            // Order: All at 0, then packages, then one divider, then tags. For example, with 3
            // packages and 2 tags: All 0, packages 1–3, divider 4, tags 5–6.
            int addToIndex = 0;

            // - Add filter to show all channels.
            ChannelFilter allFilter = new ChannelFilter();
            // The synthetic All entry uses id -1; onClick never reads it because ALL maps to an
            // empty filter.
            allFilter.setId(-1);
            allFilter.setType(ChannelFilter.ChannelFilterType.ALL);
            Resources resources = getResources();
            String all = resources.getString(R.string.list_guide_filter_all);
            allFilter.setName(all);
            addFilterItemToView(inflater, allFilter, mScrollingLayout, addToIndex, true);
            addToIndex += 1;

            // - Add package filters.
            for (int i = 0; i < packageFilterList.size(); i++) {
                ChannelFilter channelFilter = packageFilterList.get(i);
                addFilterItemToView(inflater, channelFilter, mScrollingLayout, addToIndex, false);
                addToIndex += 1;
            }

            // The divider is added even when either list is empty.
            addDividerToView(inflater, mScrollingLayout, addToIndex);
            addToIndex += 1;

            // - Add tag filters.
            tagList = channelFilterList.getChannelTagFilters();
            for (int i = 0; i < tagList.size(); i++) {
                ChannelFilter channelFilter = tagList.get(i);
                addFilterItemToView(inflater, channelFilter, mScrollingLayout, addToIndex, false);
                addToIndex += 1;
            }
        }
    }

    /**
     * Add this {@link ChannelFilter} object to the parent ViewGroup.
     *
     * @param inflater       The main inflater from the parent
     * @param channelFilter  {@link ChannelFilter} of the current filter item.
     * @param parentView     The ViewGroup we will add the new filter Button to.
     * @param addToIndex     The index to add the new button at in the parentView
     *                           ViewGroup.
     * @param shouldHaveFocus True to set the focus on this item.
     */
    private void addFilterItemToView(LayoutInflater inflater, ChannelFilter channelFilter, ViewGroup parentView,
                                     int addToIndex, boolean shouldHaveFocus) {
        FontableButton button = (FontableButton) inflater.inflate(R.layout.layout_channel_filter, parentView, false);
        button.setText(channelFilter.getName());
        button.setTag(channelFilter);
        button.setOnClickListener(this);
        parentView.addView(button, addToIndex);

        if (shouldHaveFocus) {
            button.requestFocus();
        }
    }

    private void addDividerToView(LayoutInflater inflater, ViewGroup parentView, int addToIndex) {
        View divider = inflater.inflate(R.layout.layout_channel_filter_divider, parentView, false);
        parentView.addView(divider, addToIndex);
    }

    /**
     * Container activity can implement this interface to get the selected
     * channel filter.
     */
    public interface OnChannelFilterChangedListener {
        public void onChannelFilterChanged(ChannelFilter.ChannelFilterType channelFilterType, String filter, String
                selectedChannelFilterName);
    }

}
