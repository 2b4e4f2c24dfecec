package tv.aio.android.client.views.video;

import android.content.Context;
import android.net.Uri;

import tv.aio.android.client.model.BaseAioVideo;

/**
 * Plays a YouTube video in a WebView through YouTube's embed page, as the YouTube player library
 * is not part of the app. The video's URL is either the YouTube id or a YouTube link, from which
 * the id is taken: the "v" parameter of a watch link, else the last part of the path.
 */
public class YouTubePlayerAdapter extends WebViewPlayerAdapter {
	private static final String EMBED_URL = "https://www.youtube.com/embed/";

	public YouTubePlayerAdapter(Context context) {
		super(context);
	}

	@Override
	protected String getPlayerUrl(BaseAioVideo video) {
		String videoId = video.getUrl();
		Uri uri = Uri.parse(videoId);
		if (uri.isHierarchical() && uri.getQueryParameter("v") != null) {
			videoId = uri.getQueryParameter("v");
		} else if (uri.getLastPathSegment() != null) {
			videoId = uri.getLastPathSegment();
		}
		return EMBED_URL + Uri.encode(videoId) + "?autoplay=1";
	}
}
