/*
 * Asks the server for every legacy box model. The action name and the session user's token go to
 * the legacy box URL, and AsyncTaskManager runs the request and has LegacyBoxModelFactory parse
 * the reply for the caller's event.
 */
package tv.aio.android.client.model.helper;

import android.util.Log;

import tv.aio.android.client.config.AioConfig;
import tv.aio.android.client.config.UserSession;
import tv.aio.android.client.model.events.BaseAioEvent;
import tv.aio.android.client.model.factory.LegacyBoxModelFactory;
import tv.aio.android.client.web.AsyncTaskManager;
import tv.aio.android.client.web.WebTaskDetails;
import tv.aio.android.client.web.WebTaskItemTags;
import tv.aio.android.client.web.WebTaskListener;
import tv.aio.android.client.web.request.RequestParams;

public class LegacyBoxHelper {
    private static final String LOG_TAG = LegacyBoxHelper.class.getSimpleName();
    private static final String ACTION = "action";
    private static final String ACTION_GET_ALL_LEGACY_BOX_MODELS = "get_all_legacy_box_models";
    private static final String TOKEN = "token";

    public void getAllLegacyBoxModels(final BaseAioEvent baseAioEvent) {
        Log.i(LOG_TAG, "Retrieving all legacy box models");
        final RequestParams params = new RequestParams();
        params.put(ACTION, ACTION_GET_ALL_LEGACY_BOX_MODELS);
        // The token is read from the current UserSession's user details, not from the WebSettings
        // server token that the other helpers use.
        params.put(TOKEN, UserSession.getInstance().getUserDetails().getToken());
        final WebTaskListener webTaskListener = new WebTaskListener(baseAioEvent);
        // This WebTaskDetails constructor takes no boolean flag, unlike the four-argument form
        // used elsewhere.
        final WebTaskDetails webTaskDetails = new WebTaskDetails(AioConfig.getActionLegacyBoxUrl(),
                params, webTaskListener);

        // Marks the reply as a list, so the factory is asked for a collection of models.
        webTaskDetails.setReturnIsList(true);
        AsyncTaskManager.getInstance().executeNewWebTask(WebTaskItemTags.WIZARD_ACTIVITY,
                webTaskDetails, new LegacyBoxModelFactory());
    }
}
