package tv.aio.android.client.views.helpers;

import android.content.Context;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import tv.aio.android.client.config.AioConfig;
import tv.aio.android.client.model.Facebook;

/**
 * This class handles Facebook communication within the app.
 */
public class FacebookHelper {
    /**
     * This flag is static, so every caller shares it. Each check sets it to what the page's
     * cookies show.
     */
    private static boolean isLoggedIn = false;
    private static String LOG_TAG = "AIO_HELPER_FACEBOOK";
    private static final String ASSOCIATE_PARAMETER = "associate=false";

    /**
     * Prevent outside instantiation.
     */
    protected FacebookHelper() {

    }

    /**
     * Returns the single instance of this class so that developers will not be poking around creating new instances and
     * blowing memory and CPU usage.
     *
     * @return instance
     */
    public static FacebookHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Helper to avoid initialization of the FacebookHelper instance until the getInstance() method is called.
     */
    private static class SingletonHolder {
        public static final FacebookHelper INSTANCE = new FacebookHelper();
    }

    public boolean isUserLoggedIn() {
        return isLoggedIn;
    }

    /**
     * The check is asynchronous. It loads the association URL in an off-screen WebView, and the
     * result arrives later through the "Android" JavaScript bridge. Until then, isUserLoggedIn()
     * keeps its previous value.
     */
    public void checkForFacebookLogin(Context context) {
        Log.i(LOG_TAG, "checkForFacebookLogin");
        WebView webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        // The page reaches this object as window.Android. Only methods annotated with
        // @JavascriptInterface are callable from it.
        webView.addJavascriptInterface(new FacebookJsInterface(), "Android");
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 4.0.3;) AppleWebkit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30");
        webView.setWebChromeClient(new WebChromeClient());
        // Returning true stops the WebView from following any navigation after the initial load.
        webView.setWebViewClient(new WebViewClient() {
            @Override
	         public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        		return true;
	         }
        });

        // The session cookies are copied into the WebKit store first, so that the association
        // request carries them.
        tv.aio.android.client.web.WebSettings.getInstance().syncCookiesToWebkitCookieStore(context);
        CookieManager cookieManager = CookieManager.getInstance();
        // This adds the "associate=false" name=value cookie for the base URL before the page
        // loads.
        cookieManager.setCookie(AioConfig.getBaseUrl().toString(), ASSOCIATE_PARAMETER);
        Log.i(LOG_TAG, "Load URL: " + AioConfig.getFacebookAssociationUrl());
        webView.loadUrl(AioConfig.getFacebookAssociationUrl().toString());
    }

    private class FacebookJsInterface {

        @JavascriptInterface
        public void getFacebookCookie() {
            // The WebView calls this on a background thread, not on the UI thread.
            checkForFacebookCookies();
        }

    }

    private void checkForFacebookCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        String cookiesForFbAssociation = cookieManager.getCookie(AioConfig.getFacebookAssociationUrl().toString());
        Facebook facebook = Facebook.getInstance();
        isLoggedIn = facebook.isFacebookLoggedIn(cookiesForFbAssociation);
    }

}
