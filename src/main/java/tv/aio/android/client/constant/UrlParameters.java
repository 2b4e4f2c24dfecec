/*
 * URL parameter names for direct links, shorter than the matching Extra keys.
 */
package tv.aio.android.client.constant;

public class UrlParameters {
    public static final String DIRECT_LINK_VIDEO_TYPE = "videoType";
    public static final String DIRECT_LINK_VIDEO_ID = "v";
    public static final String DIRECT_LINK_CHANNEL_ID ="c";
}
