/*
 * Builds VideoAd objects from JSON by running the shared video mappings of BaseAioVideoFactory and
 * then adding the clientID field.
 */
package tv.aio.android.client.model.factory;

import net.minidev.json.JSONObject;

import tv.aio.android.client.helpers.ValidationHelper;
import tv.aio.android.client.model.VideoAd;

public class VideoAdFactory extends BaseAioVideoFactory {

	@Override
	public VideoAd fromJSONObject(JSONObject json) {
		VideoAd videoAd = new VideoAd();
		return this.setJSONObjectMappings(videoAd, json);
	}

	protected VideoAd setJSONObjectMappings(VideoAd videoAd, JSONObject json) {
		
		// The base mappings run first, so the clientID read here is the last value written to the
		// ad.
		super.setJSONObjectMappings(videoAd, json);
		
		//set client id
		if (ValidationHelper.JSONPropertySetNotNull(json, "clientID")) {
			String clientId = json.get("clientID").toString();
			videoAd.setClientId(clientId);
		}
		
		return videoAd;
	}

}
