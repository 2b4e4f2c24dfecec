package tv.aio.android.client.views.helpers;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

import tv.aio.android.client.helpers.AioErrorCodes;
import tv.aio.android.client.model.AioJSONObject;

/**
 * Helper class for showing errors on a page.
 */
public class FormValidationHelper {
    private static final String LOG_TAG = "FormValidationHelper";

    /**
     * Take the response, error code mapping to the view IDs and the activity, and set the error on each view
     * mapped to the response's error code.
     *
     * @param response response
     * @param errorCodeViewMappings map of integer to array of view IDs
     * @param activity activity
     * @param container where views exist if available
     */
    public void setErrorsFromServerResponse(AioJSONObject response, HashMap<Integer, int[]> errorCodeViewMappings,
                                            Activity activity, View container) {
        Log.i(LOG_TAG, "setErrorsFromServerResponse called");
        // A missing or non-positive code marks nothing.
        int code = errorCodeFromJson(response);
        if (code > 0) {
            AioErrorCodes errorCode = AioErrorCodes.getByCode(code);
            if (errorCode != null) {
                // Codes with no mapping entry, or unknown to AioErrorCodes, are ignored.
                if (errorCodeViewMappings.containsKey(code)) {
                    int[] errorTargetViewIDs = errorCodeViewMappings.get(code);

                    for (int viewID : errorTargetViewIDs) {
                        // The activity only supplies the message text. Views are looked up only in
                        // container, so a null container marks nothing.
                        if (container != null) {
                            // Each mapped id must belong to a TextView, or this cast throws.
                            TextView view = (TextView)container.findViewById(viewID);
                            if (view != null) {
                                view.setError(errorCode.toString(activity));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Retrieve the error code independently of complicated callbacks.
     *
     * @param response response
     * @return valid code or 0
     */
    private int errorCodeFromJson(AioJSONObject response) {
        int ret = 0;
        Log.i(LOG_TAG, "errorCodeFromJson Called");
        final String errorNoTxt = response.getValue("errorNo");
        if (errorNoTxt != null) {
            // Text such as "42" gives 42. Non-numeric text throws NumberFormatException to the
            // caller.
            ret = Integer.valueOf(errorNoTxt).intValue();
        }

        return ret;
    }

}
