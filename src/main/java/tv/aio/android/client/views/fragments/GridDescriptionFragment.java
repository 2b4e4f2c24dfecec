/*
 * Extends the description panel with a rating and a scheduled-time field of its own. setFromVideo
 * adds the rating for schedule items; updateViews writes rating and time and shows a bar image
 * only when a time is present. Because the time has its own field, getTitleText returns just the
 * plain title, without episode name or time prefix.
 */
package tv.aio.android.client.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.aio.android.client.R;
import tv.aio.android.client.helpers.ViewHelper;
import tv.aio.android.client.model.Video;
import tv.aio.android.client.model.VideoScheduleItem;

public class GridDescriptionFragment extends DescriptionFragment {
    public static final String LOG_TAG = GridDescriptionFragment.class.getSimpleName();
    private String mRating;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_grid_description, container, false);
        return view;
    }

    public void updateViews() {
        super.updateViews();
        ViewHelper.setTextViewText(R.id.txt_guide_description_video_rating, getRating(), getView());
        ViewHelper.setTextViewText(R.id.txt_guide_description_video_scheduled_time, getScheduledTime(), getView());
        // The bar is hidden when the scheduled time is null or empty.
        ViewHelper.changeVisibility(R.id.img_guide_description_bar, (getScheduledTime() == null || getScheduledTime().isEmpty()) ? View.INVISIBLE : View.VISIBLE, getView());
    }

    public void setFromVideo(Video video) {
        super.setFromVideo(video);

        if (video instanceof VideoScheduleItem) {
            VideoScheduleItem v = (VideoScheduleItem)video;
            // When the new video is not a schedule item or has no rating, setRating is not called
            // and the previous rating stays.
            if (v.getRating() != null) {
                setRating(v.getRating().getText());
            }
        }
    }

    /**
     * The parent's updateViews and onResume call this override, so both show only the plain title
     * here.
     */
    protected String getTitleText() {
        String title = getTitle();

        return title;
    }

    public String getRating() {
        return mRating;
    }

    public void setRating(String rating) {
        mRating = rating;
    }
}
