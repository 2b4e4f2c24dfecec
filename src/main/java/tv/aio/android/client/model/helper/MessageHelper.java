/*
 * Fetches a message from the server. The number of played videos and the guest flag are sent with
 * the server token to the message URL, and MessageFactory parses the reply for the callback under
 * the MESSAGING task tag.
 */
package tv.aio.android.client.model.helper;

import android.util.Log;

import tv.aio.android.client.config.AioConfig;
import tv.aio.android.client.model.events.BaseAioEvent;
import tv.aio.android.client.model.factory.MessageFactory;
import tv.aio.android.client.web.AsyncTaskManager;
import tv.aio.android.client.web.WebSettings;
import tv.aio.android.client.web.WebTaskDetails;
import tv.aio.android.client.web.WebTaskItemTags;
import tv.aio.android.client.web.WebTaskListener;
import tv.aio.android.client.web.request.RequestParams;

public class MessageHelper {
	public static final String LOG_TAG="AIO_MODEL_MESSAGE_HELPER";
	
	/**
	 * playedVideos and isGuest go into the request exactly as given.
	 */
	public void getMessage(final int playedVideos, final Boolean isGuest, final BaseAioEvent callback) {
		final RequestParams requestParams = new RequestParams();
		requestParams.put("action", "getMessage");
		requestParams.put("playedVideos", playedVideos);
		requestParams.put("isGuest", isGuest);
		requestParams.put("token", WebSettings.getInstance().getServerToken());		
		
		
		// Only the two inputs are written to the log; the token is not.
		Log.i(LOG_TAG, "playedVideos=" + playedVideos + " isGuest=" + isGuest);
		
		final WebTaskListener webTaskListener = new WebTaskListener(callback);
		final WebTaskDetails webTaskDetails = new WebTaskDetails(AioConfig.getActionMessageUrl(),
		    requestParams, false, webTaskListener);

		// Results reach the caller only through callback, by way of the WebTaskListener that wraps
		// it.
		AsyncTaskManager.getInstance().executeNewWebTask(WebTaskItemTags.MESSAGING, 
		    webTaskDetails, new MessageFactory());
	}
}
