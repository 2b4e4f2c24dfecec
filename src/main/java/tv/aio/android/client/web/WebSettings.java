/*
 * Process-wide cookie settings. The singleton's constructor installs one java.net CookieManager as
 * the default CookieHandler. syncCookiesToWebkitCookieStore copies the cookies held for the
 * configured base URL, plus the user's token, into the WebView cookie store. A server token string
 * is kept alongside with a plain getter and setter.
 */
package tv.aio.android.client.web;

import android.content.Context;
import android.util.Log;
import android.webkit.CookieSyncManager;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import tv.aio.android.client.config.AioConfig;
import tv.aio.android.client.config.UserSession;

public class WebSettings {

    private static final String LOG_TAG = WebSettings.class.getName();

    private static final String TOKEN_PARAMETER = "token=";

    /**
     * Becomes the JVM-wide default handler in the constructor, and each instance created installs
     * its own manager as the default.
     */
    private CookieManager cookieManager = new CookieManager();

    private static class SingletonHolder {
        public static final WebSettings INSTANCE = new WebSettings();
    }

    private String mServerToken = "";

    protected WebSettings ()
    {
        CookieHandler.setDefault(cookieManager);
    }

    public CookieManager getCookieManager() {
        return cookieManager;
    }

    public void syncCookiesToWebkitCookieStore(Context applicationContext) {
        CookieSyncManager syncManager = CookieSyncManager.createInstance(applicationContext);

        android.webkit.CookieManager webkitCookieManager = android.webkit.CookieManager.getInstance();

        // Webkit cookies are cleared before copying, so after the sync only the base URL's cookies
        // and the token remain. If the base URL is not a valid URI, the method returns with the
        // webkit store left empty.
        webkitCookieManager.removeAllCookie();
        webkitCookieManager.setAcceptCookie(true);

        CookieStore rawCookieStore = cookieManager.getCookieStore();

        /*
         * Filter down to only Cookies that have the same domain as our base url.
         */
        URI aioURI;
        try {
            aioURI = new URI(AioConfig.getBaseUrl().toString());
        } catch (URISyntaxException e) {
            String aioBaseURL = AioConfig.getBaseUrl().toString();
            Log.e(LOG_TAG, "Unable to convert base url to a URI. BaseUrl=" + aioBaseURL);
            e.printStackTrace();
            return;
        }

        List<HttpCookie> cookies = rawCookieStore.get(aioURI);

        /*
          * Android Cookie Manager uses a String for a URL whereas Java uses a URI,
          * so we need the string version.
         */
        String aioURL = aioURI.toString();

        for (HttpCookie cookie : cookies) {
        /*
              * HttpCookie has no formatter for a Set-Cookie header value,
              * so its toString() is expanded with the domain and path.
        */
            String cookieStr = cookie.toString();
            // Each cookie is written as its toString form with domain and path appended, e.g. a=b;
            // domain=host; path=/.
            String fullHeaderCookie = cookieStr + "; domain=" + cookie.getDomain() + "; path=" + cookie.getPath();
            webkitCookieManager.setCookie(aioURL, fullHeaderCookie);
        }

        // The token cookie is set last, after the copied cookies, under the name token;
        // UserSession must already hold user details, since no check is made.
        webkitCookieManager.setCookie(aioURL, TOKEN_PARAMETER.concat(UserSession.getInstance().getUserDetails().getToken()));

        // Flushes the changes through the CookieSyncManager created from the application context
        // above.
        syncManager.sync();
    }


    public static WebSettings getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public String getServerToken() {
        return mServerToken;
    }

    public void setServerToken(String mServerToken) {
        this.mServerToken = mServerToken;
    }
}
