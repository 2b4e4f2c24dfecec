/*
 * Displays a picture fetched from a URL through the shared image loader, waiting for the view's
 * first layout before loading. Each constructor adds a one-shot layout listener that calls
 * loadImage and sets mHasLaidOut; after that, setUrl loads straight away whenever the URL changes.
 * Display options default lazily to the video-thumbnail configuration unless the caller sets its
 * own.
 */
package tv.aio.android.client.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import tv.aio.android.client.views.helpers.ImageLoaderHelper;

public class RemoteImageView extends ImageView {

	private static final String LOG_TAG = RemoteImageView.class.getSimpleName();
	private String mUrl;
	private DisplayImageOptions mDisplayImageOptions;
	/**
	 * False until the first layout; tells setUrl whether to load the image itself or leave that to
	 * the layout listener.
	 */
	private boolean mHasLaidOut = false;

	public RemoteImageView(Context context) {
		super(context);
		setUpOnLayoutListener();
	}

	public RemoteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setUpOnLayoutListener();
	}

	public RemoteImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setUpOnLayoutListener();
	}

	public void loadImage() {
		// Reached when layout comes before any URL is set; that load is skipped, and the later
		// setUrl call performs it.
		if (getUrl() == null) {
			Log.e(LOG_TAG, "url must be set before loading remote image");
			return;
		}

		// Instantiate image loader
		ImageLoaderHelper imageLoaderHelper = ImageLoaderHelper.getInstance();
		ImageLoader imageLoader = imageLoaderHelper.getImageLoaderInstance(getContext());

		// Update and load the image
		imageLoader.displayImage(getUrl(), this, getDisplayImageOptions());
	}

	public DisplayImageOptions getDisplayImageOptions() {
		if (mDisplayImageOptions == null) {
			// Use default
			mDisplayImageOptions = ImageLoaderHelper.getInstance().configVideoThumbnails();
		}
		return mDisplayImageOptions;
	}

	public void setDisplayImageOptions(DisplayImageOptions displayImageOptions) {
		this.mDisplayImageOptions = displayImageOptions;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		// Only update if different
		if ((mUrl == null) || !mUrl.equals(url)) {
			// Setting the same URL again does nothing, so there is no duplicate load; setting null
			// after a URL stores it and, once laid out, ends in the null check in loadImage.
			mUrl = url;
			// If view layout event already occurred,
			// manually fire event.
			if (mHasLaidOut) {
				loadImage();
			}
		}
	}

	private void setUpOnLayoutListener() {
		addOnLayoutChangeListener(new OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v,
			                           int left, int top, int right, int bottom,
			                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// Load image on the first layout
				loadImage();

				// Do not require additional calls after initial layout
				mHasLaidOut = true;
				// Removing the listener here stops later relayouts from reloading the image.
				v.removeOnLayoutChangeListener(this);
			}
		});
	}

}
