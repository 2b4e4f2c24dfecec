/*
 * Callbacks for the video player's fullscreen, next-item and previous-item buttons.
 */
package tv.aio.android.client.views.listener;

public interface OnVideoPlayerButtonClickListener {
    public void onFullScreenButtonClick();

    public void onNextItemButtonClick();

    public void onPreviousItemButtonClick();
}
