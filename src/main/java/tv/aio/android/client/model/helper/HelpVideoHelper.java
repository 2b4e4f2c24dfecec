/*
 * Builds a VideoClip for the getting started help video from four string resources and hands it to
 * the caller's callback at once, with no network request.
 */
package tv.aio.android.client.model.helper;

import android.content.res.Resources;

import tv.aio.android.client.R;
import tv.aio.android.client.model.VideoClip;
import tv.aio.android.client.model.events.BaseAioEvent;

/**
 * A helper class to load the getting started video
 *
 */
public class HelpVideoHelper {
    public static void getGettingStartedVideo(final BaseAioEvent callback, final Resources resources) {
        final VideoClip help = new VideoClip();
        help.setUrl(resources.getString(R.string.help_video_url));
        help.setVideoType(resources.getString(R.string.help_video_type));
        help.setTitle(resources.getString(R.string.help_video_title));
        help.setDescription(resources.getString(R.string.help_video_description));
        // The clip is the only event argument, and the callback runs before this method returns.
        callback.onEvent(help);
    }
}
