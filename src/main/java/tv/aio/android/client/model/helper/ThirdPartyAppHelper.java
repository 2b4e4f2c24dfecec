package tv.aio.android.client.model.helper;

import tv.aio.android.client.config.AioConfig;
import tv.aio.android.client.model.events.BaseAioEvent;
import tv.aio.android.client.model.factory.ThirdPartyAppGroupFactory;
import tv.aio.android.client.web.AsyncTaskManager;
import tv.aio.android.client.web.WebSettings;
import tv.aio.android.client.web.WebTaskDetails;
import tv.aio.android.client.web.WebTaskItemTags;
import tv.aio.android.client.web.WebTaskListener;
import tv.aio.android.client.web.request.RequestParams;

/**
 * A helper class used to interact with the AIO server regarding third party apps.
 */
public class ThirdPartyAppHelper {
    /**
     * Gets the third party apps from the server.
     * @param callback the callback for this event
     */
    public static void getThirdPartyApps(final BaseAioEvent callback) {
        // The token is read when the call is made, so the request carries whatever token
        // WebSettings holds at that moment.
        final String token = WebSettings.getInstance().getServerToken();
        RequestParams requestParams = new RequestParams();
        requestParams.put("EntityType", "thirdPartyApps");
        requestParams.put("token", token);

        WebTaskListener webTaskListener = new WebTaskListener(callback);
        WebTaskDetails webTaskDetails = new WebTaskDetails(AioConfig.getActionGetEntitiesUrl(),
                requestParams, true, webTaskListener);

        // The response is parsed into app groups by ThirdPartyAppGroupFactory under the
        // THIRD_PARTY_APPS tag.
        AsyncTaskManager.getInstance().executeNewWebTask(WebTaskItemTags.THIRD_PARTY_APPS,
                webTaskDetails, new ThirdPartyAppGroupFactory());
    }
}
