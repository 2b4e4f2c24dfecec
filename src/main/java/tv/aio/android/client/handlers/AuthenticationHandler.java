package tv.aio.android.client.handlers;

import android.app.Activity;

import tv.aio.android.client.model.VodVideo;

/**
 * Requires the client go through additional methods of authenticating user
 */
public class AuthenticationHandler
{
    /**
     * Requests that the client authenticate the user
     * @param activity to launch the authentication request from
     * @return true if an authenticate request was launched
     */
    public boolean handleAuthenticationForSettings(Activity activity)
    {
        // Each hook returns false by default, meaning no authentication request was launched.
        // Client subclasses override only the ones they need.
        return false;
    }

    /**
     * Requests that the client authenticate the user
     * @param activity to launch the authentication request from
     * @param video the vod video that is being rented
     * @return true if an authenticate request was launched
     */
    public boolean handleAuthenticationForVodRenting(Activity activity, VodVideo video)
    {
        // The video is not used here. It is passed so an override can decide per rental.
        return false;
    }

    /**
     * Requests that the client authenticate the user
     * @param activity to launch the authentication request from
     * @return true if an authenticate request was launched
     */
    public boolean handleAuthenticationForResetPin(Activity activity)
    {
        // Same default: nothing is launched.
        return false;
    }

    /**
     * Requests that the client authenticate the user
     * @param activity to launch the authentication request from
     * @return true if an authenticate request was launched
     */
    public boolean handleAuthenticationForChangePin(Activity activity)
    {
        // Same default: nothing is launched.
        return false;
    }
}
