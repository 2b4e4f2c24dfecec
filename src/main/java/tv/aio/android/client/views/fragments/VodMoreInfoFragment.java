package tv.aio.android.client.views.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.math.BigDecimal;

import tv.aio.android.client.R;
import tv.aio.android.client.customfonts.view.FontableButton;
import tv.aio.android.client.helpers.DeviceHelper;
import tv.aio.android.client.helpers.ViewHelper;
import tv.aio.android.client.model.Video;
import tv.aio.android.client.model.VodVideo;
import tv.aio.android.client.model.helper.BaseAioVideoHelper;
import tv.aio.android.client.views.helpers.ImageLoaderHelper;
import tv.aio.android.client.views.helpers.VodVideoDisplayHelper;
import tv.aio.android.client.views.listener.ScrollButtonListener;

/**
 * Detail screen for one VOD video. The hosting activity must implement VodMoreInfoEventListener,
 * and populateVideoInfo fills the screen each time a new video is shown.
 */
public class VodMoreInfoFragment extends Fragment implements View.OnClickListener,
        ImageLoadingListener {
    private static final String LOG_TAG = VodMoreInfoFragment.class.getSimpleName();
    private View mCurrentFocus = null;

    private View mBackButton;
    private ScrollView mScrollView;
    private Button mScrollUpButton;
    private Button mScrollDownButton;
    private ImageView mThumbImageView;
    private LinearLayout mVodVideoDetails;
    private FontableButton mRentButton;
    private VodVideo mVideo;

    private VodMoreInfoEventListener mVodMoreInfoEventListener;

    /**
     * An interface to listen for user actions on the more info detail screen.
     */
    public static interface VodMoreInfoEventListener {
        /**
         * Called when the like button is clicked (if displayed).
         */
        public void onLikeButtonClick();

        /**
         * Called when the full screen button is clicked (if displayed).
         */
        public void onFullScreenButtonClick();

        /**
         * Called when the rent button or the thumbnail is clicked.
         *
         * @param video The video being viewed on the screen
         */
        public void onRentButtonClick(VodVideo video);
    }

    /**
     * A specific case of interface for mobile which also handles 'preview' action.
     */
    public static interface MobileVodMoreInfoEventListener extends VodMoreInfoEventListener {
        /**
         * Called when the preview button is clicked.
         *
         * @param video The video being viewed on the screen
         */
        public void onPreviewButtonClick(Video video);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_vod_more_info, container, false);

        // The back button and both scroll buttons are used later without null checks, so every
        // layout variant must contain them.
        mBackButton = view.findViewById(R.id.btn_more_info_back);
        mScrollView = (ScrollView) view.findViewById(R.id.scroll_more_info_description);
        mScrollUpButton = (Button) view.findViewById(R.id.btn_more_info_scroll_up);
        mScrollDownButton = (Button) view.findViewById(R.id.btn_more_info_scroll_down);
        mThumbImageView = (ImageView) view.findViewById(R.id.image_video_thumb);
        mVodVideoDetails =
                (LinearLayout) view.findViewById(R.id.layout_vod_video_details);
        mRentButton = (FontableButton) view.findViewById(R.id.btn_vod_info_rent);

        // Runs after all fields are bound, because the scroll listeners need mScrollView and
        // mBackButton.
        setButtonListeners(view);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Try to set the event listener to the attaching activity
        if (activity instanceof VodMoreInfoEventListener) {
            mVodMoreInfoEventListener = (VodMoreInfoEventListener) activity;
        } else {
            Log.e(LOG_TAG, activity.toString()
                    + " must implement VodMoreInfoEventListener");
            throw new ClassCastException(activity.toString()
                    + " must implement VodMoreInfoEventListener");
        }
    }


    /**
     * Populates the information fields and details on the presenter fragment that is showing this
     * view.
     *
     * @param video The video object to populate from
     */
    public void populateVideoInfo(VodVideo video) {
        // Reset the current focus
        mCurrentFocus = null;

        // Kept so that the rent, thumbnail and preview clicks report the video currently on
        // screen.
        mVideo = video;
        // Dereferenced below without a check, so this must only be called after onCreateView has
        // built the view.
        View rootView = getView();

        // Change the text on the rent/watch free button
        if (video.isRented() || (video.getPrice() != null &&
                video.getPrice().compareTo(BigDecimal.ZERO) == 0)) {
            mRentButton.setText(R.string.vod_info_watch_free);
        } else {
            mRentButton.setText(R.string.vod_info_rent);
        }

        // Update the simple text details
        ViewHelper.setTextViewText(R.id.txt_more_info_title, video.getTitle(), rootView);
        ViewHelper.setTextViewText(R.id.txt_more_info_episode_name, video.getEpisodeName(),
                rootView);
        View view;
        view = rootView.findViewById(R.id.txt_more_info_description);
        // The description gets no header, so it shows the text alone; an empty value hides the
        // view.
        setTextIfNotEmpty(view, null, video.getDescription());
        view = rootView.findViewById(R.id.txt_more_info_director);
        setTextIfNotEmpty(view, getString(R.string.vod_description_director), video.getDirector());
        view = rootView.findViewById(R.id.txt_more_info_actors);
        setTextIfNotEmpty(view, getString(R.string.vod_description_actors), video.getActors());

        populateTextFieldsAndAddDividers(video);

        if (mThumbImageView != null) {
            ImageLoaderHelper imageLoaderHelper = ImageLoaderHelper.getInstance();
            ImageLoader imageLoader = imageLoaderHelper.getImageLoaderInstance(getActivity());
            BaseAioVideoHelper baseAioVideoHelper = new BaseAioVideoHelper();

            String url = baseAioVideoHelper.buildBaseAioVideoThumbUrl(video);

            // This fragment is passed as the loading listener, but its callbacks do nothing.
            imageLoader.displayImage(url, mThumbImageView,
                    imageLoaderHelper.configVideoThumbnails(), this);
        }
    }

    /**
     * Sets the text on the given {@link TextView} to the target string if it is not empty.
     * Otherwise the view is set to gone so no space is taken up.
     *
     * @param view   The view to update
     * @param header The label to put above the text block, may be null for no label
     * @param target The text to set to this {@code TextView}, it is only set if the text is not
     *               empty.
     */
    private void setTextIfNotEmpty(View view, String header, String target) {
        // The view must be a TextView, because it is cast unchecked below. A missing view is
        // skipped silently.
        if (view != null) {
            if (!TextUtils.isEmpty(target)) {
                StringBuilder string = new StringBuilder();
                if (!TextUtils.isEmpty(header)) {
                    // A header goes on its own line above the text, giving "header\ntarget". A
                    // null or empty header adds nothing.
                    string.append(header);
                    string.append("\n");
                }
                string.append(target);
                TextView textView = (TextView) view;
                textView.setText(string);
                view.setVisibility(View.VISIBLE);
            } else {
                // Set gone so it does not take up layout space
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds the detail rows in the order price, year, rating, duration. Each row gets a divider
     * above it, and one closing divider goes below the last row. Two present values give divider,
     * row, divider, row, divider.
     */
    private void populateTextFieldsAndAddDividers(VodVideo video) {
        boolean isMobile;
        VodVideoDisplayHelper videoDisplayHelper;
        LayoutInflater layoutInflater;
        String rating, price;
        boolean contentAdded = false;

        // Without this, populating a second video would append its rows after the first video's
        // rows.
        mVodVideoDetails.removeAllViews();

        if (DeviceHelper.getDeviceType(getActivity()) == DeviceHelper.DeviceType.MOBILE) {
            isMobile = true;
        } else {
            isMobile = false;
        }

        videoDisplayHelper = new VodVideoDisplayHelper(getActivity());

        rating = videoDisplayHelper.getDisplayRating(video);
        price = videoDisplayHelper.getDisplayPrice(video);

        // |= still evaluates every call, unlike ||, so later rows are added even once one row has
        // succeeded.
        contentAdded |= addVideoDetailToLayout(getString(R.string.more_info_txt_price), price,
                isMobile);
        contentAdded |= addVideoDetailToLayout(getString(R.string.more_info_txt_year),
                video.getYear(), isMobile);
        contentAdded |= addVideoDetailToLayout(getString(R.string.more_info_txt_rating), rating,
                isMobile);
        contentAdded |= addVideoDetailToLayout(getString(R.string.more_info_txt_duration),
                video.getRunTime(), isMobile);

        if (contentAdded) {
            mVodVideoDetails.setVisibility(View.VISIBLE);
            // Add a final divider to the bottom of the list
            layoutInflater = getActivity().getLayoutInflater();
            // Only added when at least one row exists, so an empty list shows no stray divider.
            layoutInflater.inflate(R.layout.layout_more_info_divider, mVodVideoDetails);
        } else {
            // With no details at all, the container takes no layout space.
            mVodVideoDetails.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only if a row was added. Null, empty and whitespace-only details add nothing,
     * not even a divider.
     */
    private boolean addVideoDetailToLayout(String label, Object extractedDetail, boolean hideLabel) {
        boolean success = false;
        String detail = null;

        if (extractedDetail != null) {
            detail = extractedDetail.toString().trim();

            if (!detail.isEmpty()) {
                LayoutInflater layoutInflater;
                layoutInflater = getActivity().getLayoutInflater();
                // Inflating with the container as root attaches the divider directly.
                layoutInflater.inflate(R.layout.layout_more_info_divider, mVodVideoDetails);

                // Inflate a fresh item view for this detail
                View item = layoutInflater.inflate(R.layout.layout_more_info_item, null);
                ViewHelper.setTextViewText(R.id.txt_more_info_source_label, label, item);
                ViewHelper.setTextViewText(R.id.txt_more_info_source_value, detail, item);
                if (hideLabel) {
                    View labelView = item.findViewById(R.id.txt_more_info_source_label);
                    labelView.setVisibility(View.GONE);

                }
                mVodVideoDetails.addView(item);

                success = true;
            }
        }

        return success;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_more_info_back:
                getActivity().onBackPressed();
                break;
            // A tap on the thumbnail is treated exactly like the rent button.
            case R.id.vod_thumbnail_container:
            case R.id.btn_vod_info_rent:
                mVodMoreInfoEventListener.onRentButtonClick(mVideo);
                break;
            case R.id.btn_vod_info_preview:
                // Preview is forwarded only to mobile listeners; any other listener ignores it.
                if (mVodMoreInfoEventListener instanceof MobileVodMoreInfoEventListener) {
                    ((MobileVodMoreInfoEventListener) mVodMoreInfoEventListener)
                            .onPreviewButtonClick(mVideo);
                }
                break;
            case R.id.btn_vod_info_fullscreen:
                mVodMoreInfoEventListener.onFullScreenButtonClick();
                break;
            case R.id.btn_vod_info_like:
                mVodMoreInfoEventListener.onLikeButtonClick();
                break;
            default:
                Log.w(LOG_TAG, "onClick called with unhandled view: " + v.getId());
                break;
        }
    }

    /**
     * Method called when focus changes this fragment between hidden and showing.
     * <p/>
     * <p>Also performs the job of setting up / retrieving the focus on requesting focus
     *
     * @param hidden Whether the fragment is now hidden
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            // Falls back to the back button on first show, or after populateVideoInfo has cleared
            // the saved focus.
            if (mCurrentFocus == null) {
                mCurrentFocus = mBackButton;
            }
            mCurrentFocus.requestFocus();
        }
    }

    /**
     * Shows this fragment
     */
    public void show() {
        FragmentTransaction transaction;

        // The isHidden guards skip committing a transaction that would change nothing.
        if (isHidden()) {
            transaction = getFragmentManager().beginTransaction();
            transaction.show(this);
            transaction.commit();
        }
    }

    /**
     * Hides this fragment
     */
    public void hide() {
        FragmentTransaction transaction;

        // Captured before hiding, so onHiddenChanged can restore the same view on the next show.
        mCurrentFocus = getActivity().getCurrentFocus();

        if (!isHidden()) {
            transaction = getFragmentManager().beginTransaction();
            transaction.hide(this);
            transaction.commit();
        }
    }

    /**
     * Sets the button listeners for this view.
     *
     * @param view The view to start from
     */
    private void setButtonListeners(View view) {
        // Back handling
        mBackButton.setOnClickListener(this);

        // Scroll up button handling
        ScrollButtonListener upButtonListener = new ScrollButtonListener(
                mScrollView, ScrollButtonListener.Direction.UP,
                mBackButton);
        // One listener per direction handles click, key, focus, long-click and touch input.
        mScrollUpButton.setOnClickListener(upButtonListener);
        mScrollUpButton.setOnKeyListener(upButtonListener);
        mScrollUpButton.setOnFocusChangeListener(upButtonListener);
        mScrollUpButton.setOnLongClickListener(upButtonListener);
        mScrollUpButton.setOnTouchListener(upButtonListener);

        ScrollButtonListener downButtonListener
                = new ScrollButtonListener(
                mScrollView, ScrollButtonListener.Direction.DOWN,
                mBackButton);
        mScrollDownButton.setOnClickListener(downButtonListener);
        mScrollDownButton.setOnKeyListener(downButtonListener);
        mScrollDownButton.setOnFocusChangeListener(downButtonListener);
        mScrollDownButton.setOnLongClickListener(downButtonListener);
        mScrollDownButton.setOnTouchListener(downButtonListener);

        // Full screen handling
        View fullScreenButton = view.findViewById(R.id.btn_vod_info_fullscreen);

        // The remaining buttons are optional and may be absent from a layout, so each one is
        // null-checked.
        if (fullScreenButton != null) {
            fullScreenButton.setOnClickListener(this);
        }

        // Rent button handling
        if (mRentButton != null) {
            mRentButton.setOnClickListener(this);
        }

        // Preview button handling
        View previewButton = view.findViewById(R.id.btn_vod_info_preview);

        if (previewButton != null) {
            previewButton.setOnClickListener(this);
        }

        // Like button handling
        View likeButton = view.findViewById(R.id.btn_vod_info_like);
        if (likeButton != null) {
            likeButton.setOnClickListener(this);
        }

        // The whole thumbnail acts like a button
        View thumbnailContainer = view.findViewById(R.id.vod_thumbnail_container);
        if (thumbnailContainer != null) {
            thumbnailContainer.setOnClickListener(this);
        }
    }

    /* Unused ImageLoader callbacks */
    @Override
    public void onLoadingStarted(String s, View view) {
    }

    @Override
    public void onLoadingFailed(String s, View view, FailReason failReason) {
    }

    @Override
    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
    }

    @Override
    public void onLoadingCancelled(String s, View view) {
    }
}
