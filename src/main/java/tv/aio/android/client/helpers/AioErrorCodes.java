/*
 * Pairs each error with a numeric code and a string resource, so a code received as a number can
 * be turned into localized text through getByCode and toString(Context).
 */
package tv.aio.android.client.helpers;

import android.content.Context;

import tv.aio.android.client.R;

public enum AioErrorCodes {
    INVALID_EMAIL(R.string.error_invalid_email, 1),
    INVALID_CODE(R.string.error_code_invalid, 2),
    USERNAME_OR_EMAIL_NOT_FOUND(R.string.error_username_or_email_not_found, 3),
    USERNAME_NOT_AVAILABLE(R.string.error_username_not_available, 4),
    EMAIL_NOT_AVAILABLE(R.string.error_email_not_available, 5),
    GENERAL_SERVER_ERROR(R.string.error_general_server_error,6);

    private int mResourceId;
    private int mCode;

    AioErrorCodes(int resourceId, int code) {
        this.mResourceId = resourceId;
        this.mCode = code;
    }

    /**
     * Linear scan over values(); returns null for a code no constant carries, such as 0 or 7, so
     * callers must handle null.
     */
    public static AioErrorCodes getByCode(int code) {
        AioErrorCodes result = null;

        for(AioErrorCodes item: values()) {
            if(item.getCode() == code) {
                result = item;
                break;
            }
        }

        return result;
    }

    /**
     * Overloads rather than overrides Object.toString, so plain toString still yields the constant
     * name.
     */
    public String toString(Context context) {
        return context.getString(mResourceId);
    }

    public int getCode() { return mCode; }
}
