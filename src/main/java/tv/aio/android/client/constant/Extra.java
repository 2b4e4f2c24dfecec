/*
 * String constants used as intent-extra keys and as the values stored under them; since lookups
 * match raw strings, sender and receiver must use these exact spellings.
 */
package tv.aio.android.client.constant;

public class Extra {
    public static final String INTENT_EXTRA_IGNORE_ACCOUNT = "INTENT_EXTRA_IGNORE_ACCOUNT";
    public static final String INTENT_EXTRA_LIVE_ONLY_EPG = "INTENT_EXTRA_LIVE_ONLY_EPG";
    /**
     * The key string here is LAUNCH_ACTIVITY, which differs from the field name.
     */
    public static final String INTENT_EXTRA_POST_LOGIN_ACTIVITY = "LAUNCH_ACTIVITY";
    public static final String DIRECT_LINK_VIDEO_TYPE = "VIDEO_TYPE";
    public static final String DIRECT_LINK_VIDEO_ID = "VIDEO_ID";
    public static final String DIRECT_LINK_CHANNEL_ID = "CHANNEL_ID";
    public static final String LAUNCH_ACTIVITY_VOD = "VOD";
    public static final String LAUNCH_ACTIVITY_EPG = "EPG";
    public static final String LAUNCH_ACTIVITY_GRID = "GRID";
    public static final String LAUNCH_ACTIVITY_EPG_LIVE = "EPG_LIVE";
}
