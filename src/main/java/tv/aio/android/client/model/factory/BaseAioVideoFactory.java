/*
 * Abstract base for video factories that adds the url, thumb_url and vidType keys on top of the
 * shared id, message and success mapping.
 */
package tv.aio.android.client.model.factory;

import net.minidev.json.JSONObject;

import tv.aio.android.client.helpers.ValidationHelper;
import tv.aio.android.client.model.BaseAioVideo;

public abstract class BaseAioVideoFactory extends BaseAioModelFactory{

    /**
     * Overloads the base mapping for BaseAioVideo rather than overriding it. It first fills the
     * shared fields, then stores each video key that is present and non-null in its string form.
     */
    protected BaseAioVideo setJSONObjectMappings(BaseAioVideo baseAioVideo, JSONObject jObj) {
        // fields
        super.setJSONObjectMappings(baseAioVideo, jObj);

        if(ValidationHelper.JSONPropertySetNotNull(jObj, "url")) {
            String livePlayerUrl = jObj.get("url").toString();
            baseAioVideo.setUrl(livePlayerUrl);
        }

        if(ValidationHelper.JSONPropertySetNotNull(jObj, "thumb_url")) {
            String thumbUrl = jObj.get("thumb_url").toString();
            baseAioVideo.setThumbUrl(thumbUrl);
        }

        if(ValidationHelper.JSONPropertySetNotNull(jObj, "vidType")) {
        	String type = jObj.get("vidType").toString();
        	baseAioVideo.setVideoType(type);
        }

        return baseAioVideo;
    }
}
