/*
 * Insets the activity's root content view by the same margin on all four sides, scaled from the
 * user's overscan setting; getMarginFromUserSetting computes that margin and can also be called on
 * its own.
 */
package tv.aio.android.client.views.helpers;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import tv.aio.android.client.R;
import tv.aio.android.client.config.UserSession;

public class ActivityHelper {
    private static final String LOG_TAG = "AIO_ACTIVITY_HELPER";

    public void adjustMarginsFromUserSettings(Activity activity) {
        // Android "content" view is root view of layout.
        View v = activity.findViewById(android.R.id.content);
        // If the content view's layout params do not support margins, nothing changes.
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();

            int marginAdjust = getMarginFromUserSetting(activity);
            params.setMargins(marginAdjust, marginAdjust, marginAdjust, marginAdjust);
            // Setting the edited params back makes the view lay itself out again.
            v.setLayoutParams(params);
        }
    }

    public int getMarginFromUserSetting(Activity activity) {
        int overScanVal = UserSession.getInstance().getOverScan();
        float baseVal = activity.getResources().getDimension(R.dimen.over_scan_increment);

        // For example, overscan 3 with a 4.5px increment rounds 13.5 to 14 pixels.
        int marginAdjust = Math.round(overScanVal * baseVal);
        return marginAdjust;
    }

}
