/*
 * Shows the Twitter association page in a WebView that shares the app's cookies, and closes itself
 * when the page's script reports success or failure through a JavaScript bridge.
 */
package tv.aio.android.client;

import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import tv.aio.android.client.config.AioConfig;
import tv.aio.android.client.web.WebSettings;

public class TwitterAssociationActivity extends BaseActivity {

	/**************************************************************************/
	/* Private constants */
	private static final String LOG_TAG = "AIO_ACTIVITY_ASSOCIATE_TWITTER";

	/**************************************************************************/
	/* Private members */
	private WebView mWebView;

	/**************************************************************************/
	/* Activity lifecycle */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set up web-kit settings
		WebSettings.getInstance().syncCookiesToWebkitCookieStore(getApplicationContext());

		// Set the content view
		setContentView(R.layout.activity_twitter_association);

		// Setup the web view
		mWebView = (WebView) findViewById(R.id.webview_twitter);
		// JavaScript must be on for the page to reach the bridge registered next, which it sees
		// under the name Android.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.addJavascriptInterface(new TwitterJsInterface(), "Android");
		mWebView.getSettings().setPluginState(android.webkit.WebSettings.PluginState.ON);
		mWebView.getSettings().setUserAgentString(AioConfig.getUserAgentString());
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setWebViewClient(new WebViewClient());
		Log.i(LOG_TAG, "Load URL: " + AioConfig.getTwitterAssociationUrl());
		// The page loads only after the cookie sync and bridge setup above, so the request carries
		// the session cookies and the script can call back straight away.
		mWebView.loadUrl(AioConfig.getTwitterAssociationUrl().toString());
	}

	/**************************************************************************/
	/* JavaScript interface */
	private class TwitterJsInterface {
		/**
		 * Both outcomes only finish the activity, so whoever launched it must re-read the
		 * association state itself; bridge methods run on a WebView background thread, not the UI
		 * thread.
		 */
		@JavascriptInterface
		public void associationSuccess() {
			finish();
		}

		@JavascriptInterface
		public void associationFail() {
			finish();
		}
	}
}
