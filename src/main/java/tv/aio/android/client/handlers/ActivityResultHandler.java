package tv.aio.android.client.handlers;

import android.app.Activity;
import android.content.Intent;

import tv.aio.android.client.web.request.RequestParams;

/**
 * Handles results from activities not associated with intent
 */
public class ActivityResultHandler
{
    /**
     * Processes non-intent results
     * @param requestCode request code
     * @param resultCode result code
     * @param data intent data from activity
     * @param activity calling activity
     * @return true if the result was successfully handled
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity)
    {
        // Returning false reports the result as not handled. This is the default when no client
        // subclass overrides the hook.
        return false;
    }

    /**
     * Allows a handler to append request parameters to the standard list of parameters
     * @param activity from which this handler is called
     * @return A RequestParams Object
     */
    public RequestParams getExtraRequestParams(Activity activity)
    {
        // Null means there are no extra parameters to append.
        return null;
    }

}
