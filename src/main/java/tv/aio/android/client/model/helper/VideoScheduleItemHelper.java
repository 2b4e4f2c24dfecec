/*
 * Requests schedule data for a grid view from the get-entities endpoint. Fields from
 * GridSearchParameters are written into the request first, then the entity type scheduledata and
 * the server token are added, and the single-object result is built by
 * VideoScheduleItemBlockFactory. Completion, progress and error callbacks all go to one
 * WebTaskListener.
 */
package tv.aio.android.client.model.helper;

import tv.aio.android.client.config.AioConfig;
import tv.aio.android.client.model.events.BaseAioEvent;
import tv.aio.android.client.model.factory.VideoScheduleItemBlockFactory;
import tv.aio.android.client.parameters.GridSearchParameters;
import tv.aio.android.client.web.AsyncTaskManager;
import tv.aio.android.client.web.WebSettings;
import tv.aio.android.client.web.WebTaskDetails;
import tv.aio.android.client.web.WebTaskItemTags;
import tv.aio.android.client.web.WebTaskListener;
import tv.aio.android.client.web.request.RequestParams;

public class VideoScheduleItemHelper {

	public static void getScheduleData(GridSearchParameters parms, BaseAioEvent onComplete, BaseAioEvent onProgress, BaseAioEvent onError) {
		WebTaskListener webTaskListener = new WebTaskListener(onComplete, onProgress, onError);

		RequestParams requestParams = new RequestParams();
		
		// parms must not be null; its own fields go in before EntityType and token, so those two
		// are the last values written for their keys.
		parms.addToRequestParams(requestParams);
		
		requestParams.put("EntityType", "scheduledata");
		requestParams.put("token", WebSettings.getInstance().getServerToken());
		
		WebTaskDetails webTaskDetails = new WebTaskDetails(AioConfig.getActionGetEntitiesUrl(), requestParams, webTaskListener);
		// The list flag is false here, unlike the VOD list queries, and the task runs under the
		// GRID_VIDEO tag.
		webTaskDetails.setReturnIsList(false);
		
		AsyncTaskManager.getInstance().executeNewWebTask(WebTaskItemTags.GRID_VIDEO, webTaskDetails, new VideoScheduleItemBlockFactory());
	}
	
}
