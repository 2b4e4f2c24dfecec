package tv.aio.android.client;

import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import tv.aio.android.client.config.AioConfig;
import tv.aio.android.client.web.WebSettings;

/**
 * Links the user's Facebook account: shows the server's Facebook association page, which reports
 * back through the "Android" JavaScript bridge. The settings screen that started it for a result
 * refreshes its Facebook entry when it closes.
 */
public class FacebookAssociationActivity extends BaseActivity {

	/**************************************************************************/
	/* Private constants */
	private static final String LOG_TAG = "AIO_ACTIVITY_ASSOCIATE_FACEBOOK";
	/**
	 * FacebookHelper loads the same page with "associate=false" only to check the login, and that
	 * cookie stays in the store, so it is set back here.
	 */
	private static final String ASSOCIATE_PARAMETER = "associate=true";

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
		CookieManager.getInstance().setCookie(AioConfig.getBaseUrl().toString(), ASSOCIATE_PARAMETER);

		// Set the content view
		setContentView(R.layout.activity_facebook_association);

		// Setup the web view
		mWebView = (WebView) findViewById(R.id.webview_facebook);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.addJavascriptInterface(new FacebookJsInterface(), "Android");
		mWebView.getSettings().setPluginState(android.webkit.WebSettings.PluginState.ON);
		mWebView.getSettings().setUserAgentString(AioConfig.getUserAgentString());
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setWebViewClient(new WebViewClient());
		Log.i(LOG_TAG, "Load URL: " + AioConfig.getFacebookAssociationUrl());
		mWebView.loadUrl(AioConfig.getFacebookAssociationUrl().toString());
	}

	/**************************************************************************/
	/* JavaScript interface */
	private class FacebookJsInterface {
		/**
		 * Success and failure both close the activity; the settings screen asks the server for the
		 * association afterwards.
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
