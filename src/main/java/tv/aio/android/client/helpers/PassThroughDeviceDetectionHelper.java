package tv.aio.android.client.helpers;

import android.content.Context;

import tv.aio.android.client.views.video.PassThroughAdapter;

public class PassThroughDeviceDetectionHelper {

    /**
     * Null means not yet checked. Once set, the value lasts for the process lifetime.
     */
    private static Boolean isPassThroughDevice;

    /**
     * Check if the device supports passthrough audio.
     *
     * The result of the first check is cached for subsequent calls.
     * TODO - this should probably be replaced by a central "device" class that stores stuff
     *     like this.
     * @param context Context to run passthrough audio detection.
     * @return true if passthrough audio is available on the device, false otherwise.
     */
    public static boolean isPassThroughDevice(Context context) {
        if (isPassThroughDevice != null) {
            return isPassThroughDevice;
        }
        // The context from the first call decides the cached result for all later callers.
        isPassThroughDevice = PassThroughAdapter.isAvailable(context);
        return isPassThroughDevice;
    }
}
