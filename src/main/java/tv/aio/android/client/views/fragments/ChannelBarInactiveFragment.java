/*
 * Shows a summary panel (channel name, channel image, video title and episode) while the channel
 * bar is inactive, and reports ACTIVE to the host activity's state listener when the panel gains
 * focus or its reactivate image is clicked. Callers store display data through the setters and
 * then call an update method to push it into the views. Nothing is redrawn automatically, so a
 * setter without a later update leaves the screen unchanged. The image comes from either a channel
 * or a drawable resource, whichever setImageSource overload ran last.
 */
package tv.aio.android.client.views.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import tv.aio.android.client.BaseEpgActivity;
import tv.aio.android.client.R;
import tv.aio.android.client.helpers.ViewHelper;
import tv.aio.android.client.model.Channel;
import tv.aio.android.client.model.helper.ChannelHelper;
import tv.aio.android.client.views.helpers.ImageLoaderHelper;

/**
 * This is a fragment which can be displayed when the channel bar is not shown.
 */
public class ChannelBarInactiveFragment extends Fragment implements
        View.OnFocusChangeListener, View.OnClickListener {

    //Holds log tag so it can be associated with log lines.
    private static final String LOG_TAG = "AIO_FRAGMENT_CHANNEL_BAR_VIDEO_DETAILS";

    /**
     * The text and image fields are the only state the update methods read; they survive view
     * recreation, so onCreateView can redraw from them at any time.
     */
    private String mChannelName;
    private Channel mImageSourceChannel;
    private int mImageSourceResourceId;
    /**
     * Selects which of mImageSourceChannel or mImageSourceResourceId is drawn; it stays null until
     * a setImageSource overload runs.
     */
    private ImageSourceType mImageSourceType;
    private String mVideoTitle;
    private String mVideoEpisode;
    /**
     * Assigned in onAttach only when the host activity implements the interface.
     */
    private ChannelBarActiveFragment.OnChannelBarStateChangeListener mChannelBarStateChangeListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_guide_channelbar_inactive,
                container, false);

        // The root view is made focusable with a focus listener so that moving focus onto the
        // panel itself reactivates the bar.
        v.setFocusable(true);
        v.setOnClickListener(this);
        v.setOnFocusChangeListener(this);

        ImageView img_reactivate = (ImageView)v
                .findViewById(R.id.img_guide_channelbar_inactive_reactivate);
        img_reactivate.setOnClickListener(this);

        // Set the display data.
        updateVideoViews(v);
        updateChannelViews(v);
        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ChannelBarActiveFragment.OnChannelBarStateChangeListener) {
            mChannelBarStateChangeListener
                    = (ChannelBarActiveFragment.OnChannelBarStateChangeListener)activity;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the reactivate image's id triggers a state change; a click on the root view falls
        // to default unless its id matches.
        switch (v.getId()) {
        case R.id.img_guide_channelbar_inactive_reactivate:
            mChannelBarStateChangeListener.onChannelBarStateChange(
                BaseEpgActivity.ChannelBarState.ACTIVE);
            break;
        default:
            break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean isFocus) {
        // Reactivate channel bar if this fragment gains focus.
        if (isFocus) {
            mChannelBarStateChangeListener.onChannelBarStateChange(
                    BaseEpgActivity.ChannelBarState.ACTIVE);
        }
    }

    /**
     * If the episode equals the title, the title is blanked so the same text is not shown twice:
     * title "News" and episode "News" display "" and "News".
     */
    public void updateVideoViews(View view) {
        if (isAdded()) {
            String videoTitle = getVideoTitle();
            String videoEpisode = getVideoEpisode();

            if (videoTitle != null && videoEpisode != null && videoEpisode.equals(videoTitle)) {
                videoTitle = "";
            }

            ViewHelper.setTextViewText(R.id.txt_guide_channelbar_inactive_video_title,
                    videoTitle, view);
            ViewHelper.setTextViewText(R.id.txt_guide_channelbar_inactive_episode_name,
                videoEpisode, view);
        }
    }

    /**
     * The no-argument overloads use getView() and do nothing until the view exists; they are meant
     * for refreshing after the setters have been called.
     */
    public void updateVideoViews() {
        if (isAdded()) {
            View view = getView();
            if (view != null) {
                updateVideoViews(view);
            }
        }
    }

    public void updateChannelViews() {
        if (isAdded()) {
            View view = getView();
            if (view != null) {
                ViewHelper.setTextViewText(R.id.txt_guide_channelbar_inactive_channel_name,
                        getChannelName(), view);
                renderChannelImage(view);
            }
        }
    }

    public void updateChannelViews(View view) {
        if (isAdded()) {
            ViewHelper.setTextViewText(R.id.txt_guide_channelbar_inactive_channel_name,
                    getChannelName(), view);
            renderChannelImage(view);
        }
    }

    /**
     * Both overloads overwrite the type, so the last call decides what is drawn; a channel set
     * earlier stays stored but is ignored once a resource id is set.
     */
    public void setImageSource(Channel channel) {
        setImageSourceChannel(channel);
        setImageSourceType(ImageSourceType.CHANNEL);
    }

    public void setImageSource(int defaultRes) {
        setImageSourceResourceId(defaultRes);
        setImageSourceType(ImageSourceType.RESOURCE_ID);
    }

    /**
     * With no image source set, nothing is drawn and the thumbnail keeps its layout visibility.
     */
    public void renderChannelImage(View view) {
        if (getImageSourceType() != null) {
            switch (getImageSourceType()) {
            case CHANNEL:
                setImageFromChannel(view);
                break;
            case RESOURCE_ID:
                setImageFromResource(view);
                break;
            }
        }
    }

    private void setImageFromResource(View view) {
        if (view != null) {
            ImageView imageView = (ImageView)view
                    .findViewById(R.id.img_guide_channelbar_inactive_channel_thumb);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(getImageSourceResourceId());
        }

    }

    /**
     * The URL is built by ChannelHelper, the same way the active bar builds its thumbnail URLs,
     * and ImageLoader fetches the image in the background before filling the view.
     */
    private void setImageFromChannel(View view) {
        if (getImageSourceChannel() != null && view != null) {
            ImageView imageView = (ImageView)view
                    .findViewById(R.id.img_guide_channelbar_inactive_channel_thumb);
            imageView.setVisibility(View.VISIBLE);
            ImageLoaderHelper imageLoaderHelper = ImageLoaderHelper.getInstance();
            ImageLoader imageLoader = imageLoaderHelper.getImageLoaderInstance(getActivity());
            ChannelHelper channelHelper = new ChannelHelper();
            String url = channelHelper.buildChannelImageUrl(getImageSourceChannel());
            imageLoader.displayImage(url, imageView);
        }
    }

    protected String getChannelName() {
        return mChannelName;
    }

    public void setChannelName(String channelName) {
        mChannelName = channelName;
    }

    protected String getVideoTitle() {
        return mVideoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        mVideoTitle = videoTitle;
    }

    protected String getVideoEpisode() {
        return mVideoEpisode;
    }

    public void setVideoEpisode(String videoEpisode) {
        mVideoEpisode = videoEpisode;
    }

    protected Channel getImageSourceChannel() {
        return mImageSourceChannel;
    }

    protected void setImageSourceChannel(Channel imageSourceChannel) {
        mImageSourceChannel = imageSourceChannel;
    }

    protected int getImageSourceResourceId() {
        return mImageSourceResourceId;
    }

    protected void setImageSourceResourceId(int imageSourceResourceId) {
        mImageSourceResourceId = imageSourceResourceId;
    }

    protected ImageSourceType getImageSourceType() {
        return mImageSourceType;
    }

    protected void setImageSourceType(ImageSourceType imageSourceType) {
        mImageSourceType = imageSourceType;
    }

    private enum ImageSourceType {
        CHANNEL,
        RESOURCE_ID
    }
}
