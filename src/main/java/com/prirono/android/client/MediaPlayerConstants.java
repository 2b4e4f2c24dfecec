/*
 * Holds three player-type name strings for Android media players as shared constants.
 */
package com.prirono.android.client;

public class MediaPlayerConstants {
	// All lower case without whitespace
	public final static String NATIVE_PLAYER = "androidmediaplayer";
	public final static String FLASH_PLAYER = "androidflashplayer";
	public final static String BUYDRM_PLAYER = "androidbuydrmplayer";
}
