package tv.aio.android.client.handlers;

import android.content.Context;

import tv.aio.android.client.views.video.BasePlayerAdapter;

/**
 * Call from base player adapter if view was not already created
 */
public class ProprietaryPlayerHandler
{
    /**
     * If the player type is defined and unable to be handled by the application,
     * the client code should check the stream type and return the appropriate adapter.
     * @param playerType - player type that could not be handled
     * @param context - application context
     * @return Instance of a Base Player Adapter for the proprietary player type
     */
    public BasePlayerAdapter getAdapterForPlayerType(String playerType, Context context)
    {
        // Null means no adapter for playerType. Subclasses return one only for the types they
        // recognize.
        return null;
    }
}
