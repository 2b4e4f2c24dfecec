/*
 * Shows a paged, scrolling list of channels in settings, where each row has toggles to hide,
 * favorite or lock a channel, and keeps three ID lists (disabled, favorite, locked) that drive
 * both row drawing and saving. onCreateView builds the adapter and scroll listener.
 * getChannelPreferences then loads the three lists and, if the list is still empty, requests the
 * first page through fetchMore. The adapter's getView paints each row through updateItem and wires
 * toggle listeners that call setChannelEnabled, setChannelFavorite or setChannelLocked. Each of
 * these edits the shared lists and, only when something actually changed, calls saveSettings to
 * send all three lists at once.
 */
package tv.aio.android.client.views.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.List;

import tv.aio.android.client.R;
import tv.aio.android.client.config.AioConfig;
import tv.aio.android.client.config.UserSession;
import tv.aio.android.client.customfonts.view.FontableTextView;
import tv.aio.android.client.library.RemoteImageView;
import tv.aio.android.client.library.SettingsItemText;
import tv.aio.android.client.library.SettingsItemToggle;
import tv.aio.android.client.model.BaseAioModel;
import tv.aio.android.client.model.Channel;
import tv.aio.android.client.model.ChannelSettings;
import tv.aio.android.client.model.ServerConfig;
import tv.aio.android.client.model.events.BaseAioEvent;
import tv.aio.android.client.model.helper.ChannelHelper;
import tv.aio.android.client.model.helper.SettingsHelper;
import tv.aio.android.client.parameters.ChannelSettingsParameters;
import tv.aio.android.client.views.helpers.ImageLoaderHelper;
import tv.aio.android.client.views.listener.EndlessScrollListener;

/**
 * Settings - Channels
 */
public class SettingsMenuChannels extends SettingsMenuPageFragment implements ServerConfig.OnServerConfigUpdatedEventListener {

    /**
     * Number of channels requested per fetch, used both for the first page and for each page that
     * the scroll listener asks for.
     */
    private static final int ITEMS_PER_PAGE = 25;
    /**
     * Passed to EndlessScrollListener as the threshold it uses to decide when to call onLoadMore
     * while scrolling.
     */
    private static final int VISIBLE_ITEM_THRESHOLD = 10;

    private static final String LOG_TAG = SettingsMenuChannels.class.getSimpleName();

    /**
     * Channel IDs the user has hidden. The field is assigned only when the preferences callback
     * arrives, is then changed in place by the setters, and is read by updateItem and getView to
     * draw each row.
     */
    private List<Integer> mDisabledChannels;
    /**
     * Favorite channel IDs. The setters keep this list disjoint from mDisabledChannels, because
     * favoriting removes a hide and hiding removes a favorite.
     */
    private List<Integer> mFavoriteChannels;
    /**
     * Locked channel IDs, changed only by setChannelLocked, which refuses sub-users.
     */
    private List<Integer> mLockedChannels;

    private ChannelHelper mChannelHelper;
    private int mEnabledColor;
    private int mDisabledColor;
    /**
     * A single MULTIPLY filter in the disabled color, shared by every row to dim logos and icon
     * backgrounds.
     */
    private ColorFilter mColorFilter;
    private ChannelListAdapter mListAdapter;
    private SettingsHelper mSettingsHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_settings_channels, container, false);
        // Returns no view when there is no container or context, because the colors below are read
        // from the container's context.
        if (container == null || container.getContext() == null || v == null) {
            return null;
        }

        initializeSettingsItemsEvents(v);
        initializeItemValues(v);

        Resources resources = container.getContext().getResources();
        mEnabledColor = resources.getColor(R.color.settings_channel_enabled);
        mDisabledColor = resources.getColor(R.color.settings_channel_disabled);
        // MULTIPLY scales each pixel by the disabled color, so the same filter greys out logos and
        // icon drawables alike.
        mColorFilter = new PorterDuffColorFilter(mDisabledColor, PorterDuff.Mode.MULTIPLY);

        ListView lv = (ListView)v.findViewById(R.id.settings_channels_listview);

        mListAdapter = new ChannelListAdapter(v.getContext());
        lv.setAdapter(mListAdapter);
        // Lets the toggle controls inside each row take focus, rather than only the row itself.
        lv.setItemsCanFocus(true);

        // Get accessors to helpers
        mSettingsHelper = new SettingsHelper();
        mChannelHelper = new ChannelHelper();

        // Whenever the listener decides more rows are needed, it passes its page number, and
        // fetchMore turns that into a zero-based request for ITEMS_PER_PAGE channels.
        lv.setOnScrollListener(new EndlessScrollListener(VISIBLE_ITEM_THRESHOLD) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                fetchMore(page, ITEMS_PER_PAGE);
            }
        });

        // Get the channel preferences; will populate originally fetched channels once completed
        getChannelPreferences();

        return v;
    }


    /**
     * Loads the user's hidden, favorite and locked lists. The initial page of channels is
     * requested from inside this callback, so the first rows are drawn after the lists are
     * assigned.
     */
    private void getChannelPreferences() {

        ChannelHelper.getChannelPreferences(new BaseAioEvent() {
            @Override
            public void onEvent(Object... params) {
                if (params != null && params.length >= 1 && params[0] instanceof ChannelSettings) {
                    ChannelSettings settings = (ChannelSettings)params[0];
                    mDisabledChannels = settings.getDisableds();
                    mFavoriteChannels = settings.getFavorites();
                    mLockedChannels = settings.getLocked();
                    // An empty adapter means this is the first load, so page 1 is requested;
                    // otherwise the rows already shown are redrawn against the new lists.
                    if (mListAdapter.isEmpty()) {
                        // If there aren't any channels loaded in the list, fetch them.
                        fetchMore(1 /*page*/, ITEMS_PER_PAGE);
                    } else {
                        // Update the display with the channel preferences
                        mListAdapter.notifyDataSetChanged();
                    }
                } else {
                    // On failure the three lists keep their previous values, which are still null
                    // before the first successful load.
                    Log.e(LOG_TAG, "Failed to fetch channel favorites and disabled");
                }
            }
        });
    }


    /**
     * Converts the one-based page to the zero-based index the helper takes: page 1 with count 25
     * asks for index 0, and page 2 asks for index 1, each for 25 channels.
     */
    private void fetchMore(int page, int count) {

        mChannelHelper.getAllChannelList(page - 1, count, new BaseAioEvent() {
            @Override
            public void onEvent(Object... params) {
                // Here the whole varargs array is the result, so it is cast to a Channel array and
                // appended to the adapter, which then refreshes the list.
                if (params != null && params.length >= 1 && params instanceof Channel[]) {
                    mListAdapter.addAll( (Channel[])params );
                } else {
                    Log.e(LOG_TAG, "Failed to fetch channels");
                }
            }
        });
    }


    /**
     * When the page opens with the save-view option set, the selected item goes to saveView, which
     * sends the current lists through saveSettings.
     */
    public void initializeItemValues(View v) {
        if (getSaveViewInSettingsOptions()) {
            saveView(getSelectedSettingsItem());
        }
    }


    @Override public void onServerConfigUpdated() {}



    @Override
    public void saveView(View v) {
        saveSettings();
    }


    @Override
    public void viewSelect(View v) {}    // N/A


    /**
     * Paints one row from a channel and the three ID lists. It is called from getView and again
     * after each toggle, so the row shows the change at once.
     */
    private void updateItem(View channelView, Channel channel) {

        FontableTextView chanNumber = (FontableTextView)channelView.findViewById(R.id.settings_item_chan_number);
        RemoteImageView   chanLogo = (RemoteImageView)channelView.findViewById(R.id.settings_item_chan_logo);
        ImageView         chanVis = (ImageView)channelView.findViewById(R.id.settings_item_chan_vis);
        ImageView         chanFavImage = (ImageView)channelView.findViewById(R.id.settings_item_chan_fav_image);
        ImageView         chanLockImage = (ImageView)channelView.findViewById(R.id.settings_item_chan_lock_image);
        SettingsItemText  chanName = (SettingsItemText)channelView.findViewById(R.id.settings_item_chan_name);

        // Populate the channel info, setting the logo display options only once
        chanNumber.setText(channel.getChannelNumber().toString());
        chanName.setText(channel.getDisplayName());
        String url = mChannelHelper.buildChannelImageUrl(channel);
        // A null tag marks a freshly inflated row. After the first paint the tag holds the logo
        // URL, so recycled rows skip reapplying the display options.
        Object viewTag = channelView.getTag();
        if (viewTag == null) {
            chanLogo.setDisplayImageOptions(ImageLoaderHelper.getInstance().configChannelThumbnails());
        }
        chanLogo.setUrl(url);
        channelView.setTag(url);

        // Set the color/filter based on enabled/disabled status (making it a starting point for the focus color)
        Drawable chanVisBackground = chanVis.getBackground();
        // Hidden channels get the dim text color and the filter on both logo and visibility icon.
        // Enabled channels clear the filter, so a row recycled from a hidden channel does not stay
        // dimmed.
        if (mDisabledChannels.contains(channel.getId())) {
            chanNumber.setTextColor(mDisabledColor);
            chanName.setTextColor(mDisabledColor);
            chanLogo.setColorFilter(mColorFilter);
            if (chanVisBackground != null) {
                chanVisBackground.setColorFilter(mColorFilter);
            }
        } else {
            chanNumber.setTextColor(mEnabledColor);
            chanName.setTextColor(mEnabledColor);
            chanLogo.clearColorFilter();
            if(chanVisBackground != null) {
                chanVisBackground.clearColorFilter();
            } 
        }

        //Clear or set the filter for the favorite icon
        Drawable chanFavImageBackground = chanFavImage.getBackground();
        // Favorites clear the filter on the favorite icon background; every other channel gets
        // that background dimmed.
        if(mFavoriteChannels.contains(channel.getId()) && chanFavImageBackground != null) {
            chanFavImageBackground.clearColorFilter();
        } else if(chanFavImageBackground != null) {
            chanFavImageBackground.setColorFilter(mColorFilter);    // This sets the focus color to "disabled"
        }

        //Clear or set the filter for the lock icon
        if(mLockedChannels.contains(channel.getId()) || channel.isAdult()) {
            // The background resource is swapped before its filter is touched, so the filter
            // applies to the newly set drawable.
            chanLockImage.setBackgroundResource(R.drawable.btn_chan_lock);
            chanLockImage.getBackground().clearColorFilter();
        } else {
            chanLockImage.setBackgroundResource(R.drawable.btn_chan_lock_off);
            chanLockImage.getBackground().setColorFilter(mColorFilter);     // This sets the focus color to "disabled"
        }

        // Set the visibility off of the toggles based on whether not the channel is sortable
        if (!channel.getIsSortable()) {
            chanNumber.setVisibility(View.INVISIBLE);
            chanFavImage.setVisibility(View.INVISIBLE);
            chanVis.setVisibility(View.INVISIBLE);
            chanLockImage.setVisibility(View.INVISIBLE);

        } else {
            // Enable/disable visibility of the channel number
            chanNumber.setVisibility(AioConfig.getServerConfig().isShowChannelNumberEnabled() ? View.VISIBLE : View.INVISIBLE);
            chanFavImage.setVisibility(View.VISIBLE);
            chanVis.setVisibility(View.VISIBLE);
            chanLockImage.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Favoriting adds the ID if absent and drops it from the hidden list; unfavoriting only
     * removes it. For example, favoriting channel 12 while it is hidden adds 12 to favorites,
     * removes it from disabled, and saves once. The Integer argument makes List.remove match by
     * value rather than by index.
     */
    private void setChannelFavorite(Integer channelId, boolean favorite) {
        boolean changed = false;
        if (favorite) {
            if (!mFavoriteChannels.contains(channelId)) {
                mFavoriteChannels.add(channelId);
                changed = true;
            }
            // If a channel is favorited, it should not be hidden
            if (mDisabledChannels.remove(channelId) || changed) {
                changed = true;
            }
        } else {
            // remove returns false when the ID was absent, so unfavoriting a channel that is not a
            // favorite saves nothing.
            changed = mFavoriteChannels.remove(channelId);
        }

        if (changed) {
            saveSettings();
        }
    }


    /**
     * Mirrors setChannelFavorite: enabling only removes the ID from the hidden list, while hiding
     * adds it and also drops any favorite. It saves only if either list changed.
     */
    private void setChannelEnabled(Integer channelId, boolean enabled) {
        boolean changed = false;
        if (enabled) {
            changed = mDisabledChannels.remove(channelId);
        } else {
            if (!mDisabledChannels.contains(channelId)) {
                mDisabledChannels.add(channelId);
                changed = true;
            }
            // If a channel is hidden, it cannot be a favorite
            if (mFavoriteChannels.remove(channelId) || changed) {
                changed = true;
            }
        }

        if (changed) {
            saveSettings();
        }
    }


    private void setChannelLocked(Integer channelId, boolean locked) {

        // For sub-users the locked list stays untouched. updateItem, which the toggle listener
        // runs right after this, then redraws the lock icon from the unchanged list.
        if (isSubUser()) {
            Log.w(LOG_TAG, "Only primary user can update which channels are locked");
            return; // Exit early
        }

        boolean changed = false;
        if (locked) {
            if (!mLockedChannels.contains(channelId)) {
                mLockedChannels.add(channelId);
                changed = true;
            }
        } else {
            changed = mLockedChannels.remove(channelId);
        }

        if (changed) {
            saveSettings();
        }
    }


    /**
     * Sends all three lists in a single update; when there are no user details, nothing is sent.
     */
    private void saveSettings() {

        if (UserSession.getInstance().getUserDetails() == null) {
            Log.e(LOG_TAG, "Failed to get user details");
            return;  // Exit early
        }

        final ChannelSettingsParameters parameters = new ChannelSettingsParameters();
        parameters.setUserId(UserSession.getInstance().getUserDetails().getUserId());
        parameters.setDisabled(mDisabledChannels);
        parameters.setFavorites(mFavoriteChannels);
        parameters.setLocked(mLockedChannels);
        // The callback notifies ChannelHelper on both success and failure, using the lists
        // captured in the parameters object.
        mSettingsHelper.updateChannelSettings(parameters, new BaseAioEvent() {
            @Override
            public void onEvent(Object... params) {
                // Success requires exactly one result, and that result must be a BaseAioModel that
                // reports success.
                if (params != null && params.length == 1 && params[0] instanceof BaseAioModel &&
                        ((BaseAioModel)params[0]).getSuccess() ) {
                    Log.i(LOG_TAG, "Updated channel settings");
                } else {
                    Log.e(LOG_TAG, "Failed to update channel settings");
                }
                // Notify the helper that the settings have changed.
                ChannelHelper.channelSettingsChanged(parameters.getUserId(),
                        parameters.getFavorites(), parameters.getDisabled(), parameters.getLocked());
            }
        });
    }


    /**
     * Adapter to fill in the channel list
     */
    private class ChannelListAdapter extends ArrayAdapter<Channel> {

        /**
         * Makes the first row that has a channel request focus, once per adapter, so the list
         * opens with that row's visibility toggle focused.
         */
        private boolean mNeedsFocus = true;

        public ChannelListAdapter(Context context) {
            // A resource ID of 0 is passed because getView inflates its own row layout instead of
            // using ArrayAdapter's default view.
            super(context, 0);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled rows are reused as they are, so every call must reset all of the row's
            // state rather than assume fresh views.
            final View channelView = (convertView == null) ?
                    ViewGroup.inflate(parent.getContext(), R.layout.layout_settings_channel, null) : convertView;

            final Channel channel = getItem(position);
            if (channel != null) {

                // Update the row based on the channel
                updateItem(channelView, channel);

                // Clear the listeners so we don't trigger events when the toggles are being flipped
                SettingsItemToggle settingsItemChan = (SettingsItemToggle)channelView.findViewById(R.id.settings_item_chan);
                SettingsItemToggle settingsItemChanFav = (SettingsItemToggle)channelView.findViewById(R.id.settings_item_chan_fav);
                SettingsItemToggle settingsItemChanLock = (SettingsItemToggle)channelView.findViewById(R.id.settings_item_chan_lock);

                settingsItemChan.setToggleValueChangeListener(null);
                settingsItemChanFav.setToggleValueChangeListener(null);
                settingsItemChanLock.setToggleValueChangeListener(null);

                // Set and disable any state appropriate for the current user
                if (!channel.getIsSortable()) {
                    // Always make the fav/lock controls unfocusable for unsortable channels
                    settingsItemChanFav.setFocusable(false);
                    settingsItemChanLock.setFocusable(false);
                } else {

                    settingsItemChanFav.setFocusable(true);
                    if (UserSession.getInstance().getUserDetails() != null &&
                        UserSession.getInstance().getUserDetails().getIsPrimary()) {
                        // Only a primary user can focus the lock toggle, which matches the
                        // sub-user check in setChannelLocked.
                        settingsItemChanLock.setFocusable(true);
                    } else {
                        settingsItemChanLock.setFocusable(false);
                    }

                    // Update each of the toggle controls with their current values
                    settingsItemChan.setItemValue(!mDisabledChannels.contains(channel.getId()));
                    settingsItemChanFav.setItemValue(mFavoriteChannels.contains(channel.getId()));
                    settingsItemChanLock.setItemValue(mLockedChannels.contains(channel.getId()));

                    // Setup the event handlers
                    settingsItemChan.setToggleValueChangeListener(new SettingsItemToggle.ValueChangeListener() {
                        @Override
                        public void onValueChanged(boolean enabled) {
                            // Each listener edits the lists, saving if they changed, then repaints
                            // this same row with the updated state.
                            setChannelEnabled(channel.getId(), enabled);
                            updateItem(channelView, channel);
                        }
                    });

                    settingsItemChanFav.setToggleValueChangeListener(new SettingsItemToggle.ValueChangeListener() {
                        @Override
                        public void onValueChanged(boolean favorite) {
                            setChannelFavorite(channel.getId(), favorite);
                            updateItem(channelView, channel);
                        }
                    });

                    settingsItemChanLock.setToggleValueChangeListener(new SettingsItemToggle.ValueChangeListener() {
                        @Override
                        public void onValueChanged(boolean locked) {
                            // Adult channels cannot have their lock changed here, so the user gets
                            // a short toast and the lists stay as they are.
                            if (channel.isAdult()) {
                                Toast.makeText(getActivity(),
                                               getString(R.string.settings_adult_channels_cannot_be_unlocked),
                                               Toast.LENGTH_SHORT).show();
                            } else {
                                setChannelLocked(channel.getId(), locked);
                                updateItem(channelView, channel);
                            }
                        }
                    });
                }



                if (mNeedsFocus) {
                    mNeedsFocus = false;
                    settingsItemChan.requestFocus();
                }
            }

            return channelView;
        }
    }
}
