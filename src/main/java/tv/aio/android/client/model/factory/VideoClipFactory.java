/*
 * Builds VideoClip objects from JSON in three layers: BaseAioVideoFactory's mappings, then
 * VideoFactory's title, rating and similar fields, then the clip-only flags and strings added
 * here. listFromJSONObject reads the array under "videoList" and maps each object element in it.
 */
package tv.aio.android.client.model.factory;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

import tv.aio.android.client.helpers.ValidationHelper;
import tv.aio.android.client.model.VideoClip;
import tv.aio.android.client.model.helper.JsonHelper;

public class VideoClipFactory extends VideoFactory {
	
	@Override
	public VideoClip fromJSONObject(JSONObject json) {
		VideoClip videoClip = new VideoClip();
		return this.setJSONObjectMappings(videoClip, json);
	}

	@Override
	public VideoClip[] listFromJSONObject(JSONObject json) {
		List<VideoClip> videoArr = new LinkedList<VideoClip>();
		VideoClip v;
		// "videoList" must hold a JSONArray; if it is missing, iterator() throws
		// NullPointerException, and a different type throws ClassCastException.
		JSONArray videos = (JSONArray)json.get("videoList");
		Iterator<Object> jsItr = videos.iterator();
		while (jsItr.hasNext()) {
			Object o = jsItr.next();
			// Elements that are not objects are skipped, so the result can be shorter than the
			// JSON array.
			if (o instanceof JSONObject) {
				v = fromJSONObject((JSONObject)o);
				videoArr.add(v);
			}
		}
		VideoClip[] videoArray = new VideoClip[videoArr.size()];
		videoArr.toArray(videoArray);
		return videoArray;	
	}

	protected VideoClip setJSONObjectMappings(VideoClip videoClip, JSONObject json) {
		
		// Runs the VideoFactory mappings first, so the clip fields below are set on an already
		// populated video.
		super.setJSONObjectMappings(videoClip, json);
		
		//set isLive
		if (ValidationHelper.JSONPropertySetNotNull(json, "isLive")) {
			Boolean isLive = JsonHelper.getBoolean(json, "isLive");
			videoClip.setIsLive(isLive);
		}
		
		//set carrier
		if (ValidationHelper.JSONPropertySetNotNull(json, "carrier")) {
			String carrier = json.get("carrier").toString();
			videoClip.setCarrier(carrier);
		}
		
		if (ValidationHelper.JSONPropertySetNotNull(json, "isExternalContent")) {
			Boolean isExternalContent = JsonHelper.getBoolean(json, "isExternalContent");
			videoClip.setIsExternalContent(isExternalContent);
		}
		 
		 // set is user content
		if (ValidationHelper.JSONPropertySetNotNull(json, "isUserContent")) {
			Boolean isUserContent = JsonHelper.getBoolean(json, "isUserContent");
			videoClip.setIsUserContent(isUserContent);
		}
		
		if (ValidationHelper.JSONPropertySetNotNull(json, "videoUserFeedback")) {
			// Only the text "1" means true; "0", "true" or any other value gives false.
			Boolean videoUserFeedback = json.get("videoUserFeedback").toString().equals("1") ? true : false;
			videoClip.setVideoUserFeedback(videoUserFeedback);
		}
		
		// "ep" is stored as an episode-number string, separate from the "episode" name that
		// VideoFactory decodes from HTML.
		if (ValidationHelper.JSONPropertySetNotNull(json, "ep")) {
			String episodeNumber = json.get("ep").toString();
			videoClip.setEpisodeNumber(episodeNumber);
		}
		
		if (ValidationHelper.JSONPropertySetNotNull(json, "videoUserFeedBackRating")) {
			String videoUserFeedbackRating = json.get("videoUserFeedBackRating").toString();
			videoClip.setVideoUserFeedbackRating(videoUserFeedbackRating);
		}
		
		if (ValidationHelper.JSONPropertySetNotNull(json, "externalContentSource")) {
			String externalContentSource = json.get("externalContentSource").toString();
			videoClip.setExternalContentSource(externalContentSource);
		}		
			
		return videoClip;
		
	}
}
