/*
 * Requests the server configuration by sending one action parameter to the server-config URL, and
 * passes the reply, built by ServerConfigFactory, to the caller's event.
 */
package tv.aio.android.client.model.helper;

import tv.aio.android.client.config.AioConfig;
import tv.aio.android.client.model.events.BaseAioEvent;
import tv.aio.android.client.model.factory.ServerConfigFactory;
import tv.aio.android.client.web.AsyncTaskManager;
import tv.aio.android.client.web.WebTaskDetails;
import tv.aio.android.client.web.WebTaskItemTags;
import tv.aio.android.client.web.WebTaskListener;
import tv.aio.android.client.web.request.RequestParams;

/**
 * A helper class that retrieves the server configuration.
 */
public class ServerConfigHelper {

    public void getServerConfig(final BaseAioEvent baseAioEvent) {
        final RequestParams params = new RequestParams();
        // No token is added, so this request does not read WebSettings or UserSession at all.
        params.put("action", "getserverconfig");
        final WebTaskDetails webTaskDetails = new WebTaskDetails(AioConfig.getActionServerConfigUrl(), params,
            false, new WebTaskListener(baseAioEvent));

        AsyncTaskManager.getInstance().executeNewWebTask(WebTaskItemTags.SERVER_CONFIG, webTaskDetails,
            new ServerConfigFactory());
    }

}
