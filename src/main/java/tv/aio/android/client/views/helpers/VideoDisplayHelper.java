package tv.aio.android.client.views.helpers;

import android.content.Context;

import tv.aio.android.client.R;
import tv.aio.android.client.model.Video;

/**
 * Provides methods to display aspects of the Video model as text.
 */
public class VideoDisplayHelper {

	private Context mContext;

	public VideoDisplayHelper(Context context) {
		mContext = context;
	}

	protected Context getContext() {
		return mContext;
	}

	/**
	 * Translates the video's rating field
	 * 
	 * @param video
	 *            - the video to get the rating of
	 * @return a String based on the video rating value
	 */
	public String getDisplayRating(Video video) {
        // Without a rating, or with null or empty rating text, the localized "unrated" string is
        // used.
        if (video.getRating() != null) {
        	String rating = video.getRating().getText();
			if (rating != null && !rating.isEmpty()) {
        		return rating;
			}
		}

		return getContext().getString(R.string.more_info_txt_unrated);
	}
}
