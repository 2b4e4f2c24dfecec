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

/**
 * Singleton for the Facebook actions sent to the AIO server; instances come from getInstance.
 */
public class Facebook {
	private static String LOG_TAG = "AIO_MODEL_FACEBOOK";
	private final static boolean PARAMETER_IS_LIVE_VALUE = true;
	
	private static String ACTION_SHARE_VIDEO = "shareVideo";
	private static String ACTION_GET_ASSOCIATION = "getAssociations";

	private static String PARAMETER_ACTION = "action";
	private static String PARAMETER_TOKEN = "token";
	private static String PARAMETER_POST = "post";
	private static String PARAMETER_USER_ID = "userID";

	
	/**
	 * Prevents direct instantiation of the class
	 */
	protected Facebook() {}

	/**
	 * Gets the singleton instance
	 */
	public static Facebook getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * Checks if a user is logged into facebook
	 */
	public boolean isFacebookLoggedIn(String cookieString) {
		// Null input gives false. Otherwise, true if any semicolon-separated, trimmed cookie
		// starts with "fbsr_". For example, "a=1; fbsr_x=2" gives true.
		boolean hasFacebookCookies = false;
		if(cookieString != null) {

			String[] cookies;
			boolean fbsrCheck = false;
			cookies = cookieString.split(";");
			for(String cook : cookies) {
				cook = cook.trim();
				if(cook.startsWith("fbsr_")) {
					fbsrCheck = true;
				}
			}
			Log.i(LOG_TAG , "facebook session cookie found: " + fbsrCheck);
			hasFacebookCookies = fbsrCheck;
		}
		return hasFacebookCookies;
	}
	
	/**
	 * Gets the Facebook association of the current Aio user.
	 * 
	 * @param callback ResultCallback called when web task is finished. Returns an AIOJSONObject
	 */
	public void getAssociation(BaseAioEvent callback) {
		// Build url parameters to send to server
		RequestParams postData = new RequestParams();
		postData.put(PARAMETER_ACTION,ACTION_GET_ASSOCIATION);
		// Needs a current user session; the id and token are read from UserSession at call time.
		postData.put(PARAMETER_USER_ID, UserSession.getInstance().getUserDetails().getUserId());
		postData.put(PARAMETER_TOKEN, UserSession.getInstance().getUserDetails().getToken());
		
		WebTaskListener facebookCallback = new WebTaskListener(callback);
		WebTaskDetails webTaskDetails = new WebTaskDetails(AioConfig.getActionFacebookUrl(), postData, facebookCallback);
		
		AsyncTaskManager.getInstance().executeNewWebTask(WebTaskItemTags.SOCIAL, webTaskDetails, new AioJSONObjectFactory());
	}

	/**
	 * Shares aio video to facebook account of the user.
	 * @param message 
	 * @param video
	 * @param callback
	 */
	public void shareVideo(String message, Video video, final BaseAioEvent callback) {
		JSONObject post = new JSONObject();
		post.put("Message", message);
		post.put("Picture", video.getThumbUrl());
		post.put("Video", buildFacebookVideo(video));
		post.put("Name", video.getTitle());
		post.put("Caption", video.getDescription());
		
		// Only schedule items are flagged live; other videos leave out the isLive key.
		if (video instanceof VideoScheduleItem) {
			post.put("isLive", PARAMETER_IS_LIVE_VALUE);
		}
		
		// Build url parameters to send to server
		RequestParams postData = new RequestParams();
		postData.put(PARAMETER_ACTION, ACTION_SHARE_VIDEO);
		postData.put(PARAMETER_POST, post.toJSONString());
		postData.put(PARAMETER_TOKEN, UserSession.getInstance().getUserDetails().getToken());
	
		WebTaskListener facebookCallback = new WebTaskListener(new BaseAioEvent() {
			@Override
			public void onEvent(Object... parameters) {
				// Empty results or ones that are not an AioJSONObject are dropped, and the
				// caller's callback is not invoked for them.
				if (parameters != null && parameters.length > 0 ) {
					if (parameters[0] instanceof AioJSONObject) {
						callback.onEvent(parameters[0]);
					}
				}
			}
		});
		
		WebTaskDetails webTaskDetails = new WebTaskDetails(AioConfig.getActionFacebookUrl(), postData, facebookCallback);
		AsyncTaskManager.getInstance().executeNewWebTask(WebTaskItemTags.SOCIAL, webTaskDetails, new AioJSONObjectFactory());
	}

	/**
	 * Builds the JSON object describing the shared video with its id,
	 * type and direct link url.
	 * 
	 * @param video
	 */
	private JSONObject buildFacebookVideo(Video video) {
		StringBuilder buffer = new StringBuilder();
		buffer.append(AioConfig.getBaseDirectLinkUrl());
		String videoType, videoId;
		
		// External clips link by their own type and stream URL; all other videos use type "aio"
		// and their id.
		if (video instanceof VideoClip && ((VideoClip) video).getIsExternalContent()) {
			videoType = video.getVideoType();
			videoId = video.getUrl();
		} else {
			videoType = "aio";
			videoId = String.valueOf(video.getId());
		}
		
		// For an internal video with id 42, the url is the base link followed by
		// "?videoType=aio&v=42".
		buffer.append("?videoType=").append(videoType);
		buffer.append("&v=").append(Uri.encode(videoId));
		
		JSONObject json = new JSONObject();
		json.put("id", videoId);
		json.put("type", videoType);
		json.put("url", buffer.toString());
		
		return json;
	}

	/* SingletonHolder is loaded on the first execution of Singleton.getInstance() 
	 * or the first access to SingletonHolder.INSTANCE, not before.
	 */
	private static class SingletonHolder { 
		/**
		 * Created on the first getInstance call; class initialisation runs once, even with
		 * concurrent callers.
		 */
		public static final Facebook INSTANCE = new Facebook();
	}
}
