/*
 * Sends the VOD web requests: searching and autocompleting videos, fetching one video, genres and
 * types, listing rental history and renting a video. Each method fills a RequestParams with an
 * entity type or action, the server token from WebSettings and any query JSON, then hands a
 * WebTaskDetails to AsyncTaskManager under a VOD tag together with the factory for the expected
 * result. Renting wraps the caller's VodAssetRentedCallback in a BaseAioEvent that turns the
 * response JSON into either a VodVideo or an Error.
 */
package tv.aio.android.client.model.helper;

import android.util.Log;

import net.minidev.json.JSONObject;

import tv.aio.android.client.config.AioConfig;
import tv.aio.android.client.helpers.ValidationHelper;
import tv.aio.android.client.helpers.WebHelper;
import tv.aio.android.client.model.AioJSONObject;
import tv.aio.android.client.model.VodVideo;
import tv.aio.android.client.model.callbacks.VodAssetRentedCallback;
import tv.aio.android.client.model.events.BaseAioEvent;
import tv.aio.android.client.model.factory.AioJSONObjectFactory;
import tv.aio.android.client.model.factory.VodGenreFactory;
import tv.aio.android.client.model.factory.VodVideoFactory;
import tv.aio.android.client.model.factory.VodVideoTypeFactory;
import tv.aio.android.client.parameters.BaseSearchParameters;
import tv.aio.android.client.parameters.VodRentedParameters;
import tv.aio.android.client.parameters.VodSearchParams;
import tv.aio.android.client.web.AsyncTaskManager;
import tv.aio.android.client.web.WebSettings;
import tv.aio.android.client.web.WebTaskDetails;
import tv.aio.android.client.web.WebTaskItemTags;
import tv.aio.android.client.web.WebTaskListener;
import tv.aio.android.client.web.request.RequestParams;

public class VodVideoHelper {

	/**
	 * Dispatches on the runtime type of parms; the casts make Java pick the private overloads
	 * instead of calling this method again. A null parms or any other BaseSearchParameters subtype
	 * sends nothing and never calls callback.
	 */
	public static void searchVodVideos(BaseSearchParameters parms, BaseAioEvent callback) {
		if (parms != null) {

			if (parms instanceof VodSearchParams) {
				VodSearchParams vodSearchParams = (VodSearchParams) parms;
				searchVodVideos(vodSearchParams, callback);
			} else if (parms instanceof VodRentedParameters) {
				VodRentedParameters rentedParams = (VodRentedParameters) parms;
				searchVodVideos(rentedParams, callback);
			}
			
		}
	}
	
	
	/**
	 * Search by filters: the whole VodSearchParams goes to the server as one JSON string, and a
	 * null parms sends an empty json value.
	 */
	private static void searchVodVideos(VodSearchParams parms, BaseAioEvent callback) {
		String json = "";

		if (parms != null) {
			json = parms.toJSONString();
		}

		WebTaskListener webTaskListener = new WebTaskListener(callback);

		RequestParams requestParams = new RequestParams();
		
		requestParams.put("EntityType", "vodvideos");
		requestParams.put("token", WebSettings.getInstance().getServerToken());
		requestParams.put("json", json);
		
		WebTaskDetails webTaskDetails = new WebTaskDetails(AioConfig.getActionGetEntitiesUrl(), requestParams, webTaskListener);
		webTaskDetails.setReturnIsList(true);
		
		AsyncTaskManager.getInstance().executeNewWebTask(WebTaskItemTags.VOD_VIDEO, webTaskDetails, new VodVideoFactory());

	}

	/**
	 * Fetches one video by id as a single object, not a list.
	 */
	public static void getVodVideoById(String vodVideoId, BaseAioEvent callback) {
		WebTaskListener webTaskListener = new WebTaskListener(callback);

		RequestParams requestParams = new RequestParams();
		
		requestParams.put("EntityType", "vodvideos");
		requestParams.put("token", WebSettings.getInstance().getServerToken());
		requestParams.put("video_id", vodVideoId);
		
		WebTaskDetails webTaskDetails = new WebTaskDetails(AioConfig.getActionGetEntitiesUrl(), requestParams, webTaskListener);
		webTaskDetails.setReturnIsList(false);
		
		// clearTasksByTag is called for VOD_VIDEO just before the new task is queued, so it acts
		// on the tasks queued under that tag before this one, searches and rental-history lists
		// included.
		AsyncTaskManager.getInstance().clearTasksByTag(WebTaskItemTags.VOD_VIDEO);
		AsyncTaskManager.getInstance().executeNewWebTask(WebTaskItemTags.VOD_VIDEO, webTaskDetails, new VodVideoFactory());

	}
	
	/**
	 * Goes to the autocomplete URL with type vodVideoTitles instead of an EntityType, yet the
	 * results are still built by VodVideoFactory under their own VOD_AUTOCOMPLETE tag.
	 */
	public static void searchVodVideoAutocomplete(VodSearchParams parms, BaseAioEvent callback) {
		String json = "";

		if (parms != null) {
			json = parms.toJSONString();
		}

		WebTaskListener webTaskListener = new WebTaskListener(callback);

		RequestParams requestParams = new RequestParams();
		requestParams.put("type", "vodVideoTitles");
		requestParams.put("token", WebSettings.getInstance().getServerToken());
		requestParams.put("json", json);

		WebTaskDetails webTaskDetails = new WebTaskDetails(AioConfig.getActionAutocompleteUrl(), requestParams, webTaskListener);
		webTaskDetails.setReturnIsList(true);

		AsyncTaskManager.getInstance().executeNewWebTask(WebTaskItemTags.VOD_AUTOCOMPLETE, webTaskDetails, new VodVideoFactory());

	}
	
	/**
	 * vodVideo must not be null; its thumb URL is passed through WebHelper.formatUrl and the
	 * result returned directly.
	 */
	public static String buildVodVideoImageUrl(VodVideo vodVideo) {

		String thumbUrl = vodVideo.getThumbUrl();
		WebHelper webHelper = new WebHelper();

		return webHelper.formatUrl(thumbUrl);
	}

	/**
	 * typeId is sent as genretype, restricting the genre list to one video type.
	 */
	public static void getVodVideoGenres(BaseAioEvent callback, int typeId) {
		WebTaskListener webTaskListener = new WebTaskListener(callback);

		RequestParams requestParams = new RequestParams();
		
		requestParams.put("EntityType", "vodgenres");
		requestParams.put("token", WebSettings.getInstance().getServerToken());
		requestParams.put("genretype", typeId);
		
		WebTaskDetails webTaskDetails = new WebTaskDetails(AioConfig.getActionGetEntitiesUrl(), requestParams, webTaskListener);
		webTaskDetails.setReturnIsList(true);
		
		AsyncTaskManager.getInstance().executeNewWebTask(WebTaskItemTags.VOD_GENRE, webTaskDetails, new VodGenreFactory());
	}

	public static void getVodVideoTypes(BaseAioEvent callback) {
		WebTaskListener webTaskListener = new WebTaskListener(callback);

		RequestParams requestParams = new RequestParams();
		
		requestParams.put("EntityType", "vodtypes");
		requestParams.put("token", WebSettings.getInstance().getServerToken());
		
		WebTaskDetails webTaskDetails = new WebTaskDetails(AioConfig.getActionGetEntitiesUrl(), requestParams, webTaskListener);
		webTaskDetails.setReturnIsList(true);
		
		AsyncTaskManager.getInstance().executeNewWebTask(WebTaskItemTags.VOD_TYPE, webTaskDetails, new VodVideoTypeFactory());
	}

	/**
	 * This overload and the two below fill in null for pin and extraData and delegate to the
	 * four-argument rentAsset.
	 */
	public static void rentAsset(VodVideo vodVideo, VodAssetRentedCallback callback) {
		rentAsset(vodVideo, null, callback);
	}

	public static void rentAsset(VodVideo vodVideo, String pin, VodAssetRentedCallback callback) {
		rentAsset(vodVideo, pin, callback, null);
	}

	public static void rentAsset(VodVideo vodVideo, VodAssetRentedCallback callback, RequestParams extraData) {
		rentAsset(vodVideo, null, callback, extraData);
	}

	public static void rentAsset(VodVideo vodVideo, String pin, final VodAssetRentedCallback callback, RequestParams extraData) {
		// The caller's callback gets onSuccess only when success is true and vodVideo is present;
		// any other AioJSONObject yields onFailure. If the first parameter is missing or not an
		// AioJSONObject, neither callback method runs.
		BaseAioEvent webCallback = new BaseAioEvent() {
			@Override
			public void onEvent(Object... params) {
				if (params != null && params.length > 0 && params[0] instanceof AioJSONObject) {
					
					AioJSONObject responseJSON = (AioJSONObject) params[0];
					
					if (JsonHelper.getBoolean(responseJSON, "success") && ValidationHelper.JSONPropertySetNotNull(responseJSON, "vodVideo")) {
						VodVideoFactory factory = new VodVideoFactory();
						
						// The vodVideo property is read from the raw json-smart object and rebuilt
						// into a fresh VodVideo by the factory, so the caller receives the
						// server's updated copy rather than the object it passed in.
						VodVideo newVodVideo = factory.fromJSONObject((net.minidev.json.JSONObject) responseJSON.toJSONObject().get("vodVideo"));
						
						callback.onSuccess(newVodVideo);
					} else {
						// Fully qualified name, which keeps this Error type distinct from
						// java.lang.Error. message, code and message_is_user_facing are each
						// copied only when present, so any of them may stay unset.
						tv.aio.android.client.model.returnobjects.Error error = new tv.aio.android.client.model.returnobjects.Error();
						
						if (ValidationHelper.JSONPropertySetNotNull(responseJSON, "message")) {
							String errorMessage = responseJSON.getValue("message");
							error.setMessage(errorMessage);
						}
						
						if (ValidationHelper.JSONPropertySetNotNull(responseJSON, "code")) {
							String code = responseJSON.getValue("code");
							error.setCode(code);
						}
						
						if (ValidationHelper.JSONPropertySetNotNull(responseJSON, "message_is_user_facing")) {
							try {
								// Boolean.parseBoolean yields true only for the text true in any
								// letter case; any other value, such as 1 or yes, becomes false.
								boolean userFacing = Boolean.parseBoolean(responseJSON.getValue("message_is_user_facing"));
								error.setMessageUserFacing(userFacing);
							} catch (NumberFormatException ex) {
								Log.e(getClass().getSimpleName(), ex.toString());
							}
						}
						
						callback.onFailure(error);
					}
				}
			}
		};
		
		WebTaskListener webTaskListener = new WebTaskListener(webCallback);

		RequestParams requestParams = new RequestParams();
		requestParams.put("action", "rent_vod_video");
		// vod_data is itself a JSON string nested inside the form parameters.
		requestParams.put("vod_data", getVodDataJsonParams(vodVideo, pin, extraData));
		requestParams.put("token", WebSettings.getInstance().getServerToken());

		WebTaskDetails webTaskDetails = new WebTaskDetails(AioConfig.getActionVodUrl(), requestParams, webTaskListener);

		AsyncTaskManager.getInstance().executeNewWebTask(WebTaskItemTags.VOD_ACTIVITY, webTaskDetails, new AioJSONObjectFactory());
	}
	
	
	
	/**
	 * Rental history posts action vod_rental_history to the VOD URL rather than an entity type to
	 * get-entities, but shares the VOD_VIDEO tag and the VodVideoFactory with searches.
	 */
	private static void searchVodVideos(VodRentedParameters parms, BaseAioEvent callback) {
		String json = "";
	
		if (parms != null) {
			json = parms.toJSONString();
		}
	
		WebTaskListener webTaskListener = new WebTaskListener(callback);
	
		RequestParams requestParams = new RequestParams();
		requestParams.put("action", "vod_rental_history");
		requestParams.put("json", json);
		requestParams.put("token", WebSettings.getInstance().getServerToken());
	
		WebTaskDetails webTaskDetails = new WebTaskDetails(AioConfig.getActionVodUrl(), requestParams, webTaskListener);
		webTaskDetails.setReturnIsList(true);
	
		AsyncTaskManager.getInstance().executeNewWebTask(WebTaskItemTags.VOD_VIDEO, webTaskDetails, new VodVideoFactory());
	}
	
	/**
	 * Serialises the rental data to a JSON string. For example, id 12, price 4.99 and pin 1234
	 * give an object with id 12, price 4.99 as a number and pin "1234"; with no pin, or an empty
	 * one, the pin key is absent.
	 */
	private static String getVodDataJsonParams(VodVideo vodVideo, String pin, RequestParams extraData) {
		JSONObject jsonVodData = new JSONObject();
		jsonVodData.put("id", vodVideo.getId());
		// As a number: json-smart writes a BigDecimal as an empty object.
		jsonVodData.put("price", vodVideo.getPrice() == null ? null : vodVideo.getPrice().doubleValue());
		
		// A null or empty pin leaves the key out rather than sending an empty string.
		if (pin != null && !pin.isEmpty()) {
			jsonVodData.put("pin", pin);
		}
		
		// extraData is nested under extra_data only when present and non-empty.
		if (extraData != null && !extraData.isEmpty()) {
			jsonVodData.put("extra_data", extraData);
		}
		
		return jsonVodData.toString();
	}
}
