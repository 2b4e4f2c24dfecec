package tv.aio.android.client.model.helper;

import android.util.Log;

import tv.aio.android.client.config.AioConfig;
import tv.aio.android.client.model.events.BaseAioEvent;
import tv.aio.android.client.model.factory.UserSummaryFactory;
import tv.aio.android.client.web.AsyncTaskManager;
import tv.aio.android.client.web.WebTaskDetails;
import tv.aio.android.client.web.WebTaskItemTags;
import tv.aio.android.client.web.WebTaskListener;
import tv.aio.android.client.web.request.RequestParams;

/**
 * Helper class where functionality associated
 * with user accounts is stored.
 */
public class AccountHelper {

    private static final String LOG_TAG = AccountHelper.class.getSimpleName();

    // Action required for API for getting user list by account
    private static final String ACTION_GET_USERS_SUMMARY_BY_ACCOUNT = "getUserList";

    /**
     * Requests the users belonging to one account. The request goes to the login URL, with the
     * action name choosing the user list. The reply is parsed by UserSummaryFactory before it
     * reaches the callback.
     */
    public void getUserSummaryList(int accountId, BaseAioEvent callback) {
        Log.i(LOG_TAG, "getUserSummaryList");
        // prep post parameters
        RequestParams postData = new RequestParams();
        postData.put("action", ACTION_GET_USERS_SUMMARY_BY_ACCOUNT);
        // The account id is sent under the key the server reads as the primary account.
        postData.put("primaryAccount", accountId);

        // prep task listener
        WebTaskListener webRequestCallback = new WebTaskListener(callback);

        // prep web task details
        WebTaskDetails details = new WebTaskDetails(AioConfig.getActionLoginUrl()
                , postData
                , webRequestCallback);
        // execute the request
        AsyncTaskManager.getInstance().executeNewWebTask(WebTaskItemTags.LOGIN_ACTIVITY, details, new UserSummaryFactory());
    }
}
