package tv.aio.android.client.model.helper;

import java.util.ArrayList;
import java.util.List;

import tv.aio.android.client.config.AioConfig;
import tv.aio.android.client.helpers.WebHelper;
import tv.aio.android.client.model.Channel;
import tv.aio.android.client.model.ChannelSettings;
import tv.aio.android.client.model.events.BaseAioEvent;
import tv.aio.android.client.model.factory.AioJSONObjectFactory;
import tv.aio.android.client.model.factory.ChannelFactory;
import tv.aio.android.client.model.factory.ChannelFilterListFactory;
import tv.aio.android.client.model.factory.ChannelSettingsFactory;
import tv.aio.android.client.web.AsyncTaskManager;
import tv.aio.android.client.web.WebSettings;
import tv.aio.android.client.web.WebTaskDetails;
import tv.aio.android.client.web.WebTaskItemTags;
import tv.aio.android.client.web.WebTaskListener;
import tv.aio.android.client.web.request.RequestParams;

/**
 * Helper class for channels.
 * 
 */
public class ChannelHelper {

    private static final String FILTER_ALL = "filterAll";
    private static final String FILTER = "filter";
    private static final String FILTER_SEARCH = "search";
    /**
     * Static, so listeners are shared by every ChannelHelper and stay registered until removed.
     * They are notified in the order they were added.
     */
    private static final List<ChannelSettingsListener> mSettingsListeners;
    
    static {
        mSettingsListeners = new ArrayList<ChannelSettingsListener>();
    }
    
    public ChannelHelper() {
    }
    
    /**
     * Requests the page of ::pageSize: items that contains
     * the channel with the id ::channelId:.
     * 
     * @param channelId
     * @param pageSize
     * @param callback
     */
    public static void getPageForChannel(final String channelId, final int pageSize,
        final BaseAioEvent callback) {
        
        // The token is read when the call is made, not when the request runs.
        String token = WebSettings.getInstance().getServerToken();
        RequestParams requestParams = new RequestParams();
        requestParams.put("EntityType", "pageForChannel");
        requestParams.put("channelID", channelId);
        requestParams.put("pageSize", pageSize);
        requestParams.put("token", token);

        WebTaskListener webTaskListener = new WebTaskListener(callback);

        // The result goes through AioJSONObjectFactory, not ChannelFactory, so the callback gets
        // the generic JSON object rather than Channel models.
        WebTaskDetails webTaskDetails = new WebTaskDetails(AioConfig.getActionGetEntitiesUrl(),
                requestParams, false, webTaskListener);

        AsyncTaskManager.getInstance().executeNewWebTask(
                WebTaskItemTags.EPG_ACTIVITY, webTaskDetails,
                new AioJSONObjectFactory());
    }
    
    /**
     * Gets the live channels.
     * 
     * @param callback
     */
    public static void getLiveChannels(final BaseAioEvent callback) {
        getLiveChannels(false, callback);
    }
    
    /**
     * Gets the live channels.
     * 
     * @param orderByIRChannelNumber should the result be ordered by IRChannelNumber
     * @param callback
     */
    public static void getLiveChannels(boolean orderByIRChannelNumber, 
        final BaseAioEvent callback) {
        retrieveLiveChannels(orderByIRChannelNumber, callback);
    }
    
    /**
     * Live and EPG data are always requested here. The ordering flag is always sent as a boolean,
     * even when false.
     */
    private static void retrieveLiveChannels(boolean orderByIRChannel, final BaseAioEvent callback) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("EntityType", "channels");
        requestParams.put("channelsLive", true);
        requestParams.put("channelsEPG", true);
        requestParams.put("orderByIRChannelNumber", orderByIRChannel);
        requestParams.put("token", WebSettings.getInstance().getServerToken());

        WebTaskListener webTaskListener = new WebTaskListener(callback);
        WebTaskDetails webTaskDetails = new WebTaskDetails(AioConfig.getActionGetEntitiesUrl(),
                requestParams, true, webTaskListener);

        // Marked as a list result, unlike getChannelPreferences, which takes a single settings
        // object.
        webTaskDetails.setReturnIsList(true);
        AsyncTaskManager.getInstance().executeNewWebTask(WebTaskItemTags.GRID_CHANNELS,
                webTaskDetails, new ChannelFactory());
    }

    /**
     * Helper method to get the channel preferences which can either be disabled,
     * favorite or locked.
     * @param callback the callback for this event
     */
    public static void getChannelPreferences(final BaseAioEvent callback) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("EntityType", "ChannelSettings");
        requestParams.put("token", WebSettings.getInstance().getServerToken());

        WebTaskListener webTaskListener = new WebTaskListener(callback);
        WebTaskDetails webTaskDetails = new WebTaskDetails(AioConfig.getActionGetEntitiesUrl(),
                requestParams, true, webTaskListener);

        // Channel settings come back as one object holding the disabled, favorite and locked
        // lists, not as a list.
        webTaskDetails.setReturnIsList(false);
        AsyncTaskManager.getInstance().executeNewWebTask(WebTaskItemTags.SETTINGS_ACTIVITY,
                webTaskDetails, new ChannelSettingsFactory());
    }
    
    public static void addChannelSettingsListener(final ChannelSettingsListener listener) {
        // Null and already registered listeners are ignored, so each listener is notified at most
        // once per change.
        if (null != listener && !mSettingsListeners.contains(listener)) {
            mSettingsListeners.add(listener);
        }
    }
    
    public static void removeChannelSettingsListener(final ChannelSettingsListener listener) {
        // Removing null or an unregistered listener leaves the list unchanged.
        mSettingsListeners.remove(listener);
    }
    
    /**
     * Notifies all registered listeners of changed channel settings.
     * 
     * @param favorites
     *            just favorites that can be added or removed
     * @param disabled
     * @param locked
     */
    public static void channelSettingsChanged(final int userID, final List<Integer> favorites,
            final List<Integer> disabled, final List<Integer> locked) {

        // One new ChannelSettings is built per call, and every listener gets this same instance.
        final ChannelSettings channelSettings = new ChannelSettings();
        channelSettings.setDisableds(disabled);
        channelSettings.setFavorites(favorites);
        channelSettings.setLocked(locked);
        // The list is iterated directly. A listener that registers or unregisters inside
        // onChannelSettingsChanged makes ArrayList throw ConcurrentModificationException.
        for (ChannelSettingsListener c : mSettingsListeners) {
            c.onChannelSettingsChanged(userID, channelSettings);
        }
    }
    
	/**
	 * Gets the list of channels without paging.
	 * 
	 * @param callback	Callback for this event.
	 */
	public void getChanneList(final boolean isLiveOnly, final BaseAioEvent callback) {
		// Page and pageSize of -1 turn paging off, so neither parameter is sent.
		retrieveChannelList(FILTER_ALL, -1, -1, false, false, isLiveOnly, callback);
	}
		
	/**
	 * Gets the channel list of the specified page.
	 * 
	 * @param page			Page number to retrieve (0 based).
	 * @param pageSize		Number of channels per page.
	 * @param callback		Callback for this event.
	 */
	public void getChanneList(final int page,
		final int pageSize,
		final boolean isLiveOnly, 
		final BaseAioEvent callback) {
	    
		retrieveChannelList(FILTER_ALL, page, pageSize, false, false, isLiveOnly, callback);
	}
	
	/**
	 * Gets the channel list of the specified page.
	 * 
	 * @param channelTag	Channel tag to filter by.
	 * @param page			Page number to retrieve (0 based).
	 * @param pageSize		Number of channels per page.
	 * @param callback		Callback for this event.
	 */
	public void getChanneList(final String channelTag,
	    final int page,
		final int pageSize,
		final boolean isLiveOnly, 
		final BaseAioEvent callback) {
	    
		// The tag is appended to the prefix with no separator, e.g. tag "news" gives "filternews".
		// A null tag gives "filternull".
		final String filter = FILTER + channelTag;
		retrieveChannelList(filter, page, pageSize, false, false, isLiveOnly, callback);
	}
	
	/**
	 * Gets all channels (including disabled channels).
	 * 
	 * @param page		Page number to retrieve (0 based).
	 * @param pageSize	Number of channels per page.
	 * @param callback	Callback for this event
	 */
	public void getAllChannelList(final int page,
		final int pageSize,
		final BaseAioEvent callback) {
	    
		// This is the only caller here that includes disabled channels. Live filtering is off for
		// it.
		retrieveChannelList(FILTER_ALL, page, pageSize, false, true, false, callback);
	}
	
	/**
	 * Gets the channel list of the specified page.
	 * 
	 * @param searchValue	Search string
	 * @param page			Page number to retrieve (0 based).
	 * @param pageSize		Number of channels per page.
	 * @param callback		Callback for this event.
	 */
	public void searchChannelList(final String searchValue,
	    final int page, final int pageSize,
		final boolean isLiveOnly, 
		final BaseAioEvent callback) {
	    
		// The search text is appended with no separator, e.g. "abc" gives "searchabc".
		final String filter = FILTER_SEARCH + searchValue;
		retrieveChannelList(filter, page, pageSize, false, false, isLiveOnly, callback);
	}
    
	/**
	 * Gets the full image URL for the specified channel object.
	 * @param channel			Channel to get image for.
	 */
	public String buildChannelImageUrl(final Channel channel) {
		// The channel must not be null. Only the stored image URL is passed to WebHelper for
		// formatting.
		final String url = channel.getImageURL();
		final WebHelper htmlHelper = new WebHelper();

		return htmlHelper.formatUrl(url);
	}
	
	/**
	 * Gets the list of filters to apply to the channel list.
	 * 
	 * @param callback			Callback for this event.
	 */
	public void getChannelFilterList(final boolean isLiveOnly, final BaseAioEvent callback) {
		// IR channels are excluded unless the three-argument overload is used.
		getChannelFilterList(false, isLiveOnly, callback);
	}
	
	/**
     * Gets the list of filters to apply to the channel list.
     * 
     * @param callback          Callback for this event.
     */
	public void getChannelFilterList(final boolean includeIRChannels, 
	    final boolean isLiveOnly, 
        final BaseAioEvent callback) {
        retrieveChannelFilterList(includeIRChannels, isLiveOnly, callback);
    }
	
	private void retrieveChannelList(final String filter, 
	    final int page, final int pageSize,
	    final boolean includeIRBlasted,
	    final boolean includeDisabled,
		final boolean liveOnly, 
	    final BaseAioEvent callback) {
	    
		final String token = WebSettings.getInstance().getServerToken();
		final RequestParams requestParams = new RequestParams();
		requestParams.put("EntityType", "channels");
		requestParams.put("filter", filter);
		requestParams.put("token", token);
		
		// Optional flags are sent as the string "true" and only when set. When false, the
		// parameter is left out entirely rather than sent as false.
		if (includeIRBlasted) {
		    requestParams.put("includeIRChannels", "true");
		}
		
		if (includeDisabled) {
		    requestParams.put("includeDisabled", "true");
		}
		
		if (liveOnly) {
		    requestParams.put("liveOnly", "true");
		}
		
		// negative values mean no paging
		if (page >= 0 && pageSize >= 0) {
    		requestParams.put("page", page);
    		requestParams.put("pageSize", pageSize);
		}
		
		final WebTaskListener webTaskListener = new WebTaskListener(callback);
		final WebTaskDetails webTaskDetails = new WebTaskDetails(AioConfig.getActionGetEntitiesUrl(),
				requestParams, true, webTaskListener);
		
		// Channel list and filter list requests share the CHANNEL_BAR tag.
		AsyncTaskManager.getInstance().executeNewWebTask(WebTaskItemTags.CHANNEL_BAR,
				webTaskDetails, new ChannelFactory());
	}
	
	private void retrieveChannelFilterList(boolean includeIRChannels,
	    final boolean liveOnly, 
	    final BaseAioEvent callback) {
		final String token = WebSettings.getInstance().getServerToken();
		final RequestParams requestParams = new RequestParams();
		requestParams.put("EntityType", "channelFilters");
		// Unlike retrieveChannelList, both flags are always sent, including false values.
		requestParams.put("includeIRChannels", includeIRChannels);
		requestParams.put("liveOnly", liveOnly);
		requestParams.put("token", token);

		final WebTaskListener webTaskListener = new WebTaskListener(callback);
		final WebTaskDetails webTaskDetails = new WebTaskDetails(AioConfig.getActionGetEntitiesUrl(),
				requestParams, false, webTaskListener);

		AsyncTaskManager.getInstance().executeNewWebTask(WebTaskItemTags.CHANNEL_BAR,
				webTaskDetails, new ChannelFilterListFactory());
	}
	
	public interface ChannelSettingsListener {
		void onChannelSettingsChanged(final int userID, final ChannelSettings channelSettings);
	}

}
