/*
 * Extends the video player's button callbacks with the guide bar's own buttons, such as search,
 * menu, play/pause and share, plus returning from the description.
 */
package tv.aio.android.client.views.listener;

public interface OnGuideButtonBarClickListener extends OnVideoPlayerButtonClickListener {
    public void onSearchButtonClick();

    public void onMenuButtonClick();

    public void onPlayPauseButtonClick();

    public void onShareButtonClick();

    public void onShowMoreButtonClick();

    public void onGuideDescriptionBackToButtonClicked();
}
