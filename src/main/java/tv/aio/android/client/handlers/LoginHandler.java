package tv.aio.android.client.handlers;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;

/**
 * LoginHandler that defines hooks into the Login Activity
 */
public class LoginHandler
{
    private static final String LOG_TAG = LoginHandler.class.getSimpleName();

    /**
     * LoginWithIntent hook
     * @param activity The LoginActivity
     * @param intent The Intent to start the LoginActivity
     * @return true if loginWithIntent is handled, false otherwise
     */
    public boolean loginWithIntent(Activity activity, Intent intent)
    {
        // False tells the caller the intent was not consumed here.
        Log.d(LOG_TAG, "loginWithIntent - No client specific configuration");
        return false;
    }

    /**
     * Set client customizations for the login Activity
     * @param activity The Login Activity
     * @return true if there are client specific customizations
     */
    public boolean setClientCustomizations(Activity activity)
    {
        // False reports no client customization for the activity.
        return false;
    }

    /**
     * Set client customizations for the login view
     * @param view The Login View
     * @return true if there are client specific customizations
     */
    public boolean setClientCustomizationsFromView(View view)
    {
        // The view-based variant has the same default, and the base leaves the view untouched.
        return false;
    }
}
