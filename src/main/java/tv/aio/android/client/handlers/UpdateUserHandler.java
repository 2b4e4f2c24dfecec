package tv.aio.android.client.handlers;

import android.app.Activity;
import android.util.Log;

import tv.aio.android.client.model.events.BaseAioEvent;

/**
 * Called when user information is changed
 */
public class UpdateUserHandler
{
    private static final String LOG_TAG = UpdateUserHandler.class.getSimpleName();

    /**
     * ResetPassword hook for client specific implementation
     * @param oldPassword Old password used to authenticate
     * @param newPassword New password
     * @param callback BaseAioEvent callback
     * @return true if the ResetPassword is handled client specifically, false otherwise
     */
    public boolean handleResetPassword(String oldPassword, String newPassword, BaseAioEvent callback)
    {
        // False means not handled client-side, and the callback is never invoked here.
        Log.d(LOG_TAG, "ResetPassword handler- no client specific code");
        return false;
    }

    /**
     * Reset password using a reset password code
     * @param username - Username or email associated with reset password code
     * @param password - New password
     * @param resetPasswordCode - Reset password code
     * @param callback BaseAioEvent callback
     * @return true if the reset is handled client specifically, false otherwise
     */
    public boolean handleResetPasswordWithCode(String username, String password, String resetPasswordCode, BaseAioEvent callback) {
        // Same default: nothing is sent and the callback is not invoked.
        Log.d(LOG_TAG, "handleResetPasswordWithCode handler- no client specific code");
        return false;
    }

    /**
     * ResetPin hook for client specific implementation
     * @param username Username to reset pin for
     * @param password Old password used to authenticate
     * @param newPin New pin
     * @param callback BaseAioEvent callback
     * @return true if the ResetPin is handled client specifically, false otherwise
     */
    public boolean handleResetPin(String username, String password, int newPin, BaseAioEvent callback, Activity activity)
    {
        // newPin arrives as an int, so a PIN entered as 0123 is 123 here. The default does nothing
        // with it.
        Log.d(LOG_TAG, "ResetPin handler- no client specific code");
        return false;
    }
}
