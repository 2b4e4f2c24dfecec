package com.google.android.youtube.player;

import android.app.Activity;

/**
 * Stand-in for the YouTube Android Player API's YouTubeBaseActivity, which no registry here
 * serves. Every activity of the app derives from it and uses nothing of its own, so it adds
 * nothing to Activity; YouTube videos play through YouTubePlayerAdapter.
 */
public class YouTubeBaseActivity extends Activity {
}
