/*
 * Clock display formats plus a case-insensitive parser.
 */
package tv.aio.android.client.library;

import android.annotation.SuppressLint;

public enum ClockFormatType {
    HOUR_12, HOUR_24, SYSTEM_DEFAULT;

    @SuppressLint("DefaultLocale")
    public static ClockFormatType fromString(String clockFormat) {
        // Null gives SYSTEM_DEFAULT, "hour_12" becomes HOUR_12, and an unknown name makes valueOf
        // throw.
        return (clockFormat != null) ? ClockFormatType.valueOf(clockFormat.toUpperCase()) : SYSTEM_DEFAULT;
    }
}
