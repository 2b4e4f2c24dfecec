package tv.aio.android.client.helpers;

import android.content.Intent;
import android.net.Uri;

import tv.aio.android.client.constant.UrlParameters;
import tv.aio.android.client.model.ChannelFilter;

/**
 * Parameters the app was launched with: a channel filter given as the CHANNEL_FILTER_TYPE and
 * CHANNEL_FILTER_STRING extras, and a direct link to a channel or a video given as the query of the
 * intent's data URI, with the same names as the links built for sharing (constant/UrlParameters).
 */
public class LaunchParameters {

	private static final String EXTRA_CHANNEL_FILTER_TYPE = "CHANNEL_FILTER_TYPE";
	private static final String EXTRA_CHANNEL_FILTER_STRING = "CHANNEL_FILTER_STRING";

	private ChannelFilter mChannelFilter;
	private String mChannelFilterString;
	private String mDirectLinkChannelId;
	private String mDirectLinkVideoType;
	private String mDirectLinkVideoId;

	/**
	 * The filter type is the name of a ChannelFilterType, e.g. "TAG"; any other value leaves the
	 * filter null. A data URI such as ".../directLink.php?videoType=aio&v=12" or "...?c=5" gives the
	 * direct link.
	 */
	public static LaunchParameters fromIntent(Intent intent) {
		LaunchParameters launchParameters = new LaunchParameters();

		ChannelFilter.ChannelFilterType filterType =
				ChannelFilter.ChannelFilterType.fromString(intent.getStringExtra(EXTRA_CHANNEL_FILTER_TYPE));
		if (filterType != null) {
			launchParameters.mChannelFilter = new ChannelFilter();
			launchParameters.mChannelFilter.setType(filterType);
		}
		launchParameters.mChannelFilterString = intent.getStringExtra(EXTRA_CHANNEL_FILTER_STRING);

		Uri link = intent.getData();
		if (link != null) {
			launchParameters.mDirectLinkVideoType = link.getQueryParameter(UrlParameters.DIRECT_LINK_VIDEO_TYPE);
			launchParameters.mDirectLinkVideoId = link.getQueryParameter(UrlParameters.DIRECT_LINK_VIDEO_ID);
			launchParameters.mDirectLinkChannelId = link.getQueryParameter(UrlParameters.DIRECT_LINK_CHANNEL_ID);
		}

		return launchParameters;
	}

	public ChannelFilter getChannelFilter() {
		return mChannelFilter;
	}

	public String getChannelFilterString() {
		return mChannelFilterString;
	}

	public boolean hasDirectLinkChannel() {
		return mDirectLinkChannelId != null;
	}

	public String getDirectLinkChannelId() {
		return mDirectLinkChannelId;
	}

	/**
	 * A video link needs both its type and its id.
	 */
	public boolean hasDirectLinkVideo() {
		return mDirectLinkVideoType != null && mDirectLinkVideoId != null;
	}

	public String getDirectLinkVideoType() {
		return mDirectLinkVideoType;
	}

	public String getDirectLinkVideoId() {
		return mDirectLinkVideoId;
	}
}
