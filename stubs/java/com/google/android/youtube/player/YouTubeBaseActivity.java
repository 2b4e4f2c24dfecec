package com.google.android.youtube.player;

import android.app.Activity;

/**
 * Stand-in for the YouTube Android Player API's YouTubeBaseActivity, which no registry here
 * serves. Every activity of the app derives from it; YouTube playback is switched off by the
 * server config, so it adds nothing to Activity.
 */
public class YouTubeBaseActivity extends Activity {
}
