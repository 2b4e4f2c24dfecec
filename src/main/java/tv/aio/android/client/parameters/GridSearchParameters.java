/*
 * Collects the settings for a grid search request and writes them into request parameters. These
 * are the directions to load, a start time, and three channel id lists: current, up and down.
 * addToRequestParams is the only method with logic; the others just store values. All three id
 * lists must be set before that call, because it reads their sizes.
 */
package tv.aio.android.client.parameters;

import android.text.TextUtils;

import java.util.ArrayList;

import tv.aio.android.client.web.request.RequestParams;

public class GridSearchParameters extends BaseSearchParameters {
    private boolean mLoadUp;
    private boolean mLoadDown;
    private boolean mLoadLeft;
    private boolean mLoadRight;
    private boolean mLoadCenter;
    private long mStartTime;
    private ArrayList<Integer> mChannelIdsDown;
    private ArrayList<Integer> mChannelIdsUp;
    private ArrayList<Integer> mCurrentChannelIds;

    public void addToRequestParams(RequestParams params) {
        // noHTML and startTime are sent on every call; the center, left and right flags are sent
        // only when true, so a false flag is simply absent from the request.
        params.put("noHTML", true);
        if (getLoadCenter()) {
            params.put("loadCenter", getLoadCenter());
        }

        if (getLoadLeft()) {
            params.put("loadLeft", getLoadLeft());
        }

        if (getLoadRight()) {
            params.put("loadRight", getLoadRight());
        }

        params.put("startTime", getStartTime());

        if (getCurrentChannelIds().size() > 0) {
            // The list is joined with commas and no spaces, so ids 5, 7 and 9 become "5,7,9"; an
            // empty list adds no key at all.
            String currentIds = TextUtils.join(",", getCurrentChannelIds());
            params.put("channelIDsCurrent", currentIds);
        }

        if (getChannelIdsDown().size() > 0) {
            String downIds = TextUtils.join(",", getChannelIdsDown());
            params.put("channelIDsDown", downIds);
        }

        // Up ids follow the same rule under the channelIDsUp key.
        if (getChannelIdsUp().size() > 0) {
            String downIds = TextUtils.join(",", getChannelIdsUp());
            params.put("channelIDsUp", downIds);
        }
    }

    public ArrayList<Integer> getChannelIdsDown() {
        return mChannelIdsDown;
    }

    public void setChannelIdsDown(ArrayList<Integer> channelIdsDown) {
        this.mChannelIdsDown = channelIdsDown;
    }

    public ArrayList<Integer> getChannelIdsUp() {
        return mChannelIdsUp;
    }

    public void setChannelIdsUp(ArrayList<Integer> channelIdsUp) {
        this.mChannelIdsUp = channelIdsUp;
    }

    public ArrayList<Integer> getCurrentChannelIds() {
        return mCurrentChannelIds;
    }

    public void setCurrentChannelIds(ArrayList<Integer> currentChannelIds) {
        this.mCurrentChannelIds = currentChannelIds;
    }

    public boolean getLoadCenter() {
        return mLoadCenter;
    }

    public void setLoadCenter(boolean loadCenter) {
        this.mLoadCenter = loadCenter;
    }

    public boolean getLoadDown() {
        return mLoadDown;
    }

    public void setLoadDown(boolean loadDown) {
        this.mLoadDown = loadDown;
    }

    public boolean getLoadLeft() {
        return mLoadLeft;
    }

    public void setLoadLeft(boolean loadLeft) {
        this.mLoadLeft = loadLeft;
    }

    public boolean getLoadRight() {
        return mLoadRight;
    }

    public void setLoadRight(boolean loadRight) {
        this.mLoadRight = loadRight;
    }

    public boolean getLoadUp() {
        return mLoadUp;
    }

    public void setLoadUp(boolean loadUp) {
        this.mLoadUp = loadUp;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setStartTime(long startTime) {
        this.mStartTime = startTime;
    }
}
