package com.lantenex.android.player;

import android.content.Context;
import android.widget.VideoView;

/**
 * Stand-in for the LanteNex player library's ADVideoView, which no registry here serves (the
 * library's Player wrapper is in src/main/java): a plain VideoView that also takes a buffering
 * listener. The vendor's view reports its own buffering to that listener; a VideoView keeps its
 * media player to itself, so this one only holds it.
 */
public class ADVideoView extends VideoView {
	private Player.ADBufferingUpdateListener mADBufferingUpdateListener;

	public ADVideoView(Context context) {
		super(context);
	}

	public void setADBufferingUpdateListener(Player.ADBufferingUpdateListener listener) {
		mADBufferingUpdateListener = listener;
	}
}
