/*
 * Shows a horizontally paged bar of video thumbnails inside a fragment and reports selection,
 * clicks and page changes to the hosting activity. Each populateVideoBar variant builds a
 * VideoBarParameters subtype, pushes it onto the history helper and initializes the scroll view
 * from it. The scroll view then asks for pages through onLoadPageRequest, which fetches items
 * asynchronously through BaseAioVideoHelper and turns them into FrameLayouts tagged with their
 * model objects. Selection and click handling read those tags back to tell videos, playlists and
 * the back button apart. onAttach and onCreateView must both have run before any populate or click
 * method, because those use the history helper, the listener and the scroll view that these two
 * callbacks create.
 */
package tv.aio.android.client.views.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;

import tv.aio.android.client.R;
import tv.aio.android.client.config.AioConfig;
import tv.aio.android.client.config.UserSession;
import tv.aio.android.client.helpers.VideoBarHistoryHelper;
import tv.aio.android.client.helpers.VideoBarPlaybackQueue;
import tv.aio.android.client.helpers.ViewHelper;
import tv.aio.android.client.library.PagingHorizontalScrollView;
import tv.aio.android.client.library.RemoteImageView;
import tv.aio.android.client.model.BaseAioVideo;
import tv.aio.android.client.model.Channel;
import tv.aio.android.client.model.LiveChannel;
import tv.aio.android.client.model.SearchChannel;
import tv.aio.android.client.model.Video;
import tv.aio.android.client.model.VideoClip;
import tv.aio.android.client.model.VideoPlaylist;
import tv.aio.android.client.model.VideoScheduleItem;
import tv.aio.android.client.model.events.BaseAioEvent;
import tv.aio.android.client.model.helper.BaseAioVideoHelper;
import tv.aio.android.client.parameters.ChannelBarParameters;
import tv.aio.android.client.parameters.VideoBarAioSearchParameters;
import tv.aio.android.client.parameters.VideoBarChannelParameters;
import tv.aio.android.client.parameters.VideoBarParameters;
import tv.aio.android.client.parameters.VideoBarRelatedParameters;
import tv.aio.android.client.parameters.VideoBarShowHistoryParameters;
import tv.aio.android.client.parameters.VideoBarYoutubePlaylistParameters;
import tv.aio.android.client.parameters.VideoBarYoutubeSearchParameters;
import tv.aio.android.client.util.TimeUtil;

/**
 * Acts as listener for its own scroll view's selection, click, page-change and page-load events,
 * and as an image-loading listener that re-scrolls once a thumbnail has loaded.
 */
public class VideoBarFragment extends Fragment
        implements PagingHorizontalScrollView.OnSelectedItemListener,
                PagingHorizontalScrollView.OnLoadPageRequestListener,
                ImageLoadingListener {


    /**
     * Separator between the localized search label and the search term in bar titles.
     */
    private static final String EMPTY_SPACE = " ";
    private static final String LOG_TAG = "AIO_FRAGMENT_VIDEO_BAR";
    /**
     * Thumbnail URL value that marks a schedule item as carrying no schedule; createVideoBarLayout
     * compares the first item's URL against it.
     */
    private static final String NO_SCHEDULE_DATA = "{{NO_SCHEDULE_DATA}}";

    /**
     * Fetches page contents and builds thumbnail URLs; the same instance is handed to the playback
     * queue.
     */
    private BaseAioVideoHelper mBaseAioVideoHelper ;
    /**
     * Holds the playback order for next/previous; it is reset from the current bar only on user
     * clicks, in videoClick.
     */
    private VideoBarPlaybackQueue mVideoBarPlaybackQueue;

    /**
     * The hosting activity, cast in onAttach; every outgoing event goes through it.
     */
    private OnVideoBarEventListener mVideoBarEventListener;
    /**
     * Stack of VideoBarParameters whose top entry describes the bar currently shown, plus a backup
     * used by revertVideoBarParametersStack.
     */
    private VideoBarHistoryHelper mHistoryHelper;
    private PagingHorizontalScrollView mScrollView;

    /**
     * When true, the next page change clicks that page's selected item once and then clears the
     * flag.
     */
    private boolean  playVideoAfterPageChanged = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(LOG_TAG, "VideoBarFragment Inflated");

        // Both helpers are recreated on every view inflation, so the playback queue starts empty
        // whenever the view is rebuilt.
        mBaseAioVideoHelper = new BaseAioVideoHelper();
        mVideoBarPlaybackQueue = new VideoBarPlaybackQueue(mBaseAioVideoHelper);

        View v = inflater.inflate(R.layout.fragment_guide_thumbs, container, false);

        // Must run before any populate method, since all of them go through mScrollView.
        setupPagingScrollViewEvents(v);
        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails fast with ClassCastException when the host cannot receive bar events, so the
        // listener is never null after a successful attach.
        boolean activityImplementsListener = activity instanceof OnVideoBarEventListener;
        if (!activityImplementsListener) {
            Log.e(LOG_TAG, activity.toString() + " must implement OnVideoSelectedListener");
            throw new ClassCastException(activity.toString()
                    + " must implement OnVideoSelectedListener");
        }

        mVideoBarEventListener = (OnVideoBarEventListener) activity;
        // The history helper is built around the listener, which lets it report bar changes to the
        // activity itself.
        mHistoryHelper = new VideoBarHistoryHelper(mVideoBarEventListener);
    }

    /**
     * Called as selection moves; only the current item is acted on, dispatched by tag (Video) or
     * by view id (back, next, previous).
     */
    @Override
    public void onSelectedItemChanged(PagingHorizontalScrollView source, View currentItem, boolean isCurrent) {
        Log.i(LOG_TAG, "onSelectedItemChanged");

        if (!isCurrent || currentItem == null) {
            return;
        }

        if (currentItem.getTag() instanceof Video) {
            Video video = (Video) currentItem.getTag();
            mVideoBarEventListener.onVideoSelected(video);
        }
        else if (currentItem.getId() == R.id.layout_guide_playlist_thumb_back) {
            mVideoBarEventListener.onBackButtonSelected();
        }
        else if(currentItem.getId() == R.string.paging_horizontal_scrollview_next_id) {
            mVideoBarEventListener.onVideoBarNextButtonSelect();
        }
        else if (currentItem.getId() == R.string.paging_horizontal_scrollview_previous_id){
            mVideoBarEventListener.onVideoBarPreviousButtonSelect();
        }
    }

    @Override
    public void onSelectedItemClicked(PagingHorizontalScrollView source, View currentItem, int selectedItemIndex) {
        Log.i(LOG_TAG, "onSelectedItemClicked");

        // Records where the clicked item sits among the page's content; when a previous-page
        // button occupies the first slot the index is shifted down, e.g. selectedItemIndex 3 with
        // that button present is stored as 2.
        boolean isPreviousOrNextPageButton = mScrollView.isPagingView(currentItem);
        if (!isPreviousOrNextPageButton) {
            int i =  mScrollView.hasPreviousButton() ? selectedItemIndex - 1 : selectedItemIndex;
            mHistoryHelper.setPageItemSelection(i);
        }

        //clicking the whole selected item wont always return an actual video, so we need to account for this
        // by passing the selected items to the attemptOnVideoClick.
        boolean handledAsVideo = currentItem != null ? attemptOnVideoClick(currentItem) : false;

        if (!handledAsVideo && currentItem != null) {
            // Back-button layouts carry their layout resource id as tag, set in createFrameLayout,
            // so the tag comparison identifies them.
            if (currentItem.getTag() instanceof Integer && (int) currentItem.getTag() == R.layout.layout_guide_playlist_thumb_back) {

                // Pops the current bar and redraws from the new top; if nothing remains, the
                // scroll view is left as it is.
                mHistoryHelper.moveBackOneLayer();
                VideoBarParameters topVideoBarParameters = mHistoryHelper.getLatestVideoBarParametersCopy();
                if (topVideoBarParameters != null) {
                    initScrollViewFromVideoBarParameters(topVideoBarParameters);
                }
            }
        }

    }

    /**
     * Saves the page index in history, optionally plays the newly selected item, then refreshes
     * focus wiring and notifies listeners of the change.
     */
    @Override
    public void onCurrentPageChanged(PagingHorizontalScrollView source, int pageIndex, int pageSize) {
        Log.i(LOG_TAG, "onCurrentPageChanged");
        mHistoryHelper.setPageSelection(pageIndex);


        if(playVideoAfterPageChanged)
        {
            View  nextItem = mScrollView.getSelectedItem();
            attemptOnVideoClick(nextItem);

            playVideoAfterPageChanged = false;
        }

        setupPageUI(pageIndex, pageSize);
        mHistoryHelper.notifyVideoBarChanged();
    }

    /**
     * Does nothing once the view is gone or the fragment is detached, so late page events are
     * harmless.
     */
    private void setupPageUI(int pageIndex, int pageSize) {
        View v = getView();

        if (v == null || mVideoBarEventListener == null) return;

        int nextFocusId = mVideoBarEventListener.onVideoBarGetNextFocusUpId();

        ViewGroup videoThumbGroup = (ViewGroup)v.findViewById(R.id.container_video_bar);
        // Points every thumbnail's up-focus at the view id the activity supplies, so pressing up
        // leaves the bar for that view.
        ViewHelper.setNextFocusIdForViewGroup(videoThumbGroup, nextFocusId, ViewHelper.Direction.UP);

        mVideoBarEventListener.onVideoBarCurrentPageChange(this, pageIndex, pageSize);
    }

    /**
     * Invoked by the scroll view when a page is needed; if the history is empty nothing is fetched
     * and pageCallback is never called.
     */
    @Override
    public void onLoadPageRequest(
            final PagingHorizontalScrollView source,
            final int requestedPage,
            final BaseAioEvent pageCallback) {

        Log.i(LOG_TAG, "onLoadPageRequest");

        VideoBarParameters videoBarParameters = mHistoryHelper.getLatestVideoBarParametersCopy();
        if (videoBarParameters != null) {
            // Final alias so the anonymous callback builds the page with the parameters of this
            // request, not whatever is on top when the fetch finishes.
            final VideoBarParameters videoBarParams = videoBarParameters;
            int currentPage = videoBarParameters.getCurrentPage();

            // The requested page is set on the parameters handed to the fetch; the log lines below
            // print the stored top entry's page alongside for comparison.
            videoBarParameters.setCurrentPage(requestedPage);
            Log.i(LOG_TAG, "currentPage: "+currentPage);
            Log.i(LOG_TAG, "requestedPage: "+requestedPage);
            Log.i(LOG_TAG, "videoBarParameters.getCurrentPage(): "+videoBarParameters.getCurrentPage());
            Log.i(LOG_TAG, "historyHelper.getLatestVideoBarParametersCopy().getCurrentPage(): "+mHistoryHelper.getLatestVideoBarParametersCopy().getCurrentPage());

            BaseAioEvent firstCallBackAioEvent = new BaseAioEvent()
            {
                @Override
                public void onEvent(Object... params) {
                    // The fetch completes asynchronously, so the fragment may have been detached
                    // or the history cleared meanwhile; either case drops the result.
                    Activity activity = getActivity();
                    VideoBarParameters topVideoBarParameters = mHistoryHelper.getLatestVideoBarParametersCopy();
                    if (params == null ||
                            topVideoBarParameters == null ||
                            activity == null ||
                            (!(params instanceof BaseAioVideo[]))) {
                        return;
                    }

                    BaseAioVideo [] baseAioVideos = (BaseAioVideo[]) params;
                    ArrayList<FrameLayout> frameLayoutList = createVideoBarLayout(requestedPage, activity, videoBarParams, baseAioVideos);
                    pageCallback.onEvent(frameLayoutList);
                }
            };

            mBaseAioVideoHelper.getVideoClipList(videoBarParameters, firstCallBackAioEvent);
        }
    }

    /**
     * Builds the views for one page: an optional back button first, then either one thumbnail per
     * item, a single live-channel card, or a "no results" card on an empty first page.
     */
    private ArrayList<FrameLayout> createVideoBarLayout(int requestedPage, Activity activity, VideoBarParameters videoBarParameters, BaseAioVideo[] baseAioVideos) {
        ArrayList<FrameLayout> frameLayoutList = new ArrayList<FrameLayout>();
        FrameLayout frameLayout;
        // Despite its name, true means "render items as thumbnails"; it turns false only when the
        // first item is a schedule item whose thumbnail URL is the no-schedule marker.
        boolean isVideoScheduleItem = true;

        // An empty page after the first gets no back button, so the bar does not end with a lone
        // back button.
        boolean shouldAddPlaylistBackButton = baseAioVideos.length != 0 || requestedPage == 0;

        if (shouldAddPlaylistBackButton &&  mHistoryHelper.hasHistory()) {
            frameLayout = createBackButtonLayout();
            frameLayoutList.add(frameLayout);
        }

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Log.i(LOG_TAG, "baseAioVideos length: " + baseAioVideos.length );

        if (baseAioVideos.length > 0) {
            if (baseAioVideos[0] instanceof VideoScheduleItem) {

                if (baseAioVideos[0].getThumbUrl() != null) {

                    isVideoScheduleItem = baseAioVideos[0].getThumbUrl().equals(NO_SCHEDULE_DATA) ? false : true;
                }

            }
            if (isVideoScheduleItem) {
                for (BaseAioVideo baseAioVideo: baseAioVideos) {

                    frameLayout = createFrameLayoutFromVideo(inflater, baseAioVideo);
                    frameLayoutList.add(frameLayout);
                }
            } else {
                // Only the first item is shown in this case, as a message card tagged with that
                // item.
                frameLayout = createLiveChannelLayout(inflater, baseAioVideos[0]);
                frameLayoutList.add(frameLayout);
            }
        } else if (requestedPage == 0) {
            //Empty set of video items on initial request, so send information to User

            frameLayout = (FrameLayout) inflater.inflate(R.layout.layout_guide_no_video_msg,
                    mScrollView.getScrollingLayout(), false);

            Button messageButton = (Button) frameLayout.findViewById(R.id.btn_no_results_message);
            if (messageButton != null) {

                // The placeholder tag keeps the card distinguishable from the back button, whose
                // tag is an Integer.
                frameLayout.setTag(new VideoClip());

                setMessageButtonText(videoBarParameters, messageButton);

                // The card is added only if the layout holds the expected button; otherwise the
                // first page stays empty.
                frameLayoutList.add(frameLayout);
            }
        }
        return frameLayoutList;
    }

    /**
     * Picks the empty-result text from the parameters' runtime type; any other type keeps the
     * layout's default text.
     */
    private void setMessageButtonText(VideoBarParameters videoBarParameters, Button messageButton) {
        if (videoBarParameters instanceof  VideoBarChannelParameters) {
            if (((VideoBarChannelParameters) videoBarParameters).getIsLiveChannel()) {

                messageButton.setText(getString(R.string.videobarfragment_no_live_channel_videos));
            } else {

                messageButton.setText(getString(R.string.videobarfragment_no_channel_videos));
            }
        } else if (videoBarParameters instanceof VideoBarYoutubePlaylistParameters) {

            messageButton.setText(getString(R.string.videobarfragment_no_playlist_videos));
        } else if (videoBarParameters instanceof VideoBarShowHistoryParameters) {

            messageButton.setText(getString(R.string.videobarfragment_no_show_history_videos));
        } else if (videoBarParameters instanceof VideoBarAioSearchParameters || videoBarParameters instanceof VideoBarYoutubeSearchParameters) {

            messageButton.setText(getString(R.string.videobarfragment_no_search_videos));
        } else if (videoBarParameters instanceof VideoBarRelatedParameters) {

            messageButton.setText(getString(R.string.videobarfragment_no_related_videos));
        }
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // A finished thumbnail load can shift item positions, so the bar scrolls back to the
        // selected item, passing whether focus currently lies inside the scroll view.
        mScrollView.scrollToSelectedItem(false, mScrollView.findFocus() != null);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }

    /**
     * Callbacks the hosting activity must implement; onAttach refuses any activity that does not.
     */
    public interface OnVideoBarEventListener {

        public void onVideoBarCurrentPageChange(VideoBarFragment videoBarFragment, int pageIndex, int pageSize);

        public void onVideoBarParametersChanged(String channelBarId, Object object);

        public void onVideoBarPreviousButtonSelect();

        public void onVideoBarNextButtonSelect();

        public int onVideoBarGetNextFocusUpId();

        public void onVideoBarChannelBarParametersRevert(ChannelBarParameters param);

        public void onVideoSelected(Video video);

        public void onVideoClicked(Video video);

        public void onBackButtonSelected();
    }

    /**
     * Populates the video bar from the channel (regular or search) held by the ChannelBarParameters.
     * @param params
     */
    public void populateVideoBar(ChannelBarParameters params) {
        Log.i(LOG_TAG, "populateVideoBar ChannelBarParameters");
        if (params == null || params.getChannel() == null) return;

        Channel channel = params.getChannel();

        // A channel starts a new root bar, so previous navigation is discarded before the new
        // entry is pushed.
        mHistoryHelper.clearMainHistory();

        if (channel instanceof SearchChannel) {

            SearchChannel searchChannel = (SearchChannel) channel;

            SearchChannel.SearchTypes searchType = searchChannel.getSearchType();
            if (searchType == SearchChannel.SearchTypes.AIO) {
                VideoBarAioSearchParameters searchParameters = new VideoBarAioSearchParameters();

                searchParameters.setSearchString(searchChannel.getSearchTerm());
                searchParameters.setCurrentPage(0);
                searchParameters.setPageSize(AioConfig.getServerConfig().getNumberVideosPerPage());

                // Root bars start with arrow and selection at index 0; bars pushed on top of
                // existing history use 1, leaving index 0 to the back button that
                // createVideoBarLayout prepends when history exists.
                searchParameters.setPreviousArrowIndex(0);
                searchParameters.setOnPageLoadedSelectedIndex(0);

                searchParameters.setTitle(getString(R.string.videobarfragment_aio_search)+
                        EMPTY_SPACE + searchChannel.getSearchTerm());
                searchParameters.setResource(R.drawable.chan_search);

                // Keeping the channel bar state lets revertVideoBarParametersStack hand it back to
                // the activity.
                searchParameters.setChannelBarParameters(params);

                addToHistory(searchParameters);

            } else if (searchType == SearchChannel.SearchTypes.YOUTUBE) {
                VideoBarYoutubeSearchParameters searchParameters = new VideoBarYoutubeSearchParameters();

                searchParameters.setSearchString(searchChannel.getSearchTerm());
                searchParameters.setCurrentPage(0);
                searchParameters.setPageSize(AioConfig.getServerConfig().getNumberVideosPerPage());

                searchParameters.setPreviousArrowIndex(0);
                searchParameters.setOnPageLoadedSelectedIndex(0);

                searchParameters.setTitle(getString(R.string.videobarfragment_youtube_search)+
                        EMPTY_SPACE + searchChannel.getSearchTerm());
                searchParameters.setResource(R.drawable.chan_search);

                searchParameters.setChannelBarParameters(params);

                addToHistory(searchParameters);

            }

        } else {
            // Any non-search channel, live or not, becomes a channel bar; the live flag only
            // changes the empty-result message.
            VideoBarChannelParameters channelParameters = new VideoBarChannelParameters();

            channelParameters.setCurrentPage(0);
            channelParameters.setPageSize(AioConfig.getServerConfig().getNumberVideosPerPage());
            channelParameters.setChannelStringId(channel.getChannelId());
            channelParameters.setChannelId(channel.getId());
            channelParameters.setIsLiveChannel(channel instanceof LiveChannel);

            channelParameters.setPreviousArrowIndex(0);
            channelParameters.setOnPageLoadedSelectedIndex(0);

            channelParameters.setTitle(channel.getDisplayName());
            channelParameters.setResource(channel);
            channelParameters.setChannelBarParameters(params);

            addToHistory(channelParameters);
        }
    }

    /**
     * Opening a playlist pushes onto the existing history rather than clearing it, so the back
     * button returns to the previous bar; it is also the only populate path that focuses the first
     * item after loading.
     */
    public void populateVideoBar (VideoPlaylist playList) {
        Log.i(LOG_TAG, "populateVideoBar VideoPlaylist");
        if (playList != null) {

            VideoBarYoutubePlaylistParameters videoBarYoutubePlaylistParameters = new VideoBarYoutubePlaylistParameters();

            videoBarYoutubePlaylistParameters.setCurrentPage(0);
            videoBarYoutubePlaylistParameters.setPageSize(AioConfig.getServerConfig().getNumberVideosPerPage());
            videoBarYoutubePlaylistParameters.setPlaylistId(playList.getUrl());

            videoBarYoutubePlaylistParameters.setPreviousArrowIndex(1);
            videoBarYoutubePlaylistParameters.setOnPageLoadedSelectedIndex(1);
            videoBarYoutubePlaylistParameters.setTitle(playList.getTitle());
            videoBarYoutubePlaylistParameters.setResource(R.drawable.chan_playlist);

            addToHistory(videoBarYoutubePlaylistParameters, true);
        }
    }

    public void populateVideoBar (Video video) {
        Log.i(LOG_TAG, "populateVideoBar Video");
        if (video != null) {
            // Related videos are pushed on top of the current bar without clearing history.
            VideoBarRelatedParameters videoBarRelatedParameters = new VideoBarRelatedParameters();

            videoBarRelatedParameters.setVideo(video);
            videoBarRelatedParameters.setCurrentPage(0);
            videoBarRelatedParameters.setPageSize(AioConfig.getServerConfig().getNumberVideosPerPage());

            videoBarRelatedParameters.setPreviousArrowIndex(1);
            videoBarRelatedParameters.setOnPageLoadedSelectedIndex(1);
            videoBarRelatedParameters.setTitle(video.getTitle());
            videoBarRelatedParameters.setResource(R.drawable.chan_related);

            addToHistory(videoBarRelatedParameters);
        }

    }

    public void populateVideoBarFromShowHistory() {
        Log.i(LOG_TAG, "populateVideoBar Show History");

        // Like a channel, show history starts a new root bar.
        mHistoryHelper.clearMainHistory();

        VideoBarShowHistoryParameters showHistoryParameters = new VideoBarShowHistoryParameters();

        // The list is read from the user session when the bar is built, so later history changes
        // need a new populate call to appear.
        showHistoryParameters.setShowHistoryList(UserSession.getInstance(getActivity()).getShowHistory());
        showHistoryParameters.setCurrentPage(0);
        showHistoryParameters.setPageSize(AioConfig.getServerConfig().getNumberVideosPerPage());

        showHistoryParameters.setPreviousArrowIndex(0);
        showHistoryParameters.setOnPageLoadedSelectedIndex(0);
        showHistoryParameters.setTitle(getString(R.string.videobarfragment_history));
        showHistoryParameters.setResource(R.drawable.chan_history);

        addToHistory(showHistoryParameters);
    }


    /**
     * Unlike the channel search path, a live search pushes onto the current history and uses index
     * 1 for arrow and selection.
     */
    public void populateVideoBarFromLiveSearch(String searchString) {
        Log.i(LOG_TAG, "populateVideoBarFromLiveSearch");

        VideoBarAioSearchParameters videoBarParameters = new VideoBarAioSearchParameters();

        videoBarParameters.setSearchString(searchString);
        videoBarParameters.setCurrentPage(0);
        videoBarParameters.setPageSize(AioConfig.getServerConfig().getNumberVideosPerPage());

        videoBarParameters.setPreviousArrowIndex(1);
        videoBarParameters.setOnPageLoadedSelectedIndex(1);

        videoBarParameters.setTitle(getString(R.string.videobarfragment_live_search) + " " + searchString);
        videoBarParameters.setResource(R.drawable.chan_search);

        addToHistory(videoBarParameters);
    }

    /**
     * Reports the selected video without starting playback; non-video items are ignored.
     */
    public void selectVideo() {
        View v = mScrollView.getSelectedItem();
        if (null != mVideoBarEventListener && v.getTag() instanceof Video) {
            mVideoBarEventListener.onVideoSelected((Video)v.getTag());
        }
    }

    public void clickVideo() {
        View selectedItem = mScrollView.getSelectedItem();
        attemptOnVideoClick(selectedItem);
    }

    /**
     * Plays the queue's next entry without resetting the queue, so repeated calls walk forward; a
     * null result means the queue is exhausted.
     */
    public void clickNextVideo()
    {
        Video nextVideo = mVideoBarPlaybackQueue.getNext();
        if(nextVideo == null)
        {
            Log.i(LOG_TAG, "No more videos in playlist");
            return;
        }

        videoClick(nextVideo, false);
    }

    public void clickPreviousVideo()
    {
        Video previousVideo = mVideoBarPlaybackQueue.getPrevious();
        if(previousVideo == null)
        {
            Log.i(LOG_TAG, "No previous videos in playlist");
            return;
        }

        videoClick(previousVideo, false);
    }

    /**
     * Restores the history saved by the most recent videoClick, gives the activity a copy of that
     * bar's channel state and redraws the bar from it.
     */
    public void revertVideoBarParametersStack() {
        Log.i(LOG_TAG, "revertVideoBarParametersStack");
        mHistoryHelper.restoreBackupHistory();

        VideoBarParameters videoBarParameters = mHistoryHelper.getLatestVideoBarParametersCopy();
        if (videoBarParameters != null) {
            ChannelBarParameters channelBarParameters = videoBarParameters.getChannelBarParameters();
            if (channelBarParameters != null) {
                mVideoBarEventListener.onVideoBarChannelBarParametersRevert(new ChannelBarParameters(channelBarParameters));
            }
            initScrollViewFromVideoBarParameters(videoBarParameters);
        }
    }

    private void addToHistory(VideoBarParameters newVideoBarParameters) {
        addToHistory(newVideoBarParameters, false);
    }

    /**
     * History is updated before the scroll view is initialized, because the page loads it triggers
     * read the top history entry.
     */
    private void addToHistory(VideoBarParameters newVideoBarParameters, boolean focusFirstItemAfterInitialLoad) {
        if (newVideoBarParameters != null) {
            mHistoryHelper.addToHistory(newVideoBarParameters);

            initScrollViewFromVideoBarParameters(newVideoBarParameters, focusFirstItemAfterInitialLoad);
        }
    }

    /**
     * Returns true only for playlist or video tags, letting callers fall back to back-button
     * handling; playlist tags are tested first, so a tag matching both opens the playlist instead
     * of playing it.
     */
    private boolean attemptOnVideoClick(View selectedItem) {
        boolean clickHandled = false;

        if (selectedItem == null) return clickHandled;

        if(selectedItem.getTag() instanceof VideoPlaylist) {
            VideoPlaylist videoPlaylist = (VideoPlaylist)selectedItem.getTag();
            populateVideoBar(videoPlaylist);
            clickHandled =  true;
        } else if (selectedItem.getTag() instanceof  Video) {
            videoClick((Video) selectedItem.getTag(), true);
            clickHandled =  true;
        }

        return clickHandled;
    }

    /**
     * Notifies the activity, snapshots history so a later revert brings back this bar, and on user
     * clicks rebuilds the playback queue from the current bar and the scroll offset.
     */
    private void videoClick(Video videoClip, boolean isUserClick) {

        mVideoBarEventListener.onVideoClicked(videoClip);

        mHistoryHelper.backupHistory();

        if(isUserClick)
        {
            // Queue-driven plays skip this step, otherwise next/previous would restart the queue
            // at the bar's position.
            mVideoBarPlaybackQueue.setCurrentlyPlaying(mHistoryHelper.getLatestVideoBarParametersCopy(),
                    mScrollView.getVideoOffset());
        }
    }

    private void setupPagingScrollViewEvents(View v) {
        mScrollView = (PagingHorizontalScrollView) v.findViewById(R.id.paging_horizontal_scroll_view_video_bar);
        mScrollView.setOnSelectedItemListener(this);
        mScrollView.setOnLoadPageRequestListener(this);
    }

    /**
     * Returns null when detached; the back button has no image URL, so no remote load starts.
     */
    private FrameLayout createBackButtonLayout() {
        Activity activity = this.getActivity();
        if (activity == null) {
            return null;
        }
        FrameLayout backButtonLayout = null;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        backButtonLayout = createFrameLayout(R.layout.layout_guide_playlist_thumb_back,
                R.id.image_video_thumb, null, mScrollView.getScrollingLayout(), inflater);

        return backButtonLayout;
    }

    /**
     * Tags the layout with its own resource id, which identifies back buttons; callers building
     * video thumbnails replace this tag afterwards.
     */
    private FrameLayout createFrameLayout(int resourceId, int imageViewResId, String imageUrl,
                                          ViewGroup rootLayout, LayoutInflater inflater){

        FrameLayout frameLayout = (FrameLayout) inflater.inflate(resourceId, rootLayout, false);

        if (frameLayout != null) {

            frameLayout.setTag(resourceId);

            // A null URL leaves the image view untouched, which is how image-less layouts avoid a
            // load.
            if (imageUrl != null) {

                RemoteImageView remoteImageView = (RemoteImageView) frameLayout.findViewById(imageViewResId);

                remoteImageView.setUrl(imageUrl);
            }

        }


        return frameLayout;
    }

    /**
     * Reuses the no-results layout but tags it with the item, so the card still carries its
     * schedule item.
     */
    private FrameLayout createLiveChannelLayout (LayoutInflater inflater, BaseAioVideo baseAioVideo) {

        FrameLayout frameLayout = (FrameLayout) inflater.inflate(R.layout.layout_guide_no_video_msg,
                mScrollView.getScrollingLayout(), false);

        frameLayout.setTag(baseAioVideo);

        Button messageButton = (Button)frameLayout.findViewById(R.id.btn_no_results_message);
        messageButton.setText(getString(R.string.videobarfragment_no_live_channel_videos));

        return frameLayout;
    }

    /**
     * The model object replaces the layout-id tag and its id becomes the view id, which the
     * selection and click handlers rely on.
     */
    private FrameLayout createFrameLayoutFromVideo(LayoutInflater inflater, BaseAioVideo baseAioVideo){

        int resourceId = getResourceId(baseAioVideo);

        String imageUrl = mBaseAioVideoHelper.buildBaseAioVideoThumbUrl(baseAioVideo);

        FrameLayout frameLayout = createFrameLayout(resourceId, R.id.image_video_thumb, imageUrl, mScrollView.getScrollingLayout(), inflater);

        frameLayout.setTag(baseAioVideo);
        frameLayout.setId(baseAioVideo.getId());

        if (baseAioVideo instanceof  VideoScheduleItem) {

            setScheduleItemLayoutValue(frameLayout, (VideoScheduleItem) baseAioVideo);
        }

        return frameLayout;
    }

    /**
     * Chooses the thumbnail layout by item type; a schedule item is "live now" only when its start
     * is strictly before now and its end strictly after, so an item starting exactly now gets the
     * non-live layout.
     */
    private int getResourceId(BaseAioVideo baseAioVideo) {
        int returnVal;

        if(baseAioVideo instanceof VideoPlaylist) {

            returnVal = R.layout.layout_guide_playlist_thumb;
        } else if (baseAioVideo instanceof VideoScheduleItem) {

            VideoScheduleItem scheduleItem = (VideoScheduleItem)  baseAioVideo;

            DateTime currentDate = new DateTime();

            if (scheduleItem.getValidStartTime().isBefore(currentDate) && scheduleItem.getEndTime().isAfter(currentDate)) {

                returnVal = R.layout.layout_guide_live_play_thumb;
            } else {

                returnVal = R.layout.layout_guide_live_thumb;
            }


        } else {

            returnVal = R.layout.layout_guide_video_thumb;
        }

        return returnVal;
    }

    private void setScheduleItemLayoutValue(FrameLayout frameLayout, VideoScheduleItem scheduleItem) {
        Button liveScheduleTimeButton = (Button) frameLayout.findViewById(R.id.btn_live_schedule_time);

        String timeText;

        // Same live test as getResourceId: live items read "on now", others show their start time
        // formatted by TimeUtil for the activity.
        DateTime dateTime = new DateTime();
        if (scheduleItem.getValidStartTime().isBefore(dateTime) && scheduleItem.getEndTime().isAfter(dateTime)) {

            timeText = getResources().getString(R.string.videobarfragment_live_on_now);
        } else {

            DateTimeFormatter formatter = TimeUtil.getDateTimeFormatter(this.getActivity());

            DateTime startTime = scheduleItem.getValidStartTime();
            timeText = formatter.print(startTime);
        }

        liveScheduleTimeButton.setText(timeText);

    }

    private void initScrollViewFromVideoBarParameters(VideoBarParameters videoBarParameters) {
        initScrollViewFromVideoBarParameters(videoBarParameters, false);
    }

    /**
     * Initializes the scroll view from the given parameters, optionally focusing the first item after the initial load.
     * @param videoBarParameters
     * @param focusFirstItemAfterInitialLoad
     */
    private void initScrollViewFromVideoBarParameters(VideoBarParameters videoBarParameters, boolean focusFirstItemAfterInitialLoad) {
        Log.i(LOG_TAG, "initScrollViewFromVideoBarParameters");
        if (videoBarParameters != null) {
            mScrollView.setPlacePreviousArrowAtIndex(videoBarParameters.getPreviousArrowIndex());
            mScrollView.setOnPageLoadedSelectedIndex(videoBarParameters.getOnPageLoadedSelectedIndex());
            if (focusFirstItemAfterInitialLoad) {
                // Passing 0 as the second argument together with the focus flag asks the scroll
                // view to focus the first item once the initial page arrives.
                mScrollView.initialize(videoBarParameters.getCurrentPage(), 0, focusFirstItemAfterInitialLoad);
            } else {
                mScrollView.initialize(videoBarParameters.getCurrentPage());
            }

            //Reset the selected index used for subsequent page loads.
            mScrollView.setOnPageLoadedSelectedIndex(0);
        }
    }

    /**
     * Removes the displayed pages only; the history stack is unchanged, so a later redraw can
     * restore the bar.
     */
    public void clearVideoBar() {
        mScrollView.clearAllPages();
    }
}
