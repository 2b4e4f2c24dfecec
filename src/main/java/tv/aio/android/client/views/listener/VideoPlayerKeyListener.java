package tv.aio.android.client.views.listener;

import android.view.KeyEvent;

public interface VideoPlayerKeyListener {
    /**
     * Callback for when an onKey event occurs in the VideoPlayer
     *
     * @return returns true if the event is consumed
     */
    public boolean onVideoPlayerKey(int keyCode, KeyEvent event);
}
