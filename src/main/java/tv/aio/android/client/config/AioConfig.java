package tv.aio.android.client.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import tv.aio.android.client.R;
import tv.aio.android.client.helpers.SharedPreferencesHelper;
import tv.aio.android.client.model.BaseAioModel;
import tv.aio.android.client.model.ServerConfig;
import tv.aio.android.client.model.events.BaseAioEvent;
import tv.aio.android.client.model.helper.ServerConfigHelper;
import tv.aio.android.client.web.WebSettings;
import tv.aio.android.client.web.request.WebRequest;

/**
 * <p>
 * Application config. Keeps a static variables of server paths and other app-wide settings.
 * </p>
 */
public class AioConfig extends BaseAioModel {
    private static final String LOG_TAG = AioConfig.class.getSimpleName();

    public static final String SERVER_PATH = "server/";     // Server Path
    public static final String APP_PATH = "app/";           // Base App Path
    private static final String DJANGO_API = "api/";        // Django API

    // full paths for lowest level actions
    public static final String ACTION_LOGIN = "LoginActions.php";
    public static final String ACTION_FACEBOOK = "FacebookActions.php";
    private static final String ACTION_TWITTER = "TwitterActions.php";
    private static final String ACTION_WATCHLIST = "WatchListActions.php";
    private static final String ACTION_TRACKER = "TrackerActions.php";
    public static final String ACTION_WIZARD = "WizardActions.php";
    private static final String ACTION_RECOMMENDATION = "RecommendationActions.php";
    private static final String ACTION_CONFIG = "ConfigActions.php";
    public static final String ACTION_GET_ENTITIES = "GetEntities.php";
    private static final String ACTION_AUTOCOMPLETE = "AutoComplete.php";
    private static final String ACTION_SEARCH_VIDEOS = "SearchVideos.php";
    private static final String ACTION_SETTINGS = "SettingsActions.php";
    private static final String ACTION_MESSAGE = "MessageActions.php";
    private static final String ACTION_CLU = "CluActions.php";
    private static final String ACTION_VOD = "VodActions.php";
    private static final String ACTION_CLIENT = "Client/ClientActions.php";
    private static final String ACTION_LEGACY_BOX = "Client/LiveTvBlasterActions.php";

    // Paths
    private static final String DIRECT_LINK_PATH = "directLink.php";

    // version info
    private static final String VERSION_PATH = "version.php";

    //twitter and facebook association paths
    private static final String FACEBOOK_ASSOCIATION_PATH = "android/facebook/associate.php";
    private static final String TWITTER_ASSOCIATION_PATH = "android/twitter/associate.php";

    //web player path
    private static final String WEB_PLAYER_PATH = "android/player/index.php";

    // user agent prefix
    private static final String USER_AGENT_STRING_PREFIX = "(aioTV Android Client App)";

    // character limit when sharing a video to twitter
    public static final int SHARE_TWITTER_CHARACTER_LIMIT = 117;

    public static final int PASSIVE_MESSAGE_TIMER_IN_SECONDS = 10;

    // application-level context
    private static Context mApplicationContext;

    private static Uri mBaseSiteUrl;

    // package name of the app resources
    private static String mPackageName;

    // store server config to easily retrieve throughout application
    private static ServerConfig mServerConfig;

    // method that should be used to initialize various app settings in AioConfig
    public static void init(Context applicationContext) {
        // start Crashlytics for crash analytics
        Crashlytics.start(applicationContext);
        // Only the application context is kept in this static field, not the passed-in activity.
        mApplicationContext = applicationContext.getApplicationContext();

        // Get server URL from shared preferences and if it was specified use that. Otherwise, use default URL specified in strings.xml
        SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper(mApplicationContext);
        String baseSiteUrlString = sharedPreferencesHelper.getPrefString("tv.aio.android.client.BASE_URL");
        // A missing or empty stored URL falls back to the string resource.
        if (null == baseSiteUrlString || baseSiteUrlString.isEmpty()) {
            baseSiteUrlString = mApplicationContext.getString(R.string.base_site_url);
            Log.i(LOG_TAG, "Setting server URL to default value: " + baseSiteUrlString);
        } else {
            Log.i(LOG_TAG, "Setting server URL to custom value: " + baseSiteUrlString);
        }

        // Every URL getter reads this value. Until init runs they all see null.
        mBaseSiteUrl = Uri.parse(baseSiteUrlString);
        // Taken from a known resource so the name matches the package the resources come from.
        mPackageName = mApplicationContext.getResources().getResourcePackageName(R.string.base_site_url);

        // set flash availability in AppConfig
        AppConfig.getInstance().setDeviceHasFlash(isFlashAvailable(applicationContext));

        // set the user agent string in WebRequest
        WebRequest.setUserAgentString(getUserAgentString());

        // create the singleton instance of WebSettings
        WebSettings.getInstance();

        // Starts loading the server config once the base URL and user agent are set.
        getServerConfig();
    }

    public static Context getApplicationContext() {
        return mApplicationContext;
    }

    //Gets base url for static pages that need to link to the server
    public static Uri getBaseAppUrl() {
        // URL paths are appended as already-encoded segments, so the slash in paths such as
        // Client/ClientActions.php stays a separator. For example, the login URL is base + server/
        // + LoginActions.php.
        return Uri.withAppendedPath(getBaseUrl(), APP_PATH);
    }

    public static Uri getWebPlayerUrl() {
        return Uri.withAppendedPath(getBaseUrl(), WEB_PLAYER_PATH);
    }

    public static Uri getFacebookAssociationUrl() {
        return Uri.withAppendedPath(getBaseUrl(), FACEBOOK_ASSOCIATION_PATH);
    }

    public static Uri getTwitterAssociationUrl(){
        return Uri.withAppendedPath(getBaseUrl(), TWITTER_ASSOCIATION_PATH);
    }

    //Gets the base url for direct link actions
    public static Uri getBaseDirectLinkUrl() {
        return Uri.withAppendedPath(getBaseAppUrl(), DIRECT_LINK_PATH);
    }

    //Gets the base url for version actions
    public static Uri getBaseVersionUrl() {
        return Uri.withAppendedPath(getBaseUrl(), VERSION_PATH);
    }

    //Gets the url for Facebook server action
    public static Uri getActionFacebookUrl() {
        return Uri.withAppendedPath(getBaseServerUrl(), ACTION_FACEBOOK);
    }

    //Gets the url for Twitter server action
    public static Uri getActionTwitterUrl(){
        return Uri.withAppendedPath(getBaseServerUrl(), ACTION_TWITTER);
    }

    //Gets the url for wizard server action
    public static Uri getActionWizardUrl() {
        return Uri.withAppendedPath(getBaseServerUrl(), ACTION_WIZARD);
    }

    public static Uri getActionLoginUrl() {
        return Uri.withAppendedPath(getBaseServerUrl(), ACTION_LOGIN);
    }

    //Gets the url for get entities action on server
    public static Uri getActionGetEntitiesUrl() {
        return Uri.withAppendedPath(getBaseServerUrl(), ACTION_GET_ENTITIES);
    }

    //Get autocomplete url for server
    public static Uri getActionAutocompleteUrl() {
        return Uri.withAppendedPath(getBaseServerUrl(), ACTION_AUTOCOMPLETE);
    }

    //Gets the video search url for server
    public static Uri getActionSearchVideos() { return Uri.withAppendedPath(getBaseServerUrl(), ACTION_SEARCH_VIDEOS); }

    //Gets the settings action for server
    public static Uri getActionSettings() {
        return Uri.withAppendedPath(getBaseServerUrl(), ACTION_SETTINGS);
    }

    //Gets the url for recommendation action on server
    public static Uri getActionRecommendationUrl() {
        return Uri.withAppendedPath(getBaseServerUrl(), ACTION_RECOMMENDATION);
    }

    //Gets the url for tracker action on server
    public static Uri getActionTrackerUrl() {
        return Uri.withAppendedPath(getBaseServerUrl(), ACTION_TRACKER);
    }

    //Gets the url for getting CLU information
    public static Uri getActionClu() {
        return Uri.withAppendedPath(getBaseServerUrl(), ACTION_CLU);
    }

    //Gets the url for getting message information
    public static Uri getActionMessageUrl() {
        return Uri.withAppendedPath(getBaseServerUrl(), ACTION_MESSAGE);
    }

    //Gets the url for getting vod information
    public static Uri getActionVodUrl() {
        return Uri.withAppendedPath(getBaseServerUrl(), ACTION_VOD);
    }

    //Gets the url for getting client information
    public static Uri getActionClientUrl() {
        return Uri.withAppendedPath(getBaseServerUrl(), ACTION_CLIENT);
    }

    //Gets the url for legacy-box actions
    public static Uri getActionLegacyBoxUrl() {
        return Uri.withAppendedPath(getBaseServerUrl(), ACTION_LEGACY_BOX);
    }

    //Gets the url for web-facing server folder
    private static Uri getBaseServerUrl() {
        return Uri.withAppendedPath(getBaseUrl(), SERVER_PATH);
    }

    private static Uri getBaseApiUrl() {
        return Uri.withAppendedPath(getBaseUrl(), DJANGO_API);
    }

    //Gets the base URL for the site
    public static Uri getBaseUrl() {
        return mBaseSiteUrl;
    }

    //Gets the url for getting watchlist information
    public static Uri getActionWatchListUrl() {
        return Uri.withAppendedPath(getBaseServerUrl(), ACTION_WATCHLIST);
    }

    public static Uri getActionServerConfigUrl() {
        return Uri.withAppendedPath(getBaseServerUrl(), ACTION_CONFIG);
    }

    public static Uri getPrironoAuthenticationUrl() {
        return Uri.withAppendedPath(getBaseApiUrl(), DJANGO_PRIRONO_AUTH);
    }

    private static final String DJANGO_PRIRONO_AUTH = "auth/token/prirono/";

    // gets a user-agent string in the format:
    // (aioTV Android Client App)SDK:<sdk version>; D:<device>; 
    public static String getUserAgentString() {
        // Example result: (aioTV Android Client App)SDK:19; D:generic; with the trailing space
        // kept.
        int sdkVersion = Build.VERSION.SDK_INT;
        String device = Build.DEVICE;

        StringBuilder uaBuilder = new StringBuilder();
        uaBuilder.append(USER_AGENT_STRING_PREFIX); // (aioTV Android Client App)
        uaBuilder.append("SDK:").append(sdkVersion).append("; D:").append(device).append("; ");

        return uaBuilder.toString();
    }

    public static ServerConfig getServerConfig() {
        // Also reloads when the previous load ended in error. The returned object is the one
        // filled in later.
        if (null == mServerConfig || mServerConfig.isError()) {
            loadServerConfig(null);
        }

        return mServerConfig;
    }

    public static void setServerConfig(ServerConfig serverConfig) {
        // Updates the existing object in place, so listeners registered on it, such as the welcome
        // screen, stay attached. Requires loadServerConfig to have created mServerConfig.
        mServerConfig.updateFromServerConfig(mApplicationContext, serverConfig);
    }

    public static void loadServerConfig(final BaseAioEvent callback) {
        if (null == mServerConfig || mServerConfig.isError()) {
            // A fresh object is stored before the request, so callers during loading get this
            // instance rather than null.
            mServerConfig = new ServerConfig();

            ServerConfigHelper serverConfigHelper = new ServerConfigHelper();
            serverConfigHelper.getServerConfig(new BaseAioEvent() {
                @Override
                public void onEvent(Object... params) {
                    // A missing or wrong-typed response is passed on as null.
                    if (null == params || params.length <= 0 || !(params[0] instanceof ServerConfig)) {
                        AioConfig.setServerConfig(null);
                    } else {
                        AioConfig.setServerConfig((ServerConfig) params[0]);
                    }

                    if (null != callback) {
                        // Callers always receive the stored object, not the raw response.
                        callback.onEvent(mServerConfig);
                    }
                }
            });
        } else {
            if (null != callback) {
                callback.onEvent(mServerConfig);
            }
        }
    }

    public static String getPackageName() { return mPackageName; }

    /**
     * Checks whether the flash player package is installed
     */
    private static boolean isFlashAvailable(Context context) {
        try {
            // Only the presence of the package matters. The version is just logged.
            String mFlashPlayerVersion = context.getPackageManager().getPackageInfo("com.adobe.flashplayer", 0).versionName;
            Log.i(LOG_TAG, "Flash installed: " + mFlashPlayerVersion);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.i(LOG_TAG, "Flash not installed");
            return false;
        }
    }
}
