/*
 * Shows a video's title and description in a guide panel. setFromVideo copies the title,
 * description, episode name and, for schedule items, a formatted scheduled time into fields, and
 * updateViews writes the derived texts to the view. The title text prefers the episode name and is
 * prefixed by the scheduled time. When truncation is on, the description is cut near 150
 * characters at a word boundary. Fields must be set before updateViews; clear blanks them and
 * refreshes at once.
 */
package tv.aio.android.client.views.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.aio.android.client.R;
import tv.aio.android.client.helpers.ViewHelper;
import tv.aio.android.client.model.Video;
import tv.aio.android.client.model.VideoScheduleItem;
import tv.aio.android.client.util.TextUtil;

public class DescriptionFragment extends Fragment {
    private static final String LOG_TAG = DescriptionFragment.class.getSimpleName();
    /**
     * Maximum number of description characters kept before the ellipsis when truncation is on.
     */
    private final int  TRUNCATE_LENGTH  = 150;
    private final String TRUNCATE_SYMBOL  = "...";

    private boolean mTruncated;
    private String mTitle;
    private String mDescription;
    private String mEpisodeTitle;
    private String mScheduledTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(LOG_TAG, "Inflating Fragment");
        View view = inflater.inflate(R.layout.fragment_guide_description, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume refreshes only the title, and only when a title or an episode name is set.
        if (getTitle() != null || getEpisodeTitle() != null) {
            ViewHelper.setTextViewText(R.id.txt_guide_description_title, getTitleText(), getView());
        }
    }

    public void updateViews() {
        ViewHelper.setTextViewText(R.id.txt_guide_description_title, getTitleText(), getView());
        ViewHelper.setTextViewText(R.id.txt_guide_description_video_description, getDescriptionText(), getView());
    }

    public void setFromVideo(Video video) {
        // Other videos get an empty time so a prefix left by an earlier schedule item is removed.
        if (video instanceof VideoScheduleItem) {
            VideoScheduleItem item = (VideoScheduleItem)video;
            setScheduledTime(TextUtil.formatScheduledTime(item, getActivity()));
        } else {
            setScheduledTime("");
        }

        setTitle(video.getTitle());
        setDescription(video.getDescription());
        setEpisodeTitle(video.getEpisodeName());
    }

    public void clear() {
        setTitle("");
        setDescription("");
        setEpisodeTitle("");
        setScheduledTime("");

        updateViews();
    }

    protected String getDescriptionText() {
        String description = getDescription();
        int index;

        // Example: a 200-character description whose last space within the first 150 characters is
        // at index 140 becomes those 140 characters followed by " ...". Text that is null, 150
        // characters or shorter, or shown with truncation off is returned unchanged.
        if (getTruncated() && description != null && description.length() > TRUNCATE_LENGTH) {
            description = description.substring(0, TRUNCATE_LENGTH);
            // Trim to word boundary where possible
            index = description.lastIndexOf(" ");

            // With no space in the first 150 characters, all 150 are kept.
            if (index <= -1 || index >= description.length()) {
                // No word boundary, trim to length
                index = TRUNCATE_LENGTH;
            }

            description = String.format("%s %s", description.substring(0, index), TRUNCATE_SYMBOL);
        }

        return description;
    }

    protected String getTitleText() {
        String title = getTitle();
        String episodeTitle = getEpisodeTitle();
        String scheduledTime = getScheduledTime();

        // A non-empty episode name replaces the title; with time "T" and episode "E" the result is
        // "T E".
        if (episodeTitle != null && episodeTitle.length() > 0) {
            title = episodeTitle;
        }

        if (scheduledTime != null && !scheduledTime.isEmpty()) {
            title = String.format("%s %s", scheduledTime, title);
        }

        return title;
    }

    public boolean getTruncated() {
        return mTruncated;
    }

    public void setTruncated(boolean truncated) {
        mTruncated = truncated;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getEpisodeTitle() {
        return mEpisodeTitle;
    }

    public void setEpisodeTitle(String episodeTitle) {
        mEpisodeTitle = episodeTitle;
    }

    public String getScheduledTime() {
        return mScheduledTime;
    }

    public void setScheduledTime(String scheduledTime) {
        mScheduledTime = scheduledTime;
    }
}
