/*
 * Enumerates the labels that WebTaskItem keeps through setTag and getTag; the shown code only
 * stores and returns a tag and never branches on which constant it holds.
 */
package tv.aio.android.client.web;

public enum WebTaskItemTags {
    EPG_ACTIVITY,
    LOGIN_ACTIVITY,
    SOCIAL,
    VERIFY_PIN,
    SERVER_CONFIG,
    MESSAGING,
    RESET_PASSWORD_ACTIVITY,
    SETTINGS_ACTIVITY,
    SETTINGS_RESET_PIN_FRAGMENT,
    SETTINGS_MENU_USERS_FRAGMENT,
    USER_PROFILE,
    VALIDATION,
    SIGN_UP,
    CHANNEL_BAR,
    VIDEO_BAR,
    VOD_GENRE,
    VOD_VIDEO,
    VOD_ACTIVITY,
    VOD_AUTOCOMPLETE,
    VOD_TYPE,
    GRID_VIDEO,
    GRID_CHANNELS,
    WATCHLIST_ACTION,
    IR_CODE_ACTION,
    WIZARD_ACTIVITY,
    THIRD_PARTY_APPS,
    RATINGS,
    DEVICE_ACTIVATION
}
