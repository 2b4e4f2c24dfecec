/*
 * Builds and drives a TV program guide grid of six channel rows covering 120 minutes from a
 * half-hour-aligned start, with each cell sized by how much of its program falls inside that
 * window. The channel list arrives asynchronously through ChannelHelper, and schedule data arrives
 * through VideoScheduleItemHelper into a VideoScheduleItemBlock. That block holds the current page
 * plus cached neighbour pages above, below, left and right, so paging reuses a cached neighbour
 * when present and otherwise requests everything. D-pad keys on cells either move focus between
 * rows or page the grid, and they are swallowed while a request is in flight. The row, first/last
 * channel indexes and current time position are shared state read and updated by paging, channel
 * up/down and focus restoring, with channel indexes wrapping around the end of the list.
 */
package tv.aio.android.client.views.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.DateTimeComparator;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;

import tv.aio.android.client.BaseGridActivity;
import tv.aio.android.client.R;
import tv.aio.android.client.config.AioConfig;
import tv.aio.android.client.config.UserSession;
import tv.aio.android.client.customfonts.view.FontableTextView;
import tv.aio.android.client.library.RemoteImageView;
import tv.aio.android.client.model.Channel;
import tv.aio.android.client.model.ChannelSettings;
import tv.aio.android.client.model.GridCell;
import tv.aio.android.client.model.LiveChannel;
import tv.aio.android.client.model.Video;
import tv.aio.android.client.model.VideoScheduleItem;
import tv.aio.android.client.model.VideoScheduleItemBlock;
import tv.aio.android.client.model.events.BaseAioEvent;
import tv.aio.android.client.model.helper.ChannelHelper;
import tv.aio.android.client.model.helper.VideoScheduleItemHelper;
import tv.aio.android.client.parameters.GridSearchParameters;
import tv.aio.android.client.util.TimeUtil;
import tv.aio.android.client.views.helpers.ImageLoaderHelper;

/**
 * Acts as the click, focus and key listener for every GridCell it creates, so all cell interaction
 * funnels into the handlers below; the host activity must implement GridEventListener.
 */
public class GridFragment extends Fragment implements View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener {

    public static final String LOG_TAG = GridFragment.class.getSimpleName();
    /**
     * Rows per page.
     */
    private final int NUM_ROWS = 6;
    /**
     * Minutes covered by one page; paging left or right shifts the grid start by this amount, and
     * cell weights are clipped to this window.
     */
    private final int GRID_TIME_SPAN = 120;
    /**
     * Minutes between header time labels; setupGridHeader labels successive header text views at
     * start, start+30, start+60 and so on.
     */
    private final int GRID_CELL_LENGTH = 30;
    private static final int AUTO_PAGE_THRESHOLD = 0;
    /**
     * Channels in the order ChannelHelper delivered them; every first/last index and row wrap
     * below is a position in this list.
     */
    private ArrayList<LiveChannel> mChannelList;
    private GridEventListener mGridEventListener;
    private ViewGroup mGridContainer;
    private ViewGroup mGridHeaderTime;
    /**
     * Holds the current page's channel-to-schedule map plus cached neighbour pages; after the
     * first reply, setVideoScheduleItemBlock merges later replies into this same instance.
     */
    private VideoScheduleItemBlock mVideoScheduleItemBlock;
    private ImageLoaderHelper mImageLoaderHelper;
    private ChannelHelper mChannelHelper;

    /**
     * Index in mChannelList of the bottom row's channel; getNextPageChannelIds starts one past it,
     * and -1 makes it start at index 0.
     */
    private int mLastChannelIndex;

    /**
     * Left edge time of the grid, set to the current half-hour floor when the view is created.
     */
    private DateTime mGridStart;
    private FontableTextView mGridHeaderDate;
    /**
     * Index in mChannelList of the top row's channel; getPrevPageChannelIds starts one before it.
     */
    private int mFirstChannelIndex;
    /**
     * Ids of the page being requested, sent as the center ids by getSearchParams.
     */
    private ArrayList<Integer> mCurrentChannelIds;
    /**
     * Time that decides which cell in a row gets focus: the first cell ending after it.
     * getCurrentPosition sets it to now when it is still null.
     */
    private DateTime mCurrentPosition;
    /**
     * Cleared once the first schedule load succeeds with a block or fails, so the intent channel
     * or last-watched channel is tuned only once.
     */
    private boolean mIsFirstLaunch = true;

    /**
     * When true, the next updateCurrentPosition moves mCurrentPosition onto the focused cell;
     * left/right keys and started playback set it, up/down keys clear it.
     */
    private boolean mChangeCurrentPosition = false;
    /**
     * Zero-based row within the page, expected in 0..NUM_ROWS-1; getCurrentChannelIndex and
     * getGridCellAtRow clamp it back into that range.
     */
    private int mCurrentRow = 0;
    /**
     * Set before a load so loadCurrentScheduleData plays the row at mCurrentRow once its cells
     * exist, then cleared there.
     */
    private boolean mPlayChannel = false;
    /**
     * Whether grid cells should be focusable; makeFocusable keeps it in sync, and each focus
     * request checks it first.
     */
    private boolean mFocusOnGrid = true;
    /**
     * True from sending a schedule request until its success or error callback runs; D-pad keys
     * and channel up/down are ignored meanwhile.
     */
    private boolean mBlockEventsWhileWebRequest = false;
    /**
     * Set by the settings listener; onResume reloads the channel list when it is set.
     */
    private boolean mChannelSettingsChanged = false;

    private ChannelHelper.ChannelSettingsListener mChannelSettingsListener;

    /**
     * Pixels removed from the channel number text for each digit the longest channel number has
     * beyond the shortest.
     */
    private static final int TEXT_SIZE_REDUCTION_FACTOR = 4;

    /**
     * Wires up views and starts at the current half hour with the first channel on top; setting
     * mPlayChannel makes the first rendered page start playback.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mChannelHelper = new ChannelHelper();
        mImageLoaderHelper = ImageLoaderHelper.getInstance();
        View inflatedView = inflater.inflate(R.layout.fragment_grid, container, false);
        setGridHeaderTime((ViewGroup) inflatedView.findViewById(R.id.grid_header_time_layout));
        setGridHeaderDate((FontableTextView) inflatedView.findViewById(R.id.grid_header_date));
        setGridContainer((ViewGroup) inflatedView.findViewById(R.id.container_grid));
        setGridStart(TimeUtil.getHalfHourFloor());
        setFirstChannelIndex(0);
        mPlayChannel = true;
        // Asynchronous: the channel callback later computes the first page ids and calls
        // loadGridBlock.
        setChannels();

        // The listener only marks the channel data stale; the reload waits for onResume.
        mChannelSettingsListener = new ChannelHelper.ChannelSettingsListener() {
            @Override
            public void onChannelSettingsChanged(int userId, ChannelSettings settings) {
                // invalidate the saved channel data.
                mChannelSettingsChanged = true;
            }
        };
        // Registered on a static helper, so it must be removed in onDestroyView to stop callbacks
        // into a destroyed view.
        ChannelHelper.addChannelSettingsListener(mChannelSettingsListener);

        return inflatedView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Casting here makes a host that does not implement GridEventListener fail at attach
            // time rather than at the first grid event.
            mGridEventListener = (GridEventListener) activity;
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, activity.toString()
                    + " must implement GridFragment.GridEventListener");
            throw new ClassCastException(activity.toString()
                    + " must implement GridFragment.GridEventListener");
        }
    }

    @Override
    public void onDestroyView() {
        ChannelHelper.removeChannelSettingsListener(mChannelSettingsListener);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Channels, and with them the grid, are reloaded only when settings changed; the flag is
        // cleared once the reload request has been issued.
        if(mChannelSettingsChanged) {
            setChannels();
            mChannelSettingsChanged=false;
        }
    }

    /* Event Handlers */
    @Override
    public void onClick(View v) {
        Log.i(LOG_TAG, "onClick");
        // Taps and center clicks on a cell ask for fullscreen playback.
        clickCell(v, true);
    }

    /**
     * Playback is requested only when the cell's program is airing now, meaning its valid start is
     * before now and its end after now; past or future cells only update the current position.
     * After playback, mChangeCurrentPosition makes updateCurrentPosition snap to this cell.
     */
    private void clickCell(View v, boolean goFullscreen) {
        if (v instanceof GridCell) {
            GridCell cell = (GridCell) v;
            if (getGridEventListener() != null && cell.getVideoScheduleItem().getValidStartTime().isBeforeNow() && cell.getVideoScheduleItem().getEndTime().isAfterNow()) {
                // trigger playback event if valid program
                getGridEventListener().onGridCellClicked(cell, goFullscreen);
                // Remembered so the first grid load after launch can return to this channel.
                UserSession.getInstance().setLastLiveChannelWatched(cell.getVideoScheduleItem().getChannelNumber());
                mChangeCurrentPosition = true;
            }
            updateCurrentPosition(cell);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only gaining focus counts; the host is told which program is selected, and the current
        // position follows the cell.
        if (hasFocus && v instanceof GridCell) {
            Log.i(LOG_TAG, "onFocusChange");
            GridCell cell = (GridCell) v;
            if (getGridEventListener() != null) {
                getGridEventListener().onVideoSelect(cell.getVideoScheduleItem());
            }
            updateCurrentPosition(cell);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only key-down on grid cells is handled; returning false lets Android's normal focus
        // search move to the neighbouring cell within a row.
        if (v instanceof GridCell && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mBlockEventsWhileWebRequest) {
                switch (keyCode) {
                    // Intercept D-pad events until current web request is finished
                    // that way we don't have to create a mechanism for cancelling web requests
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        return true;
                }
            } else {
                GridCell cell = (GridCell) v;
                // Defaults to consumed; branches that should let Android move focus to the
                // adjacent cell set it to false.
                boolean result = true;
                switch (keyCode) {
                    case (KeyEvent.KEYCODE_DPAD_UP):
                        mChangeCurrentPosition = false;
                        // From the top row the page is replaced by the previous six channels; from
                        // other rows focus moves one row up at the current time position.
                        if (cell.getTopEdge()) {
                            pageUp();
                        } else {
                            navigateUp();
                        }
                        break;
                    case (KeyEvent.KEYCODE_DPAD_DOWN):
                        mChangeCurrentPosition = false;
                        // From the bottom row the page is replaced by the next six channels; from
                        // other rows focus moves one row down.
                        if (cell.getIsBottomEdge()) {
                            pageDown();
                        } else {
                            navigateDown();
                        }
                        break;
                    case (KeyEvent.KEYCODE_DPAD_LEFT):
                        // Horizontal moves re-anchor the current position on the newly focused
                        // cell.
                        mChangeCurrentPosition = true;

                        // Paging left stops at the current half hour: when the grid already starts
                        // at the half-hour floor the key is passed through, so the grid never
                        // pages into the past. The check compares the ISO text of both times.
                        if (	cell.getIsLeftEdge() &&
                                !getGridStart().toString().equals(TimeUtil.getHalfHourFloor().toString())){
                            pageLeft();
                        } else {
                            result = false;
                        }
                        break;
                    case (KeyEvent.KEYCODE_DPAD_RIGHT):
                        mChangeCurrentPosition = true;

                        // At the last cell of a row the grid pages forward by GRID_TIME_SPAN;
                        // elsewhere focus moves to the next cell.
                        if (cell.getIsRightEdge()) {
                            pageRight();
                        } else {
                            result = false;
                        }
                        break;
                    // Page keys page the channels from any row, not only from the edge rows.
                    case KeyEvent.KEYCODE_PAGE_UP:
                        pageUp();
                        break;
                    case KeyEvent.KEYCODE_PAGE_DOWN:
                        pageDown();
                        break;
                    default:
                        result = false;
                }
                return result;
            }
        }

        return false;
    }


    /*
     * Page Up, Page Down, Page Right, Page Left
     */

    // Page Down is built with consideration for saving parts of the grid
    // that have already been loaded. The Left, Right, and Up pages are all
    // built off of this same architecture.
    private void pageRight() {
        // Pages forward in time: the shown data becomes the left cache, and the up/down caches are
        // dropped because they belong to the old time window.
        Log.i(LOG_TAG, "pageRight");
        setGridStart(getGridStart().plusMinutes(GRID_TIME_SPAN));
        getVideoScheduleItemBlock().setChannelsLeft(getVideoScheduleItemBlock().getChannelsCurrent());
        getVideoScheduleItemBlock().setChannelsUp(null);
        getVideoScheduleItemBlock().setChannelsDown(null);
        // check if the data for the next page is already cached
        if (getVideoScheduleItemBlock().getChannelsRight() != null && getVideoScheduleItemBlock().getChannelsRight().size() > 0) {
            getVideoScheduleItemBlock().setChannelsCurrent(getVideoScheduleItemBlock().getChannelsRight());
            getVideoScheduleItemBlock().setChannelsRight(null);

            // Center and left are already known, so only right, up and down are requested, and
            // loadCurrent false keeps the callback from redrawing the page.
            loadGridBlock(getSearchParams(false, false, true, true, true), false);
            loadCurrentScheduleData();
            getGridEventListener().onGridPageRight(getGridStart());
        } else {
            // data does not exist load next page
            getVideoScheduleItemBlock().setChannelsCurrent(null);
            loadGridBlock(getSearchParams(true, true, true, true, true), true);
        }
    }


    // method to page left
    private void pageLeft() {
        // Mirror of pageRight: the shown data becomes the right cache.
        Log.i(LOG_TAG, "pageLeft" );
        setGridStart(getGridStart().minusMinutes(GRID_TIME_SPAN));
        getVideoScheduleItemBlock().setChannelsRight(getVideoScheduleItemBlock().getChannelsCurrent());
        getVideoScheduleItemBlock().setChannelsUp(null);
        getVideoScheduleItemBlock().setChannelsDown(null);
        // check if the data for the next page is already cached
        if (getVideoScheduleItemBlock().getChannelsLeft() != null && getVideoScheduleItemBlock().getChannelsLeft().size() > 0) {
            getVideoScheduleItemBlock().setChannelsCurrent(getVideoScheduleItemBlock().getChannelsLeft());
            getVideoScheduleItemBlock().setChannelsLeft(null);

            loadCurrentScheduleData();
            // Skips the center and the right window, which are the cached page and the page just
            // left.
            loadGridBlock(getSearchParams(false, true, false, true, true), false);
            getGridEventListener().onGridPageLeft(getGridStart());
        } else {
            // data does not exist load next page
            getVideoScheduleItemBlock().setChannelsCurrent(null);
            loadGridBlock(getSearchParams(true, true, true, true, true), true);
        }
    }

    /* Paging between channels is designed so that the currently loaded
     * page of GridCells is saved and is available to the user.
     */
    private void pageUp() {
        Log.i(LOG_TAG, "pageUp");
        // Previous ids are taken from the old first index before it moves. With 20 channels and
        // first index 2 they are indexes 1,0,19,18,17,16, the first index becomes 16 and the last
        // becomes 21-20=1.
        setCurrentChannelIds(getPrevPageChannelIds());
        setFirstChannelIndex(getFirstChannelIndex() - NUM_ROWS);
        setLastChannelIndex(getFirstChannelIndex() + NUM_ROWS - 1);

        getVideoScheduleItemBlock().setChannelsLeft(null);
        getVideoScheduleItemBlock().setChannelsRight(null);
        getVideoScheduleItemBlock().setChannelsDown(getVideoScheduleItemBlock().getChannelsCurrent());
        // Focus lands on the bottom row after paging up; NUM_ROWS is one past the last row and
        // getGridCellAtRow clamps it to NUM_ROWS - 1.
        mCurrentRow = NUM_ROWS;

        // check if the data for the next page is already cached
        if (getVideoScheduleItemBlock().getChannelsUp() != null && getVideoScheduleItemBlock().getChannelsUp().size() > 0) {
            getVideoScheduleItemBlock().setChannelsCurrent(getVideoScheduleItemBlock().getChannelsUp());
            getVideoScheduleItemBlock().setChannelsUp(null);

            loadCurrentScheduleData();
            // Down is the page just shown, so it is not requested again.
            loadGridBlock(getSearchParams(false, true, true, true, false), false);
        } else {
            // data does not exist load next page
            getVideoScheduleItemBlock().setChannelsCurrent(null);
            loadGridBlock(getSearchParams(true, true, true, true, true), true);
        }
    }

    private void pageDown() {
        Log.i(LOG_TAG, "pageDown");
        // Next ids start one past the old last index. With 20 channels and first index 18, the
        // first index becomes 24-20=4 and the last 9.
        setCurrentChannelIds(getNextPageChannelIds());
        setFirstChannelIndex(getFirstChannelIndex() + NUM_ROWS);
        setLastChannelIndex(getFirstChannelIndex() + NUM_ROWS - 1);

        getVideoScheduleItemBlock().setChannelsUp(getVideoScheduleItemBlock().getChannelsCurrent());
        getVideoScheduleItemBlock().setChannelsLeft(null);
        getVideoScheduleItemBlock().setChannelsRight(null);
        // Focus lands on the top row after paging down.
        mCurrentRow = 0;

        // check if the data for the next page is already cached
        if (getVideoScheduleItemBlock().getChannelsDown() != null && getVideoScheduleItemBlock().getChannelsDown().size() > 0) {

            getVideoScheduleItemBlock().setChannelsCurrent(getVideoScheduleItemBlock().getChannelsDown());
            getVideoScheduleItemBlock().setChannelsDown(null);

            loadCurrentScheduleData();
            // Up is the page just shown, so it is not requested again.
            loadGridBlock(getSearchParams(false, true, true, false, true), false);
        } else {
            // data does not exist load next page
            getVideoScheduleItemBlock().setChannelsCurrent(null);
            loadGridBlock(getSearchParams(true, true, true, true, true), true);
        }
    }

    public boolean goToChannel(Integer chanNum, boolean playChannel) {
        // Defaults to going fullscreen when the channel plays.
        return goToChannel(chanNum, playChannel, true);
    }

    /**
     * Walks the list in order. An exact number match is played; otherwise, at the first channel
     * whose number exceeds the request, it shows without playback the nearest lower channel seen,
     * or the first channel if none was lower. With channels 2,4,7, a request for 5 shows 4, a
     * request for 1 shows 2 and a request for 9 returns false. Picking the nearest lower channel
     * this way relies on ascending channel order in the list.
     */
    public boolean goToChannel(Integer chanNum, boolean playChannel, boolean goFullscreen) {
        boolean loadedResult = false;

        Log.d(LOG_TAG, "goToChannel()-" + chanNum);

        ArrayList<LiveChannel> chanList = getChannelList();
        LiveChannel lowChan = null;

        for (LiveChannel chan : chanList) {
            if (chan.getChannelNumber().equals(chanNum)) {
                loadedResult = loadPageAtChannel(chan, playChannel, goFullscreen);
                break;
            }

            if (chanNum > chan.getChannelNumber()) {
                lowChan = chan;
            } else {
                // A near match leaves fullscreen so the grid showing the nearby channel is
                // visible.
                getGridEventListener().onExitFullScreenRequest();
                if (lowChan == null){
                    lowChan = chanList.get(0);
                }
                loadedResult = loadPageAtChannel(lowChan, false, goFullscreen);
                break;
            }
        }

        return loadedResult;
    }

    private boolean loadPageAtChannel(LiveChannel chan, boolean playChannel) {
        // Defaults to going fullscreen when playback is requested.
        return loadPageAtChannel(chan, playChannel, true);
    }

    /**
     * If the channel is already on the rendered page, only the row changes, and that row is played
     * or focused. Otherwise the page is rebuilt with the channel as its top row, every cache is
     * dropped, and the new load plays it when playChannel is set.
     */
    private boolean loadPageAtChannel(LiveChannel chan, boolean playChannel, boolean goFullscreen) {
        ArrayList<LiveChannel> chanList = getChannelList();
        int chanIndex = chanList.indexOf(chan);
        try {

            // Row numbers come from the map's iteration order, which matches the rendered rows
            // because loadCurrentScheduleData sorts the map into a LinkedHashMap before drawing
            // them.
            Set<LiveChannel> currentChannels = getVideoScheduleItemBlock().getChannelsCurrent().keySet();
            Iterator<LiveChannel> curChanIt = currentChannels.iterator();
            int currentRow = 0;
            while (curChanIt.hasNext()) {
                LiveChannel liveChannel = curChanIt.next();
                if (liveChannel.getId() == chan.getId()) {
                    if (mCurrentRow >= NUM_ROWS) {
                        Log.d(LOG_TAG, "mCurrentROW IS GREATER THAN NUMROWS");
                    }
                    mCurrentRow = currentRow;
                    if (playChannel) {
                        loadCurrentRowVideo(goFullscreen);
                    } else {
                        makeFocusable(true);
                        navigateToCurrentPosition();
                    }
                    return true;
                }
                currentRow++;
            }

            mCurrentRow = 0;

            mPlayChannel = playChannel;
            // go to page containing aprox. sub channel
            setLastChannelIndex(chanIndex - 1);
            setCurrentChannelIds(getNextPageChannelIds());
            setFirstChannelIndex(chanIndex);

            setLastChannelIndex(getFirstChannelIndex() + NUM_ROWS - 1);

            getVideoScheduleItemBlock().setChannelsCurrent(null);
            getVideoScheduleItemBlock().setChannelsDown(null);
            getVideoScheduleItemBlock().setChannelsUp(null);
            getVideoScheduleItemBlock().setChannelsLeft(null);
            getVideoScheduleItemBlock().setChannelsRight(null);

            // Cells stay unfocusable until the new page renders; loadCurrentScheduleData restores
            // focusability from mFocusOnGrid, which is set true here.
            makeFocusable(false);
            mFocusOnGrid = true;
            loadGridBlock();

            return true;
        } catch (NullPointerException e) {
            e.printStackTrace();
            makeFocusable(true);
            navigateToCurrentPosition();

            return false;
        }
    }

    /*
     * Channel Up, Channel Down
     */
    public void channelUp(boolean loadChannel) {
        // Moves to the channel after the current row's channel, wrapping from the last to the
        // first, and plays it when loadChannel is set; ignored while a request is in flight.
        if (mBlockEventsWhileWebRequest) {
            Log.d(LOG_TAG, "Ignoring channelUp while waiting for web request to finish");
        } else {

            Log.d(LOG_TAG, "ChannelUp()");
            int currentChannelIndex = getCurrentChannelIndex();


            if (currentChannelIndex == (getChannelList().size()
                    - 1)) {
                currentChannelIndex = 0;
            } else {
                currentChannelIndex = currentChannelIndex + 1;
            }

            loadPageAtChannel(getChannelList().get(
                            currentChannelIndex),
                    loadChannel);
        }
    }

    /**
     * Moves to the channel before the current row's channel, wrapping from the first to the last;
     * ignored while a request is in flight.
     */
    public void channelDown(boolean loadChannel) {
        if (mBlockEventsWhileWebRequest) {
            Log.d(LOG_TAG, "Ignoring channelDown while waiting for web request to finish");
        } else {
            Log.d(LOG_TAG, "ChannelDown()");
            int currentChannelIndex = getCurrentChannelIndex();

            if (currentChannelIndex == 0) {
                // last channel
                currentChannelIndex = getChannelList().size() - 1;
            } else {
                currentChannelIndex = currentChannelIndex - 1;
            }

            loadPageAtChannel(getChannelList().get(
                            currentChannelIndex),
                    loadChannel);
        }
    }

    /**
     * Clamps an out-of-range row into 0..NUM_ROWS-1, then maps it to a list index modulo the list
     * size; first index 18, row 3 and 20 channels give index 1.
     */
    private int getCurrentChannelIndex() {
        if (mCurrentRow < 0) {
            Log.e(LOG_TAG, "getCurrentChannelIndex: mCurrentRow is less than 0");
            mCurrentRow = 0;
        } else if (mCurrentRow >= NUM_ROWS) {
            Log.e(LOG_TAG, "getCurrentChannelIndex: mCurrentRow is greater than 5");
            mCurrentRow = NUM_ROWS - 1;
        }
        return (getFirstChannelIndex() + mCurrentRow) % getChannelList().size();
    }

    /*
     * Setup of Grid Data
     */

    /*
     * This is called to create the header that is above the grid
     */
    public void setupGridHeader() {
        // Labels each FontableTextView child of the time header with successive half-hour times
        // from the grid start, skipping other children; labels are formatted by TimeUtil and
        // lowercased.
        Log.i(LOG_TAG, "setupGridHeader");
        setGridHeaderDate();
        if (getGridStart() != null) {
            // Built in the default time zone at the grid start's instant, so labels show
            // device-local times.
            DateTime dt = new DateTime().withMillis(getGridStart().getMillis());
            for (int i = 0; i < mGridHeaderTime.getChildCount(); i++) {
                View v = mGridHeaderTime.getChildAt(i);
                if (v instanceof FontableTextView) {
                    ((FontableTextView) v).setText(dt.toString(TimeUtil.getDateTimeFormatter(getActivity())).toLowerCase());
                    dt = dt.plusMinutes(GRID_CELL_LENGTH );
                }
            }
        }
    }

    /**
     * Requests live channels. A reply typed as Channel[] is stored, the digit count is updated,
     * the first page's ids are computed and the grid is loaded; other replies are ignored.
     */
    private void setChannels() {
        BaseAioEvent callback = new BaseAioEvent() {
            @Override
            public void onEvent(Object... params) {
                if (params instanceof Channel[]) {
                    LiveChannel[] videoChannels = Arrays.copyOf(params, params.length, LiveChannel[].class);
                    ArrayList<LiveChannel> channelsArrayList = new ArrayList<>(Arrays.asList(videoChannels));
                    setChannelList(channelsArrayList);
                    determineMaxLength();
                    // Last index -1 makes getNextPageChannelIds start at index 0; afterwards it is
                    // set to the bottom row of that first page.
                    setLastChannelIndex(-1);
                    setCurrentChannelIds(getNextPageChannelIds());
                    setLastChannelIndex(NUM_ROWS - 1);
                    loadGridBlock();
                }
            }
        };
        ChannelHelper.getLiveChannels(true, callback);
    }

    /**
     * Finds the maximum channel by LiveChannel's own ordering and stores its digit count in the
     * activity's shared max length, for example 4 for 1234. Rows use that value to shrink the
     * channel number text.
     */
    private void determineMaxLength() {
        if (!getChannelList().isEmpty()) {
            LiveChannel highestChanNum = Collections.max(getChannelList());
            int length = highestChanNum.getChannelNumber().toString().length();
            if(length != BaseGridActivity.getMaxChannelLength()) {
                BaseGridActivity.setMaxChannelLength(length);
            }
        }
    }

    private void loadGridBlock() {
        // Requests the center page and the right, up and down neighbours, but not the left one.
        loadGridBlock(getSearchParams(true, false, true, true, true));
    }

    private void loadGridBlock(GridSearchParameters gridParams) {
        // Loads that render the page as soon as the reply arrives.
        loadGridBlock(gridParams, true);
    }

    /**
     * Does nothing until the channel list has arrived. On success the reply is merged into the
     * block and optionally rendered, and on the first load the intent channel, or else the last
     * watched channel, is tuned.
     */
    private void loadGridBlock(GridSearchParameters gridParams, final boolean loadCurrent) {
        if(mChannelList != null) {

            BaseAioEvent onComplete = new BaseAioEvent() {
                @Override
                public void onEvent(Object... params) {
                    // A reply without a block still clears the request flag below but leaves
                    // mIsFirstLaunch set, so first-launch tuning waits for a later successful
                    // load.
                    if(params != null && params.length > 0 && params[0] instanceof VideoScheduleItemBlock) {
                        setVideoScheduleItemBlock((VideoScheduleItemBlock)params[0]);
                        int lastChannel = UserSession.getInstance().getLastLiveChannelWatched();

                        if(loadCurrent) {
                            loadCurrentScheduleData();
                        }

                        if(mIsFirstLaunch) {
                            mIsFirstLaunch = false;
                            if(!loadChannelFromIntent()){
                                // Server configuration decides whether tuning the last channel at
                                // startup goes fullscreen.
                                boolean goFullscreenOnOpenLiveTv = AioConfig.getServerConfig().getGoFullscreenOnOpenLiveTv();
                                goToChannel(lastChannel, true, goFullscreenOnOpenLiveTv);
                            }
                        }
                    }
                    // Cleared on every reply, including ones that carry no block.
                    mBlockEventsWhileWebRequest = false;
                }
            };

            BaseAioEvent onProgress = new BaseAioEvent() {
                @Override
                public void onEvent(Object... params) {
                    //TODO implement progress if desired
                }
            };

            BaseAioEvent onError = new BaseAioEvent() {
                @Override
                public void onEvent(Object... params) {
                    // A failed first load gives up first-launch tuning instead of retrying it.
                    mIsFirstLaunch = false;
                    mBlockEventsWhileWebRequest = false;
                }
            };

            // Set before the request so keys arriving before the reply are swallowed.
            mBlockEventsWhileWebRequest = true;
            VideoScheduleItemHelper.getScheduleData(gridParams, onComplete, onProgress, onError);
        }
    }

    /**
     * Tunes the number passed in the activity's intent under ChannelNumber, treating -1 as
     * invalid, and removes the extra so later loads do not tune it again. Returns true whenever
     * goToChannel does, which includes falling back to a nearby lower channel.
     */
    private boolean loadChannelFromIntent() {
        Log.i(LOG_TAG, "loadChannelFromIntent()");
        boolean channelLoaded = false;
        Activity activity = getActivity();
        if(activity == null) {
            return channelLoaded;
        }
        Intent intent = activity.getIntent();
        if (intent.hasExtra("ChannelNumber")) {
            Integer chanNumber = intent.getIntExtra("ChannelNumber", -1);
            if (chanNumber != -1) {
                boolean channelExists = goToChannel(chanNumber, true);
                if (!channelExists) {
                    Log.i(LOG_TAG, "Channel " + chanNumber + " does not exist.");
                } else {
                    channelLoaded = true;
                }
            } else {
                Log.i(LOG_TAG, "Channel is not in a valid format.");
            }
            intent.removeExtra("ChannelNumber");
        }

        return channelLoaded;
    }

    /**
     * Placeholder for a gap, titled with the no-program-data string; loadCurrentScheduleData later
     * gives it the row's channel and playback source like any other item.
     */
    private VideoScheduleItem createNoDataItem(DateTime startTime, DateTime endTime) {
        VideoScheduleItem item = new VideoScheduleItem();
        item.setStartTime(startTime);
        item.setEndTime(endTime);
        item.setTitle(getString(R.string.grid_guide_no_program_data));
        return  item;
    }

    /**
     * Walks the items in order, tracking the previous end from the grid start, and inserts a
     * placeholder wherever the next item starts later, then pads to the grid end. For a
     * 10:00-12:00 grid with one item 10:30-11:00 the result is placeholder 10:00-10:30, the item,
     * then placeholder 11:00-12:00. An empty list gives one placeholder for the whole window. Gaps
     * come out right only when items are ordered by start.
     */
    private ArrayList<VideoScheduleItem> fillNoData(ArrayList<VideoScheduleItem> videoScheduleItemArrayList) {
        DateTimeComparator comparator = DateTimeComparator.getInstance();
        ArrayList<VideoScheduleItem> newList = new ArrayList<>(videoScheduleItemArrayList.size());

        DateTime lastEnd = getGridStart();
        for(VideoScheduleItem vsi : videoScheduleItemArrayList) {

            int diff = comparator.compare(vsi.getValidStartTime(), lastEnd);
            if(diff > 0) {
                VideoScheduleItem item = createNoDataItem(lastEnd, vsi.getValidStartTime());
                newList.add(item);
            }

            newList.add(vsi);
            lastEnd = vsi.getEndTime();
        }

        DateTime max = getGridStart().plusMinutes(GRID_TIME_SPAN);
        int diff = comparator.compare(lastEnd, max);
        if(diff < 0) {
            VideoScheduleItem item = createNoDataItem(lastEnd, max);
            newList.add(item);
        }

        return newList;
    }

    /**
     * Rebuilds every row from the current page map: header labels, one row per channel in sorted
     * order and cells for each gap-filled item. It then restores focusability and focus, and
     * starts playback if a load asked for it. Returns early when detached, when there is no
     * current page, or when there is no container.
     */
    private void loadCurrentScheduleData() {
        Activity activity = getActivity();
        if(activity == null){
            return;
        }
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (mVideoScheduleItemBlock.getChannelsCurrent() != null) {
            setupGridHeader();

            ViewGroup viewGroup = getGridContainer();
            if(viewGroup == null) {
                return;
            }

                    // Rows are rebuilt from scratch, so container child index equals map order,
                    // which getGridCellAtRow depends on.
                    getGridContainer().removeAllViews();

                    int row = 0;
                    // Must run before the loop so rows follow list order, including pages that
                    // wrap past the last channel.
                    sortLoopChannel();
                    for (Map.Entry<LiveChannel, ArrayList<VideoScheduleItem>> entry : mVideoScheduleItemBlock.getChannelsCurrent().entrySet()) {

                        row++;
                        boolean topEdge = row == 1;
                        boolean bottomEdge = row == mVideoScheduleItemBlock.getChannelsCurrent().size();

                        View gridRow = inflater.inflate(R.layout.layout_grid_row, mGridContainer, false);
                        LiveChannel liveChannel = getChannelList().get(getChannelList().indexOf(entry.getKey()));

                        // The first and last rendered rows reset the page's first and last
                        // indexes, so later paging starts from what is actually shown.
                        if (topEdge) {
                            setFirstChannelIndex(getChannelList().indexOf(liveChannel));
                        }

                        if (bottomEdge) {
                            setLastChannelIndex(getChannelList().indexOf(liveChannel));
                        }

                        FontableTextView chanTextView = (FontableTextView) gridRow.findViewById(R.id.grid_row_channel_text);
                        chanTextView.setText(liveChannel.getChannelNumber().toString());

                        // Each digit the longest number has over the shortest removes
                        // TEXT_SIZE_REDUCTION_FACTOR pixels; max 4 and min 2 digits shrink the
                        // text by 8 px.
                        int reduction = BaseGridActivity.getMaxChannelLength() - BaseGridActivity.getMinChannelLength();
                        if(reduction > 0)  {
                            chanTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, chanTextView.getTextSize() - (reduction * TEXT_SIZE_REDUCTION_FACTOR));
                        }

                        String imgUrl = mChannelHelper.buildChannelImageUrl(liveChannel);
                        RemoteImageView imageView = (RemoteImageView) gridRow.findViewById(R.id.grid_row_channel_image);
                        imageView.setUrl(imgUrl);
                        imageView.setDisplayImageOptions(ImageLoaderHelper.getInstance().configChannelThumbnails());

                        ViewGroup gridRowButtonViewGroup = (ViewGroup) gridRow.findViewById(R.id.grid_row_button_layout);

                        ArrayList<VideoScheduleItem> entryList = entry.getValue();
                        ArrayList<VideoScheduleItem> scheduleItemList = fillNoData(entryList);
                        for (int i = 0; i < scheduleItemList.size(); i++) {
                            VideoScheduleItem videoScheduleItem = scheduleItemList.get(i);
                            // Every item, placeholders included, gets the row's channel and
                            // playback source, so clicking any airing cell can tune the channel;
                            // HDMI inputs without a live video get the passthrough type.
                            videoScheduleItem.setChannelNumber(liveChannel.getChannelNumber());
                            videoScheduleItem.setChannelId(liveChannel.getId());
                            if (liveChannel.getLiveVideo() != null) {
                                videoScheduleItem.setUrl(liveChannel.getLiveVideo().getUrl());
                                videoScheduleItem.setVideoType(liveChannel.getLiveVideo().getVideoType());
                            } else if (liveChannel.getIsHDMI()) {
                                videoScheduleItem.setVideoType("passthrough");
                            }

                            // Items with no minutes inside the grid window get no cell.
                            GridCell cell = createGridCell(videoScheduleItem);
                            if (cell == null){
                                continue;
                            }
                            cell.setChannelIsHDMI(liveChannel.getIsHDMI());
                            cell.setIsTopEdge(topEdge);
                            cell.setIsBottomEdge(bottomEdge);
                            setCellListeners(cell);

                            // Edge flags mark the cells whose left/right keys trigger horizontal
                            // paging in onKey, using positions in the gap-filled list.
                            if (i == 0) {
                                cell.setIsLeftEdge(true);
                            }
                            if (i == scheduleItemList.size() - 1) {
                                cell.setIsRightEdge(true);
                            }

                            gridRowButtonViewGroup.addView(cell);
                        }

                        mGridContainer.addView(gridRow);
                    }
                    // Restores focusability removed by makeFocusable(false) during page loads and
                    // puts focus back on the current row at the current position.
                    makeFocusable(mFocusOnGrid);
                    navigateToCurrentPosition();
                    if (mPlayChannel) {
                        // Playback started by a load stays in the grid (goFullscreen false).
                        loadCurrentRowVideo(false); //TODO, if we want to allow autofullscreen at boot add an option
                        mPlayChannel = false;
                    }
        }
    }

    /**
     * Reorders the current page map to follow the channel list. If the page lacks either the
     * list's first or last channel, it simply sorts by LiveChannel ordering. If it holds both, the
     * page wraps past the end, so channels at or after the first index come first and those before
     * it follow, each group sorted; with 20 channels and first index 17, indexes 17,18,19 form the
     * first group and 0,1,2 the second.
     */
    private void sortLoopChannel() {
        LinkedHashMap<LiveChannel, ArrayList<VideoScheduleItem>> sortedList = new LinkedHashMap<LiveChannel, ArrayList<VideoScheduleItem>>();
        ArrayList<LiveChannel> channelsInDisplay = new ArrayList<LiveChannel>(getVideoScheduleItemBlock().getChannelsCurrent().keySet());
        ArrayList<LiveChannel> channelListBeforeFirstIndex = new ArrayList<LiveChannel>();
        ArrayList<LiveChannel> channelListAfterFirstIndex = new ArrayList<LiveChannel>();

        for (LiveChannel channel : channelsInDisplay) {
            int index = getChannelList().indexOf(channel);
            // Copies the IR channel number from the list entry onto the key object stored in the
            // page map.
            channel.setIRChannelNumber(getChannelList().get(index).getIRChannelNumber());
            if (index >= 0 && index < getFirstChannelIndex()) {
                channelListAfterFirstIndex.add(channel);
            } else {
                channelListBeforeFirstIndex.add(channel);
            }
        }

        if (!(((channelsInDisplay.indexOf(getChannelList().get(0)) != -1) && (channelsInDisplay.indexOf(getChannelList().get(getChannelList().size() - 1))) != -1))) {
            Collections.sort(channelsInDisplay);
            for (LiveChannel channels : channelsInDisplay) {
                ArrayList<VideoScheduleItem> videoScheduleItem = getVideoScheduleItemBlock().getChannelsCurrent().get(channels);
                sortedList.put(channels, videoScheduleItem);
            }
            getVideoScheduleItemBlock().setChannelsCurrent(sortedList);
        } else {
            // the page wraps around the end of the channel list
            Collections.sort(channelListBeforeFirstIndex);
            for (LiveChannel channels : channelListBeforeFirstIndex) {
                ArrayList<VideoScheduleItem> videoScheduleItem = getVideoScheduleItemBlock().getChannelsCurrent().get(channels);
                sortedList.put(channels, videoScheduleItem);
            }

            Collections.sort(channelListAfterFirstIndex);
            for (LiveChannel channels : channelListAfterFirstIndex) {
                ArrayList<VideoScheduleItem> videoScheduleItem = getVideoScheduleItemBlock().getChannelsCurrent().get(channels);
                sortedList.put(channels, videoScheduleItem);
            }
            getVideoScheduleItemBlock().setChannelsCurrent(sortedList);
        }
    }

    /**
     * Builds a request for the page at the grid start: the current ids, the next and previous six
     * ids from the present first/last indexes, and flags choosing which of the center and four
     * neighbour windows to fetch. Callers update indexes and current ids first, so the neighbour
     * ids surround the new page.
     */
    private GridSearchParameters getSearchParams(boolean loadCenter, boolean loadLeft, boolean loadRight, boolean loadUp, boolean loadDown) {

        ArrayList<Integer> channelIds = getCurrentChannelIds();
        ArrayList<Integer> nextChannelIds = getNextPageChannelIds();
        ArrayList<Integer> prevChannelIds = getPrevPageChannelIds();
        GridSearchParameters p = new GridSearchParameters();
        p.setCurrentChannelIds(channelIds);
        p.setChannelIdsDown(nextChannelIds);
        p.setChannelIdsUp(prevChannelIds);

        p.setLoadCenter(loadCenter);
        p.setLoadLeft(loadLeft);
        p.setLoadRight(loadRight);
        p.setLoadUp(loadUp);
        p.setLoadDown(loadDown);

        DateTimeZone dtzUTC = DateTimeZone.UTC;
        // The start is sent as epoch milliseconds, which are the same in any zone.
        DateTime updatedTime = new DateTime(dtzUTC).withMillis(getGridStart().getMillis());
        long convertedTime = updatedTime.getMillis();

        p.setStartTime(convertedTime);

        return p;
    }

    /**
     * Collects NUM_ROWS ids starting one past the last index and wrapping to index 0. With 20
     * channels and last index 19 it returns indexes 0..5; with 4 channels the ids repeat as
     * 0,1,2,3,0,1. A missing or empty list gives an empty result.
     */
    private ArrayList<Integer> getNextPageChannelIds() {
        ArrayList<Integer> channelIds = new ArrayList<Integer>();
        if (getChannelList() != null && getChannelList().size() > 0) {
            int currentChannelIndex;
            if (getLastChannelIndex() == getChannelList().size() - 1) {
                currentChannelIndex = 0;
            } else {
                currentChannelIndex = getLastChannelIndex() + 1;
            }

            for (int i = 0; i < NUM_ROWS; i++) {
                if (currentChannelIndex == getChannelList().size()) {
                    currentChannelIndex = 0;
                }
                LiveChannel start = getChannelList().get(currentChannelIndex);
                channelIds.add(start.getId());
                currentChannelIndex++;
            }
        }
        return channelIds;
    }

    /**
     * Collects NUM_ROWS ids downward from one before the first index, wrapping below 0 to the end,
     * so they come in reverse order; first index 0 of 20 gives 19,18,17,16,15,14.
     */
    private ArrayList<Integer> getPrevPageChannelIds() {
        ArrayList<Integer> channelIds = new ArrayList<Integer>();
        if (getChannelList() != null && getChannelList().size() > 0) {
            int currentChannelIndex;
            if (getFirstChannelIndex() == 0) {
                currentChannelIndex = getChannelList().size() - 1;
            } else {
                currentChannelIndex = getFirstChannelIndex() - 1;
            }

            for (int i = 0; i < NUM_ROWS; i++) {
                if (currentChannelIndex == -1) {
                    currentChannelIndex = getChannelList().size() - 1;
                }
                LiveChannel start = getChannelList().get(currentChannelIndex);
                channelIds.add(start.getId());
                currentChannelIndex--;
            }

        }
        return channelIds;
    }

    /**
     * The weight is the item's minutes inside the window, and zero widths with weights make each
     * row split its width in proportion; 30 minutes of 120 takes a quarter of the row. Returns
     * null when the weight is zero or negative.
     */
    private GridCell createGridCell(VideoScheduleItem item) {
        GridCell gridCell = null;
        int itemWeight = weightForVideoGridCell(item);
        if (itemWeight > 0) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated without a parent, so layout params are set explicitly before the cell is
            // added to the row.
            gridCell = (GridCell) inflater.inflate(R.layout.layout_grid_row_cell, null);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, itemWeight);
            gridCell.setLayoutParams(param);
            gridCell.setVideoScheduleItem(item);
        }

        return gridCell;
    }

    private void setCellListeners(GridCell cell) {
        // All cells share this fragment's handlers, which check instanceof GridCell before acting.
        cell.setOnFocusChangeListener(this);
        cell.setOnClickListener(this);
        cell.setOnKeyListener(this);
    }

    /**
     * Starts from the item's length and subtracts whole minutes before the grid start or after the
     * grid end. A 10:00-11:30 item on an 11:00-13:00 grid gives 90-60=30. Lengths of zero or less
     * are returned unchanged, and getStandardMinutes drops partial minutes.
     */
    private int weightForVideoGridCell(VideoScheduleItem video) {
        int itemLengthMinutes = video.getVideoLengthMinutes();
        if (itemLengthMinutes > 0) {
            DateTime gridEnd = getGridStart().plusMinutes(GRID_TIME_SPAN);

            DateTimeComparator comparator = DateTimeComparator.getInstance();
            int compare = comparator.compare(video.getValidStartTime(), getGridStart());
            if (compare < 0) {
                // Snap the video segment beginning to the grid beginning
                Duration extraStart = new Duration(video.getValidStartTime(), getGridStart());
                itemLengthMinutes -= extraStart.getStandardMinutes(); // allows accuracy within 60,000ms
            }

            compare = comparator.compare(gridEnd, video.getEndTime());
            if (compare < 0) {
                // Snap the video segment end time to the grid end.
                Duration extraEnd = new Duration(gridEnd, video.getEndTime());
                itemLengthMinutes -= extraEnd.getStandardMinutes(); // allow accuracy within 60,000ms
            }
        }

        return itemLengthMinutes;
    }

    public void clearFocus() {
        if (mGridContainer.getFocusedChild() != null) {
            mGridContainer.getFocusedChild().clearFocus();
        }
    }

    /**
     * Applies to every touchable view in the container and records the state in mFocusOnGrid,
     * which later focus requests check.
     */
    public void makeFocusable(boolean focusable) {
        for (View item: getGridContainer().getTouchables()) {
            item.setFocusable(focusable);
        }
        mFocusOnGrid = focusable;
    }

    private void setGridHeaderDate() {
        String date = TimeUtil.getLocalizedDateString(getGridStart(), getActivity());
        getGridHeaderDate().setText(date);
    }


    /**
     * Linear search by id; returns null when no channel matches.
     */
    private LiveChannel liveChannelFromId(int id) {
        LiveChannel liveChannel = null;
        for (LiveChannel chan : getChannelList()) {
            if (chan.getId() == id) {
                liveChannel = chan;
                break;
            }
        }
        return liveChannel;
    }

    /**
     * Requests focus on the container only when it has focusable views and the grid is meant to be
     * focusable, then returns whether the activity's window is active; otherwise returns false.
     */
    public boolean setFocusOnTopLeftGridItem() {
        boolean result = false;
        if (mGridContainer.getFocusables(View.FOCUS_FORWARD).size() > 0 && mFocusOnGrid) {
            mGridContainer.requestFocus();

            result = getActivity().getWindow().isActive();
        }

        return result;
    }

    /**
     * On a half-hour boundary the grid start moves to the given time and the default load runs.
     * Between boundaries, once the current position has passed and a cell has focus, focus is
     * moved to the cell airing at the current position in the current row.
     */
    public void updateTime(DateTime systemDate) {
        if (systemDate.plusMinutes(0).getMinuteOfHour() == 0 || systemDate.plusMinutes(0).getMinuteOfHour() == 30) {
            setGridStart(systemDate.plusMinutes(0));
            loadGridBlock();
        } else {
            if(getCurrentPosition().isBeforeNow()) {
                if (mFocusOnGrid && mGridContainer.getFocusedChild() != null) {
                    // mCurrentPosition is when to push the focus to the next
                    // element
                    navigateToCurrentPosition();
                }
            }
        }
    }

    /**
     * After a horizontal move or playback, the position becomes the later of the cell's start and
     * now, with the grid start used instead of now when the grid is in the future. For a future
     * 14:00 grid and a cell starting 14:30, the position is 14:30. Separately, a cell that started
     * in the past on a grid starting in the past resets the position to now.
     */
    protected void updateCurrentPosition(GridCell cell) {

        if (mChangeCurrentPosition) {
            mChangeCurrentPosition = false;
            DateTime now = mGridStart.isAfterNow() ? mGridStart : DateTime.now();
            DateTime newShow = cell.getVideoScheduleItem().getValidStartTime();
            mCurrentPosition = now.isBefore(newShow) ? newShow : now;
        }
        if (cell.getVideoScheduleItem().getValidStartTime().isBeforeNow() && mGridStart.isBeforeNow()) {
            mCurrentPosition = DateTime.now();
        }
    }

    protected void navigateDown() {
        // Moves only within the page, since onKey pages down from the bottom row; focus goes to
        // the first cell in the new row ending after the current position, keeping the time
        // column.
        if (mCurrentRow + 1 < NUM_ROWS) {
            Log.w(LOG_TAG, "Incrementing mCurrentRow from " + mCurrentRow);
            mCurrentRow++;
            GridCell gc = getGridCellAtRow(mCurrentRow);
            if (gc != null && mFocusOnGrid) {
                gc.requestFocus();
            }
        }
    }

    protected void navigateUp() {
        // Moves only within the page, since onKey pages up from the top row; focus keeps the time
        // column like navigateDown.
        if (mCurrentRow - 1 >= 0) {
            Log.w(LOG_TAG, "decrementing mCurrentRow from " + mCurrentRow);
            mCurrentRow--;

            GridCell gc = getGridCellAtRow(mCurrentRow);
            if (gc != null && mFocusOnGrid) {
                gc.requestFocus();
            }
        }
    }

    public void navigateToCurrentPosition() {
        // Focuses the cell airing at the current position in the current row, when the grid is
        // focusable.
        GridCell gc = getGridCellAtRow(mCurrentRow);

        if (gc != null && mFocusOnGrid) {
            gc.requestFocus();

        }
    }

    /**
     * Clamps the row into range, then returns the first cell in that row ending after the current
     * position and records the row in mCurrentRow. A missing row falls back to focusing the
     * container, and null is returned when nothing qualifies.
     */
    private GridCell getGridCellAtRow(int nextRowNum) {
        if(nextRowNum < 0) {
            Log.e(LOG_TAG, "Error-nextRowNum must be greater than zero and less than 6 actual value is:" + nextRowNum);
            nextRowNum = 0;
        } else if (nextRowNum >= NUM_ROWS) {
            Log.e(LOG_TAG, "Error-nextRowNum must be greater than zero and less than 6 actual value is:" + nextRowNum + " setting to " + (NUM_ROWS-1));
            nextRowNum = NUM_ROWS - 1;
        }
        View nextRow = mGridContainer.getChildAt(nextRowNum);

        if (nextRow != null) {
            // The row view is a LinearLayout whose second child holds the row's GridCells.
            LinearLayout rowLL = (LinearLayout) (((LinearLayout) nextRow).getChildAt(1));
            for (int i = 0; i < rowLL.getChildCount(); i++) {
                GridCell gc = (GridCell) rowLL.getChildAt(i);
                if (gc.getVideoScheduleItem() != null && gc.getVideoScheduleItem().getEndTime().isAfter(getCurrentPosition())) {
                    Log.w(LOG_TAG, "setting mCurrentRow to " + nextRowNum);
                    mCurrentRow = nextRowNum;
                    return gc;
                }

            }
        } else {
            setFocusOnTopLeftGridItem();
        }
        return null;
    }

    public void navigateToRightHandElement() {
        // Focuses the last cell in the current row, the one ending latest in the window.
        View nextRow = mGridContainer.getChildAt(mCurrentRow);

        LinearLayout rowLL = (LinearLayout) (((LinearLayout) nextRow).getChildAt(1));
        GridCell gc = (GridCell)rowLL.getChildAt(rowLL.getChildCount()-1);
        if(gc != null && mFocusOnGrid)
            gc.requestFocus();
    }

    public void loadCurrentRowVideo(boolean goFullscreen) {
        // Clicks the cell at the current position in the current row, so playback goes through
        // clickCell's airing-now check.
        GridCell gc = getGridCellAtRow(mCurrentRow);
        if (gc != null) {
            clickCell((View) gc, goFullscreen);
        }

    }

    public ArrayList<LiveChannel> getChannelList() {
        return mChannelList;
    }

    public void setChannelList(ArrayList<LiveChannel> channelList) {
        mChannelList = channelList;
    }

    public ViewGroup getGridContainer() {
        return mGridContainer;
    }

    public void setGridContainer(ViewGroup gridContainer) {
        mGridContainer = gridContainer;
    }

    public GridEventListener getGridEventListener() {
        return mGridEventListener;
    }

    public void setGridEventListener(GridEventListener gridEventListener) {
        mGridEventListener = gridEventListener;
    }

    public ViewGroup getGridHeaderTime() {
        return mGridHeaderTime;
    }

    public void setGridHeaderTime(ViewGroup gridHeaderTime) {
        mGridHeaderTime = gridHeaderTime;
    }

    public VideoScheduleItemBlock getVideoScheduleItemBlock() {
        return mVideoScheduleItemBlock;
    }

    /**
     * The first block is stored as given; later replies go through mergeBlock on that instance, so
     * the field keeps the first instance.
     */
    public void setVideoScheduleItemBlock(VideoScheduleItemBlock videoScheduleItemBlock) {
        VideoScheduleItemBlock currentBlock = getVideoScheduleItemBlock();
        if(currentBlock == null) {
            mVideoScheduleItemBlock = videoScheduleItemBlock;
        } else {
            currentBlock.mergeBlock(videoScheduleItemBlock);
        }
    }

    public int getLastChannelIndex() {
        return mLastChannelIndex;
    }

    /**
     * Wraps only at the top and needs the channel list to be set; with 20 channels, 23 becomes 3,
     * while -1 is kept and tells getNextPageChannelIds to start at index 0.
     */
    public void setLastChannelIndex(int lastChannelIndex) {
        if (lastChannelIndex >= getChannelList().size()) {
            mLastChannelIndex = lastChannelIndex - getChannelList().size();
        } else {
            mLastChannelIndex = lastChannelIndex;
        }
    }

    public DateTime getGridStart() {
        return mGridStart;
    }

    public void setGridStart(DateTime gridStart) {
        mGridStart = gridStart;
    }

    public FontableTextView getGridHeaderDate() {
        return mGridHeaderDate;
    }

    public void setGridHeaderDate(FontableTextView gridHeaderDate) {
        mGridHeaderDate = gridHeaderDate;
    }

    public int getFirstChannelIndex() {
        return mFirstChannelIndex;
    }

    public void setFirstChannelIndex(int firstChannelIndex) {
        if (getChannelList() != null) {

            if (firstChannelIndex < 0) {
                // A negative index becomes size + index; with 20 channels, -6 becomes 14. An
                // index at or past the size wraps by one subtraction only, so callers must stay
                // within one list length of the range.
                mFirstChannelIndex = getChannelList().size()+firstChannelIndex;
            } else if (firstChannelIndex >= getChannelList().size()) {
                mFirstChannelIndex = firstChannelIndex - getChannelList().size();
            } else {
                mFirstChannelIndex = firstChannelIndex;
            }
        } else {
            // Before channels arrive, as in onCreateView, the value is stored as given.
            mFirstChannelIndex = firstChannelIndex;
        }
    }

    public ArrayList<Integer> getCurrentChannelIds() {
        return mCurrentChannelIds;
    }

    public void setCurrentChannelIds(ArrayList<Integer> currentChannelIds) {
        mCurrentChannelIds = currentChannelIds;
    }

    public DateTime getCurrentPosition() {
        // The position defaults to now the first time it is read.
        if (mCurrentPosition == null) {
            mCurrentPosition = DateTime.now();
        }
        return mCurrentPosition;
    }

    /**
     * Callbacks the host activity must provide; onAttach rejects a host that does not implement
     * it.
     */
    public interface GridEventListener {
        public void onGridCellClicked(GridCell cell, boolean goFullscreen);

        public void onVideoSelect(Video video);

        public void onGridPageLeft(DateTime gridStart);

        public void onGridPageRight(DateTime gridStart);

        public void onExitFullScreenRequest();
    }
}
