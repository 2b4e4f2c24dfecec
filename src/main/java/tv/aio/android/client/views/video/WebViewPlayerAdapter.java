package tv.aio.android.client.views.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import tv.aio.android.client.config.AioConfig;
import tv.aio.android.client.constant.UrlParameters;
import tv.aio.android.client.model.BaseAioVideo;

/**
 * Fallback player for the video types no native player handles: a WebView that loads the server's
 * web player page with the video's type and URL, named as in direct links ("videoType", "v"). The
 * page plays the video with its own controls. Loading reports buffering, a loaded page reports the
 * start, and a page that fails to load reports an error.
 */
public class WebViewPlayerAdapter extends BasePlayerAdapter {
	private final static String LOG_TAG = "WebViewPlayerAdapter";

	private WebView mWebView;

	private PlayerStates mState = PlayerStates.STOPPED;

	public WebViewPlayerAdapter(Context context) {
		super(context);
	}

	/**
	 * Returns the page that plays the video.
	 */
	protected String getPlayerUrl(BaseAioVideo video) {
		return AioConfig.getWebPlayerUrl().buildUpon()
				.appendQueryParameter(UrlParameters.DIRECT_LINK_VIDEO_TYPE, video.getVideoType())
				.appendQueryParameter(UrlParameters.DIRECT_LINK_VIDEO_ID, video.getUrl())
				.build().toString();
	}

	@Override
	public View setup(BaseAioVideo video) {
		mWebView = new WebView(getContext());
		// The player pages need JavaScript, and start the video without a touch.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setWebViewClient(new WebViewClient() {
			private boolean mLoadFailed;

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				getOnVideoEventListener().onVideoBuffer();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (mLoadFailed) {
					return;
				}
				mState = PlayerStates.PLAYING;
				getOnVideoEventListener().onVideoStart();
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				// Only the page itself failing is a video error, not one of its images or scripts.
				if (request.isForMainFrame()) {
					Log.e(LOG_TAG, "Could not load " + request.getUrl() + ": " + error.getDescription());
					mLoadFailed = true;
					mState = PlayerStates.STOPPED;
					getOnVideoEventListener().onVideoError();
				}
			}
		});

		String url = getPlayerUrl(video);
		Log.i(LOG_TAG, "Loading " + url);
		mWebView.loadUrl(url);
		return mWebView;
	}

	@Override
	public void tearDown() {
		// A WebView must leave the view tree before it is destroyed.
		if (mWebView.getParent() instanceof ViewGroup) {
			((ViewGroup) mWebView.getParent()).removeView(mWebView);
		}
		mWebView.destroy();
		mState = PlayerStates.STOPPED;
	}

	@Override
	public void play() {
		mWebView.onResume();
		mState = PlayerStates.PLAYING;
		getOnVideoEventListener().onVideoStart();
	}

	@Override
	public void pause() {
		mWebView.onPause();
		mState = PlayerStates.PAUSED;
		getOnVideoEventListener().onVideoPause();
	}

	@Override
	public void stop() {
		mWebView.stopLoading();
		mWebView.onPause();
		mState = PlayerStates.STOPPED;
	}

	@Override
	public PlayerStates status() {
		return mState;
	}
}
