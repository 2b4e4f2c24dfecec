/*
 * Sends Twitter requests to the server's Twitter action URL, either to look up the user's linked
 * account or to post a tweet about a video. Both request methods build form params holding an
 * action name and the session token, wrap a callback in a WebTaskListener, and queue a task under
 * the SOCIAL tag with a factory for AioJSONObject replies. buildVideoUrl makes the link placed in
 * the tweet. The session must have user details before either call, and results arrive later
 * through the callback.
 */
package tv.aio.android.client.model;

import android.net.Uri;
import android.util.Log;

import net.minidev.json.JSONObject;

import tv.aio.android.client.config.AioConfig;
import tv.aio.android.client.config.UserSession;
import tv.aio.android.client.model.events.BaseAioEvent;
import tv.aio.android.client.model.factory.AioJSONObjectFactory;
import tv.aio.android.client.web.AsyncTaskManager;
import tv.aio.android.client.web.WebTaskDetails;
import tv.aio.android.client.web.WebTaskItemTags;
import tv.aio.android.client.web.WebTaskListener;
import tv.aio.android.client.web.request.RequestParams;

// Singleton that sends Twitter requests through the AIO Twitter action URL
public class Twitter
{
	private static String LOG_TAG = "AIO_MODEL_TWITTER";
	
	private static String ACTION_SHARE_VIDEO     = "tweet";
	private static String ACTION_GET_ASSOCIATION = "getUser";
	
	private static String PARAMETER_ACTION = "action";
	private static String PARAMETER_TOKEN  = "token";
	private static String PARAMETER_POST   = "twitterDetails";
	
	/**
	 * Added as "isLive" only to posts about VideoScheduleItem videos.
	 */
	private static final boolean PARAMETER_IS_LIVE_VALUE = true;
	
	/**
	 * INSTANCE is built when getInstance first loads this holder class, which gives lazy creation
	 * that the class loader runs only once.
	 */
	private static class SingletonHolder
	{
		public static final Twitter INSTANCE = new Twitter();
	}

	protected Twitter() { }

	public static Twitter getInstance()
	{
		return SingletonHolder.INSTANCE;
	}

	/**
	 * The caller's event is wrapped directly, so it receives whatever WebTaskListener passes, with
	 * no check on the reply type as shareVideo makes.
	 */
	public void getAssociation (BaseAioEvent callback)
	{
		RequestParams postData = new RequestParams();
		postData.put (PARAMETER_ACTION, ACTION_GET_ASSOCIATION);
		postData.put (PARAMETER_TOKEN, UserSession.getInstance().getUserDetails().getToken());
		
		WebTaskListener twitterCallback = new WebTaskListener(callback);
		
		WebTaskDetails details =	new WebTaskDetails(AioConfig.getActionTwitterUrl(), postData, twitterCallback);
		
		AsyncTaskManager.getInstance().executeNewWebTask(WebTaskItemTags.SOCIAL, details, new AioJSONObjectFactory());
	}
	
	/**
	 * The tweet text, link, video id and type go into one JSON object, which is sent as a single
	 * string in the twitterDetails parameter next to the action and token.
	 */
	public void shareVideo (final String message, Video video, final BaseAioEvent callback)
	{
		Log.i (LOG_TAG, "Tweet Video: " + video.getTitle());
		
		JSONObject post = new JSONObject();
		post.put("Tweet", message);
		post.put("Url", buildVideoUrl (video));
		post.put("VideoId", video.getId());
		post.put("VideoType", video.getVideoType());
		
		if (video instanceof VideoScheduleItem) {
			post.put("isLive", PARAMETER_IS_LIVE_VALUE);
		}

		RequestParams postData = new RequestParams();
		postData.put (PARAMETER_ACTION, ACTION_SHARE_VIDEO);
		postData.put (PARAMETER_POST, post.toJSONString());
		postData.put (PARAMETER_TOKEN, UserSession.getInstance().getUserDetails().getToken());
		
		// Passes only the parsed AioJSONObject on to the caller; a missing or other-typed reply
		// means the caller's callback is never called.
		WebTaskListener twitterCallback = new WebTaskListener(new BaseAioEvent() {
				@Override
				public void onEvent(Object... params) {
					if (params == null || params.length <= 0 || !(params[0] instanceof AioJSONObject)) {
						return;
					}
					
					callback.onEvent (params[0]);
				}
			});

		WebTaskDetails details =	new WebTaskDetails(AioConfig.getActionTwitterUrl(), postData, twitterCallback);
		
		AsyncTaskManager.getInstance().executeNewWebTask(WebTaskItemTags.SOCIAL, details, new AioJSONObjectFactory());
	}
	
	/**
	 * For a non-external video with id 42 this yields the direct-link base followed by
	 * "?videoType=aio&v=42".
	 */
	private String buildVideoUrl (Video inVideo)
	{
		StringBuilder videoUrl = new StringBuilder();
		videoUrl.append(AioConfig.getBaseDirectLinkUrl());
		String videoType;
		String videoId;
		// External clips are linked by their own type and URL, and the URL is encoded by
		// Uri.encode so its own ? and & characters stay inside the v value.
		if (inVideo instanceof VideoClip && ((VideoClip) inVideo).getIsExternalContent()) {
			videoType = inVideo.getVideoType();
			videoId = Uri.encode(inVideo.getUrl());
		} else {
			videoType = "aio";
			videoId = String.valueOf(inVideo.getId());
		}
		
		videoUrl.append("?videoType=").append(videoType);
		videoUrl.append("&v=").append(videoId);
		
		return videoUrl.toString();		
	}
}
