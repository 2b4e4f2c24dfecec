/*
 * Holds the video field mappings used by VideoClipFactory and VideoPlaylistFactory.
 * setJSONObjectMappings first runs BaseAioVideoFactory's mappings, then copies the title,
 * description, episode, genre, rating, date, run time and likes. The class is abstract, so
 * subclasses create the concrete Video type and pass it in.
 */
package tv.aio.android.client.model.factory;

import android.text.Html;

import net.minidev.json.JSONObject;

import tv.aio.android.client.helpers.RatingsHelper;
import tv.aio.android.client.helpers.ValidationHelper;
import tv.aio.android.client.model.Video;

public abstract class VideoFactory extends BaseAioVideoFactory {

	@SuppressWarnings("unused")
	private static final String LOG_TAG = VideoFactory.class.getSimpleName();
	
	protected Video setJSONObjectMappings(Video video, JSONObject json) {
		
		super.setJSONObjectMappings(video, json);
		
		//set title
		if (ValidationHelper.JSONPropertySetNotNull(json, "title")) {
			String title = json.get("title").toString();
			
			if (title != null) {
				// Html.fromHtml decodes entities and drops tags, so "Tom &amp; Jerry" is stored as
				// "Tom & Jerry".
				title = Html.fromHtml(title).toString();
				video.setTitle(title);
			}
			
		}
		
		//set description
		if (ValidationHelper.JSONPropertySetNotNull(json, "desc")) {
			// Unlike the title and episode, the description is stored as sent, so an entity such
			// as &amp; stays encoded.
			String description = json.get("desc").toString();
			video.setDescription(description);
		}
		
		//set episode
		if (ValidationHelper.JSONPropertySetNotNull(json, "episode")) {
			String episodeName = json.get("episode").toString();
			
			if (episodeName != null) {
				// Decoded the same way as the title, so markup in episode names is removed before
				// storing.
				episodeName = Html.fromHtml(episodeName).toString();
				video.setEpisodeName(episodeName);
			}
			
		}
		
		//set genre
		if (ValidationHelper.JSONPropertySetNotNull(json, "genre")) {
			String genre = json.get("genre").toString();
			video.setGenre(genre);
		}
		
		//set rating
		if (ValidationHelper.JSONPropertySetNotNull(json, "rating_id")) {
			// A non-numeric rating_id throws NumberFormatException out of the mapping; valid ids
			// are converted through RatingsHelper.getRatingFromId.
			int ratingId = Integer.parseInt(json.get("rating_id").toString());
			video.setRating(RatingsHelper.getRatingFromId(ratingId));
		}
		
		//set DateAdded
		if (ValidationHelper.JSONPropertySetNotNull(json, "DateAdded")) {
			// DateAdded and runTime are kept as raw text; no parsing happens here.
			video.setDateAdded(json.get("DateAdded").toString());
		}
		
		//set runTime
		if (ValidationHelper.JSONPropertySetNotNull(json, "runTime")) {
			video.setRunTime(json.get("runTime").toString());
		}

		//set videoLikes
		if (ValidationHelper.JSONPropertySetNotNull(json, "videoUserFeedbackLikes")) {
			// The likes value must be integer text, e.g. "12" gives 12; anything else throws
			// NumberFormatException.
			video.setVideoLikes(Integer.parseInt(json.get("videoUserFeedbackLikes").toString()));
		}
		
		return video;
	}
	
}
