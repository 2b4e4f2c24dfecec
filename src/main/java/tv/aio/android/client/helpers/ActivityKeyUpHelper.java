/*
 * Maps remote-control key presses to screen launches for an activity. handleKeyEvent reads the
 * server configuration and the current user's session, then, for KEYCODE_UNKNOWN, picks an action
 * by the event's scan code and hands it to LaunchActivityHelper. Most actions need an
 * authenticated user, and some also need a feature flag from ServerConfig. The boolean result
 * tells the caller whether the key was consumed.
 */
package tv.aio.android.client.helpers;

import android.app.Activity;
import android.view.KeyEvent;

import tv.aio.android.client.config.AioConfig;
import tv.aio.android.client.config.UserSession;
import tv.aio.android.client.handlers.AuthenticationHandler;
import tv.aio.android.client.handlers.HandlerRegister;
import tv.aio.android.client.model.ServerConfig;
import tv.aio.android.client.model.UserData;

/**
 * This is a helper to handle key events such as launching vod, epg, tv apps, etc
 */
public class ActivityKeyUpHelper {
    /**
     * Returns true for KEYCODE_UNKNOWN whatever its scan code, even one with no case, and for
     * KEYCODE_SEARCH and KEYCODE_DVR, which are consumed with no action; every other key code
     * returns false so the caller can let default handling run.
     */
    public static boolean handleKeyEvent(Activity activity, int keyCode, KeyEvent event) {
        boolean result = true;
        LaunchActivityHelper launchHelper = new LaunchActivityHelper(activity);
        ServerConfig serverConfig = AioConfig.getServerConfig();
        UserData userDetails = UserSession.getInstance(activity.getApplicationContext())
                .getUserDetails();

        switch (keyCode) {
            case KeyEvent.KEYCODE_UNKNOWN:
                // Remote keys without a key code are told apart by their scan code
                switch (event.getScanCode()) {

                    case 450:
                        if (userDetails != null && userDetails.getAuthenticated()) {
                            // Grid view needs both live TV and the grid flag; with live TV on but
                            // grid off the live EPG opens instead, and with live TV off nothing
                            // happens.
                            if (serverConfig.isLiveTvEnabled() && serverConfig.isUseGridForLiveTV()) {
                                launchHelper.launchGridIfEnabled();
                            } else if(serverConfig.isLiveTvEnabled()){
                                launchHelper.launchEpgLive();
                            }
                        }
                        break;
                    case 451:
                        if (userDetails != null && userDetails.getAuthenticated()) {
                            launchHelper.launchEpg();
                        }
                        break;
                    case 452:
                        if (userDetails != null && userDetails.getAuthenticated()
                                && serverConfig.isVodEnabled()) {
                            launchHelper.launchVod();
                        }
                        break;
                    case 453:
                        if (userDetails != null && userDetails.getAuthenticated()
                                && serverConfig.isTvAppsEnabled()) {
                            launchHelper.launchTvApps();
                        }
                        break;
                    case 454:
                        // The only scan code acted on without checking that the user is
                        // authenticated.
                        launchHelper.logoutAndLaunchWelcome();
                        break;
                    case 458:
                        if (userDetails != null && userDetails.getAuthenticated()) {
                            // Settings are launched only if the authentication handler does not take over
                            AuthenticationHandler authenticationHandler = HandlerRegister.
                                    getInstance().getHandler(AuthenticationHandler.class);
                            // A true return means the authentication handler took over, so the
                            // settings screen is not opened directly.
                            if (!authenticationHandler.handleAuthenticationForSettings(activity)) {
                                launchHelper.launchSettings();
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case KeyEvent.KEYCODE_SEARCH:
            case KeyEvent.KEYCODE_DVR:
                break;
            default:
                result = false;
                break;
        }

        return result;
    }
}
