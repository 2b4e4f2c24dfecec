package tv.aio.android.client.handlers;

import android.util.Log;
import android.view.View;

import tv.aio.android.client.model.ThirdPartyApp;

/**
 * Allows app to launch third party app from quick launch panel if the default method does not work
 */
public class ThirdPartyAppLauncherHandler
{
    private static final String LOG_TAG = ThirdPartyAppLauncherHandler.class.getSimpleName();

    /**
     * Attempts to launch the specified app
     * @param self the button instance that was clicked. May contain some tags indicating what to launch
     * @param app The thirdPartyApp to launch
     * @return True if app handled launch, false otherwise
     */
    public boolean launchThirdPartyApp(View self, ThirdPartyApp app)
    {
        // False reports the launch as not handled. self and app are not used by this default.
        Log.d(LOG_TAG, "launch app, no defined handler");
        return false;
    }

}
