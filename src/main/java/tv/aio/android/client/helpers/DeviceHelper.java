/*
 * Derives the device form factor from the form_factor string resource, falling back to tablet for
 * any other value.
 */
package tv.aio.android.client.helpers;

import android.content.Context;
import android.util.Log;

import tv.aio.android.client.R;

public class DeviceHelper {
    private static final String LOG_TAG = DeviceHelper.class.getSimpleName();
    private static final String MOBILE = "MOBILE";
    private static final String TABLET = "TABLET";

    public enum DeviceType {
        MOBILE, TABLET
    }

    public static DeviceType getDeviceType(Context context) {
        DeviceType deviceType;

        // Matching is exact and case-sensitive: a value such as "Mobile" or an empty string logs
        // an error and yields TABLET.
        String formFactor = context.getString(R.string.form_factor);
        if (formFactor.equals(MOBILE)) {
            deviceType = DeviceType.MOBILE;
        } else if (formFactor.equals(TABLET)) {
            deviceType = DeviceType.TABLET;
        } else {
            Log.e(LOG_TAG, "Could not find the 'form_factor' string, falling back to " +
                    TABLET);
            deviceType = DeviceType.TABLET;
        }

        return deviceType;
    }
}
