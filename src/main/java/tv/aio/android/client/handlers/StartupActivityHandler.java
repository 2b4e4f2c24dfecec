package tv.aio.android.client.handlers;

import android.content.Context;

/**
 * Allows client code to run arbitrary code at application startup
 */
public class StartupActivityHandler
{
    /**
     * Called at application startup before any client UI appears
     * @param context application context
     * @return true if an additional activity was launched, otherwise false
     */
    public boolean launchStartupActivity(Context context)
    {
        //Perform any startup code that does not need user input here
        return false;
    }
}
