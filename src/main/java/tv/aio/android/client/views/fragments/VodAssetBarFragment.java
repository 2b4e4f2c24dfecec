/*
 * Runs a horizontally paged bar of VOD thumbnails and forwards its events to the host activity,
 * which onAttach requires to implement VodAssetBarEventListener. onCreateView registers the
 * fragment as the scroll view's selection and page-load listener. populateAssetBar then sets the
 * filter label, adopts the caller's search parameters and initializes the scroll view at their
 * current page. Each page request writes the page number into the shared search parameters, runs
 * the VOD search and hands the scroll view one thumbnail view per result. Selection and click
 * callbacks read the VodVideo or Video stored as each view's tag.
 */
package tv.aio.android.client.views.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

import tv.aio.android.client.R;
import tv.aio.android.client.config.AioConfig;
import tv.aio.android.client.library.PagingHorizontalScrollView;
import tv.aio.android.client.library.RemoteImageView;
import tv.aio.android.client.model.Video;
import tv.aio.android.client.model.VodVideo;
import tv.aio.android.client.model.events.BaseAioEvent;
import tv.aio.android.client.model.helper.VodVideoHelper;
import tv.aio.android.client.parameters.BaseSearchParameters;
import tv.aio.android.client.parameters.VodRentedParameters;
import tv.aio.android.client.parameters.VodSearchParams;

public class VodAssetBarFragment extends Fragment implements PagingHorizontalScrollView.OnSelectedItemListener, PagingHorizontalScrollView.OnLoadPageRequestListener, ImageLoadingListener {

    private static final String LOG_TAG = VodAssetBarFragment.class.getSimpleName();
	/**
	 * Page size used when the server configuration gives no per-page count.
	 */
	private static final int DEFAULT_NUM_VIDEOS_PER_PAGE = 15;
    private TextView mVodFilterTextView;
	private PagingHorizontalScrollView mScrollView;
	private BaseSearchParameters mBaseSearchParams = new VodSearchParams();
	private VodAssetBarEventListener mVodAssetBarEventListener;
	
	/**
	 * Reads the server configuration at construction, so getServerConfig must already return a
	 * value here. The per-page count is boxed and is null-checked before unboxing: a count of 20
	 * gives pages of 20, and a null count falls back to 15.
	 */
	public VodAssetBarFragment() {
		super();
		int pageSize;
		if (AioConfig.getServerConfig().getNumberChannelsPerPage() != null) {
			pageSize = AioConfig.getServerConfig().getNumberChannelsPerPage();
		} else {
			pageSize = DEFAULT_NUM_VIDEOS_PER_PAGE;
		}

		mBaseSearchParams.setPageSize(pageSize);
	}

    /**
     * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_vod_assetbar, container, false);
        mVodFilterTextView = (TextView) rootView.findViewById(R.id.vod_txt_filter);
        setupPagingScrollViewEvents(rootView);
        return rootView;
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Make sure that the containing activity implements the
        // VodAssetBarEventListener interface
        try {
            // A host that does not implement the interface fails at attach time; the error is
            // logged and rethrown with a message naming the activity.
            mVodAssetBarEventListener = (VodAssetBarEventListener) activity;
        } catch (ClassCastException e) {
            String exceptionMessage = activity.toString() + " must implement VodAssetBarEventListener";
        	Log.e(LOG_TAG, exceptionMessage);
            throw new ClassCastException(exceptionMessage);
        }
	}

    @Override
	public void onSelectedItemChanged(PagingHorizontalScrollView source, View v, boolean selected) {
		Log.i(LOG_TAG, "onSelectedItemChanged");
		if (selected && v != null) {
			if (v.getTag() instanceof Video) {
				Video vodVideo = (Video) v.getTag();

		        // Send the event to the parent activity
				mVodAssetBarEventListener.onVideoSelect(vodVideo);
        	} else if (v.getId() == R.id.layout_guide_playlist_thumb_back) {
                mVodAssetBarEventListener.onBackButtonSelect();
            } else if (v.getId() == R.string.paging_horizontal_scrollview_next_id) {
        		mVodAssetBarEventListener.onVodAssetBarNextButtonSelect();
        	} else if (v.getId() == R.string.paging_horizontal_scrollview_previous_id) {
        		mVodAssetBarEventListener.onVodAssetBarPreviousButtonSelect();
        	}
		}
	}

    @Override
	public void onCurrentPageChanged(PagingHorizontalScrollView source, int pageNumber, int pageCount) {
		Log.i(LOG_TAG, "onCurrentPageChanged");
		mVodAssetBarEventListener.onVodAssetBarCurrentPageChange(this, pageNumber, pageCount);
    }

	@Override
	public void onSelectedItemClicked(
			PagingHorizontalScrollView source, View v, int selectedItemIndex) {
		Log.i(LOG_TAG, "onSelectedItemClicked");
		// Clicks are forwarded only for VodVideo tags with a nonzero id; plain Video tags and the
		// back, next and previous controls are ignored here.
		if (v != null && v.getTag() instanceof VodVideo) {
            VodVideo vodVideo = (VodVideo) v.getTag();
            if (vodVideo.getId() != 0) {
                mVodAssetBarEventListener.onVideoClick(vodVideo);
            }
		}
	}

	@Override
	public void onLoadPageRequest(PagingHorizontalScrollView source, final int page, BaseAioEvent callback) {
		Log.i(LOG_TAG, "onLoadPageRequest");

		// Runs when the search replies. The varargs array itself must be a VodVideo[]; any other
		// result, or a fragment no longer attached to an activity, means the scroll view's
		// callback is never invoked.
		BaseAioEvent myCallback = new BaseAioEvent() {
			@Override
			public void onEvent(Object... params) {
				ArrayList<View> returnViews = new ArrayList<View>();

				if (getActivity() != null && params != null && params instanceof VodVideo[]) {
					LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
							Activity.LAYOUT_INFLATER_SERVICE);
					VodVideo[] videos = (VodVideo[]) params;
					if (videos.length > 0) {
						for (VodVideo video : videos) {
							returnViews.add(createVodVideoView(inflater, video, mScrollView.getScrollingLayout()));
						}
					} else if (page == 0) {
						FrameLayout noVideoMessageLayout = (FrameLayout) inflater.inflate(R.layout.layout_guide_no_video_msg, mScrollView.getScrollingLayout(), false);	
						Button button = (Button) noVideoMessageLayout.findViewById(R.id.btn_no_results_message);
                        if (button != null) {
                            // The message view carries a blank VodVideo tag, so the handlers' tag
                            // checks find a VodVideo on it as well.
                            noVideoMessageLayout.setTag(new VodVideo());
                            button.setText(getString(R.string.vod_no_videos));
                            returnViews.add(noVideoMessageLayout);
                        }
					}
				
					callback.onEvent(returnViews);
				}
			}
		};
		
		// The page is written into the shared parameters before searching, so the helper queries
		// the requested page. The object passed to populateAssetBar ends up holding that page too.
		mBaseSearchParams.setCurrentPage(page);
		VodVideoHelper.searchVodVideos(mBaseSearchParams, myCallback);
	}

    /**
     * The image loading callbacks do nothing; thumbnails are loaded by RemoteImageView.setUrl in
     * createVodVideoView.
     */
    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }

    /**
     * Inflates a thumbnail, using the bar's scrolling layout only as the parent for layout
     * parameters. The image URL is set only when both the image view and the URL exist. The video
     * tag is what the selection, click and selectVideo handlers read back.
     */
    private View createVodVideoView(LayoutInflater inflater, VodVideo vodVideo, ViewGroup container) {
		
		// Inflate new layout
		FrameLayout vodVideoLayout = (FrameLayout) inflater.inflate(R.layout.layout_vod_thumb, container, false);
		// Configure display properties of new instance
		RemoteImageView imageView = (RemoteImageView) vodVideoLayout.findViewById(R.id.image_vod_thumb);
        String vodImageUrl = VodVideoHelper.buildVodVideoImageUrl(vodVideo);
        if (imageView != null && vodImageUrl != null) {
            imageView.setUrl(vodImageUrl);
        }
		// Attach associated Video as tag
        vodVideoLayout.setTag(vodVideo);
		
		return vodVideoLayout;
	}

	/**
	 * The host activity implements this interface. In onVodAssetBarCurrentPageChange the third
	 * argument receives the scroll view's page count, not a page size.
	 */
	public interface VodAssetBarEventListener {
		void onVideoClick(VodVideo vodVideo);
		void onVideoSelect(Video video);
		void onVodAssetBarNextButtonSelect();
		void onVodAssetBarPreviousButtonSelect();
		void onVodAssetBarCurrentPageChange(VodAssetBarFragment vodAssetBarFragment, int pageNumber, int pageSize);
        void onBackButtonSelect();
	}
	
	/**
	 * Needs onCreateView to have run first, because setFilterText writes to the filter text view
	 * without a check; null parameters are ignored.
	 */
	public void populateAssetBar(BaseSearchParameters baseSearchParameters) {
		Log.i(LOG_TAG, "populateAssetBar");
        if (baseSearchParameters != null) {
            setFilterText(baseSearchParameters);
            initScrollView(baseSearchParameters);
        }
	}

    /**
     * Only VodSearchParams and VodRentedParameters build a label. Any other type, or an empty
     * label, shows the default filter text.
     */
    private void setFilterText(BaseSearchParameters baseSearchParameters) {

        String filterText = "";
        if (baseSearchParameters instanceof VodSearchParams) {
            filterText = getFilterText((VodSearchParams) baseSearchParameters);
        } else if (baseSearchParameters instanceof VodRentedParameters) {
            filterText = getFilterText((VodRentedParameters) baseSearchParameters);
        }

        if (filterText.length() == 0) {
            filterText = getString(R.string.vod_filter_default_text);
        }

        mVodFilterTextView.setText(filterText);
    }

    /**
     * Builds "type > genre", with " > search" added only for a non-empty search string. With no
     * type, no genre label and no search string, the result is the all-types text, then " > ",
     * then the all text. The type's own label is used only while the fragment has an activity.
     */
    private String getFilterText(VodSearchParams vodSearchParameters) {
        StringBuilder builder = new StringBuilder();

        if(vodSearchParameters.getType() != null && getActivity() != null) {
            builder.append(vodSearchParameters.getType().getLabel());
        } else {
            builder.append(getString(R.string.vod_filter_type_all));
        }

        if (builder.length() > 0) {
            builder.append(" > ");
        }

        if(vodSearchParameters.getGenre() != null && vodSearchParameters.getGenre().getLabel() != null ) {
            builder.append(vodSearchParameters.getGenre().getLabel());
        } else {
            builder.append(getString(R.string.vod_filter_all));
        }

        if(vodSearchParameters.getSearchString() != null && vodSearchParameters.getSearchString().length() > 0) {

            if (builder.length() > 0) {
                builder.append(" > ");
            }
            builder.append(vodSearchParameters.getSearchString());
        }

        return builder.toString();
    }

    /**
     * Builds the my-rented label, then " > ", then either the active or the history text,
     * depending on isActive.
     */
    private String getFilterText(VodRentedParameters vodRentedParameters){
        StringBuilder builder = new StringBuilder();

        builder.append(getString(R.string.vod_display_myrented));
        if (builder.length() > 0) {
            builder.append(" > ");
        }

        if (vodRentedParameters.isActive()) {
            builder.append(getString(R.string.list_vod_myrented_active));
        } else {
            builder.append(getString(R.string.list_vod_myrented_history));
        }

        return builder.toString();
    }

	/**
	 * Registers this fragment for selection and page-load events; initScrollView and selectVideo
	 * rely on the mScrollView set here.
	 */
	private void setupPagingScrollViewEvents(View rootView) {
		mScrollView = (PagingHorizontalScrollView) rootView.findViewById(R.id.scrollview_assetbar);
		mScrollView.setOnSelectedItemListener(this);
		mScrollView.setOnLoadPageRequestListener(this);
	}
	
	private void initScrollView(BaseSearchParameters baseSearchParameters) {
		Log.i(LOG_TAG, "initScrollView");
		if (mScrollView != null && baseSearchParameters != null) {
			setBaseSearchParams(baseSearchParameters);
			mScrollView.initialize(baseSearchParameters.getCurrentPage());
		}
	}
	
	/**
	 * The incoming parameters take the bar's page size, overriding the caller's, and the object
	 * itself becomes the shared one. Later page requests therefore change the caller's current
	 * page.
	 */
	private void setBaseSearchParams(BaseSearchParameters baseSearchParameters) {
		baseSearchParameters.setPageSize(mBaseSearchParams.getPageSize());
		mBaseSearchParams = baseSearchParameters;
	}
	
	public BaseSearchParameters getBaseSearchParams() {
		return mBaseSearchParams;
	}

	/**
	 * Re-sends the current selection to the host if its tag is a Video. There must be a selected
	 * item, because the result is used without a null check.
	 */
	public void selectVideo() {
		View view = mScrollView.getSelectedItem();
		if (view.getTag() instanceof Video) {
			Video video = (Video) view.getTag();

            // Send the event to the parent activity
			mVodAssetBarEventListener.onVideoSelect(video);
    	}
	}

	public void updateAsset(VodVideo asset) {
        mScrollView.updateViewObject(asset);
	}
}
