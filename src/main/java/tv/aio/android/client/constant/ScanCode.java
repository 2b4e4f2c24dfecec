/*
 * Ten integer codes, 450 through 459 in order, each distinct from the others and named by the
 * constant that holds it.
 */
package tv.aio.android.client.constant;

public class ScanCode {
    public static final int LIVE_TV = 450;
    public static final int WEB_TV = 451;
    public static final int ON_DEMAND = 452;
    public static final int TV_APPS = 453;
    public static final int WHOS_WATCHING = 454;
    public static final int LIKE = 455;
    public static final int KEY_PREVIOUS = 456;
    public static final int FULL_SCREEN = 457;
    public static final int SETTINGS = 458;
    public static final int FAVOURITE = 459;

}
