/*
 * Builds a one-line status bar of short text items separated by divider views, inside the
 * status_bar_message_layout container found in onCreateView. Each setStatus overload clears that
 * container and rebuilds it from a video, a channel or plain text, while appendStatus adds to what
 * is already shown. A channel filter set through setStatusWithChannelFilter is kept in two fields
 * and added as the last item of later video and channel statuses. The optional listener is told
 * before a video or channel status replaces the old one. onCreateView must have run before any of
 * these methods, since they all write into the stored container.
 */
package tv.aio.android.client.views.fragments;

import android.app.Fragment;
import android.app.Service;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;

import tv.aio.android.client.R;
import tv.aio.android.client.customfonts.view.FontableTextView;
import tv.aio.android.client.model.Channel;
import tv.aio.android.client.model.Video;
import tv.aio.android.client.model.VideoScheduleItem;
import tv.aio.android.client.model.VodVideo;
import tv.aio.android.client.util.TimeUtil;
import tv.aio.android.client.views.helpers.VodVideoDisplayHelper;

/**
 * Fragment for displaying the details of the selected video/channel.
 */
public class StatusFragment extends Fragment {

    private static final String LOG_TAG = "AIO_StatusFragment";
    /**
     * Container that every status method clears or appends to; it is set in onCreateView and is
     * null before that.
     */
    private ViewGroup mStatusFragmentLayout;

    /**
     * True while a non-default channel filter is active; the video and channel overloads read it
     * to decide whether to append mSelectedChannelFilter.
     */
    private boolean mChannelFilterFlag;
    /**
     * Prefixed text such as "Filter: Movies"; it is kept after the flag is cleared but is only
     * shown while the flag is true.
     */
    private String mSelectedChannelFilter;

    public OnStatusMessageChangedEventListener mStatusMessageChangedListener;

    public StatusFragment() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guide_status, container, false);
        mStatusFragmentLayout = (ViewGroup) view.findViewById(R.id.status_bar_message_layout);
        // Recreating the view drops any earlier filter, so later statuses show no filter item
        // until setStatusWithChannelFilter is called again.
        mChannelFilterFlag = false;
        return view;
    }

    public void clear() {
        // Goes through setStatus(String), so the bar ends up holding one empty message view rather
        // than no children, and a later appendStatus adds a divider first.
        setStatus("");
    }

    public void setStatusWithChannelFilter(String filterName) {
        Log.i(LOG_TAG, "setStatusWithChannelFilter");
        mStatusFragmentLayout.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Service.LAYOUT_INFLATER_SERVICE);

        // Null and the localized "all" label both count as no filter, and the bar is reset to a
        // single empty message.
        if (filterName == null || filterName.equals(getString(R.string.list_guide_filter_all))) {
            // if the default filter has been chosen then the filter gets removed!
            mChannelFilterFlag = false;
            addMessageToView(inflater, mStatusFragmentLayout, "");
        } else {
            mChannelFilterFlag = true;
            // Stored with its prefix so that both the immediate display and later video or channel
            // statuses show the same text.
            mSelectedChannelFilter = "Filter: " + filterName;
            addMessageToView(inflater, mStatusFragmentLayout, mSelectedChannelFilter);
        }
    }

    public void setStatus(Video video) {
        Log.i(LOG_TAG, "setStatus VIDEO");

        // Fired before the old items are removed; the String overloads never fire it.
        if (mStatusMessageChangedListener != null) {
            mStatusMessageChangedListener.onStatusMessageChangeStart();
        }

        mStatusFragmentLayout.removeAllViews();
        List<String> messages = new ArrayList<String>();

        // A null video or one with id 0 leaves the bar empty after the removal above, with the
        // listener already notified.
        if (video != null && video.getId() != 0) {
            if (video instanceof VideoScheduleItem) {
                VideoScheduleItem item = (VideoScheduleItem) video;
                DateTimeFormatter dateFormat = TimeUtil.getDateTimeFormatter(getActivity());
                DateTime date = item.getValidStartTime();
                // Schedule items without a valid start time skip the "live on at" item.
                if (date != null) {
                    String startTime = dateFormat.print(date);
                    String text = String.format("%s %s", getResources().getString(R.string.status_live_on_at), startTime);
                    messages.add(text);
                }
            }

            VodVideoDisplayHelper videoDisplayHelper = new VodVideoDisplayHelper(getActivity());
            if (video instanceof VodVideo)
            {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
                VodVideo vodVideo = (VodVideo)video;
                // The price uses its own layout and goes straight into the container ahead of
                // everything in messages, so it is the left-most item for VOD videos.
                addPriceToView(inflater, mStatusFragmentLayout, videoDisplayHelper.getDisplayPrice(vodVideo));

                // add a separator for the rating section, otherwise thisis not the left most item
                addDividerToView(inflater, mStatusFragmentLayout);
            }
            else {
                // Genre is shown only for non-VOD videos; for VOD videos the price takes its
                // place.
                if (video.getGenre() != null && !video.getGenre().isEmpty()) {
                    messages.add(video.getGenre().trim());
                }
            }
            // Rating is added unconditionally, so every non-empty video status has at least this
            // item. Example: a non-VOD video with genre "Drama ", rating "PG", 0 likes and run
            // time "90 min" gives Drama | PG | 90 min.
            messages.add(videoDisplayHelper.getDisplayRating(video));

            // Zero likes are left out rather than shown as "0".
            if (video.getVideoLikes() != 0) {
                messages.add(String.valueOf(video.getVideoLikes()));
            }

            if (video.getRunTime() != null && !video.getRunTime().isEmpty()) {
                messages.add(video.getRunTime().trim());
            }

            if (mChannelFilterFlag) {
                messages.add(mSelectedChannelFilter);
            }

            addMessagesToView(messages);
        }
    }

    public void setStatus(Channel channel) {
        Log.i(LOG_TAG, "setStatus CHANNEL");
        if (mStatusMessageChangedListener != null) {
            mStatusMessageChangedListener.onStatusMessageChangeStart();
        }
        mStatusFragmentLayout.removeAllViews();
        ArrayList<String> messages = new ArrayList<String>();

        if (channel.getDisplayName() != null)
            messages.add(channel.getDisplayName().trim());
        if (mChannelFilterFlag) {
            messages.add(mSelectedChannelFilter);
        }
        addMessagesToView(messages);
    }

    public void setStatus(String newStatusText) {
        Log.i(LOG_TAG, "setStatus");

        mStatusFragmentLayout.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        // The pattern matches a literal backslash followed by n, not a newline character, so text
        // holding the two characters \n, such as Loading\nwait, becomes Loadingwait.
        addMessageToView(inflater, mStatusFragmentLayout, newStatusText.replaceAll("\\\\n", "").trim());
    }

    public void appendStatus(String newStatusText) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Service.LAYOUT_INFLATER_SERVICE);

        // Dividers go only between items, so appending to an empty bar adds just the message.
        if (mStatusFragmentLayout.getChildCount() > 0) {
            addDividerToView(inflater, mStatusFragmentLayout);
        }

        addMessageToView(inflater, mStatusFragmentLayout, newStatusText.replaceAll("\\\\n", "").trim());
    }


    private void addMessagesToView(List<String> messages) {
        Log.d(LOG_TAG, String.format("addMessagesToView(%s)", messages));
        // Nothing is added once the fragment is detached from its activity, or when the list is
        // null or empty.
        if (getActivity() != null && messages != null && !messages.isEmpty()) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Service.LAYOUT_INFLATER_SERVICE);

            boolean firstMessage = true;
            for (String message : messages) {
                // Every item except the first is preceded by a divider, so n messages give n-1
                // dividers.
                if (!firstMessage) {
                    addDividerToView(inflater, mStatusFragmentLayout);
                }
                firstMessage = false;
                addMessageToView(inflater, mStatusFragmentLayout, message);
            }
        }
    }

    private void addPriceToView(LayoutInflater inflater, ViewGroup layout, String statusMessage)
    {
        Log.i(LOG_TAG, "addMessageToView");
        FontableTextView status = (FontableTextView) inflater.inflate(R.layout.statusbar_message_price, layout, false);
        status.setText(statusMessage);
        layout.addView(status);
    }

    private void addMessageToView(LayoutInflater inflater, ViewGroup layout, String statusMessage) {
        Log.i(LOG_TAG, "addMessageToView");
        // Inflating with the parent but without attaching lets the container's layout params apply
        // before the view is appended at the end.
        FontableTextView status = (FontableTextView) inflater.inflate(R.layout.statusbar_message, layout, false);
        status.setText(statusMessage);
        layout.addView(status);
    }

    private void addDividerToView(LayoutInflater inflater, ViewGroup layout) {
        Log.i(LOG_TAG, "addDividerToView");
        View divider = inflater.inflate(R.layout.statusbar_message_seperator, layout, false);
        layout.addView(divider);
    }

    public void setOnStatusMessageChangedEventListener(OnStatusMessageChangedEventListener eventListener) {
        mStatusMessageChangedListener = eventListener;
    }

    public interface OnStatusMessageChangedEventListener {
        void onStatusMessageChangeStart();
    }
}
