package com.google.android.exoplayer;

/**
 * Stand-in for the ExoPlayer r1.2 library, which no registry here serves: an error that stops
 * playback, as the player hands it to its listeners. This player raises none.
 */
public class ExoPlaybackException extends Exception {
}
