/*
 * Phone variant of the on-demand video screen, where the player fragment is an overlay hidden
 * until needed. A successful rental or a preview request shows it, and back, the full-screen
 * button, video completion or a video error hide it again. Back closes the player first and leaves
 * the activity only when the player is not visible.
 */
package tv.aio.android.client;

import android.os.Bundle;

import tv.aio.android.client.model.BaseAioVideo;
import tv.aio.android.client.model.Video;
import tv.aio.android.client.model.VodVideo;
import tv.aio.android.client.views.fragments.VodMoreInfoFragment;

public class MobileVodActivity extends BaseVodActivity implements VodMoreInfoFragment.MobileVodMoreInfoEventListener {

    private static final String LOG_TAG = MobileVodActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The player starts hidden, and rental success or a preview request shows it.
        mVideoPlayerFragment.hide();
        mVideoPlayerFragment.allowOverlay(true);
    }

    @Override
    public void onBackPressed() {
        if (mVideoPlayerFragment.isVisible()) {
            mVideoPlayerFragment.hide();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRentButtonClick(VodVideo video) {
        // Passes through unchanged; the player is shown only later, in handleRentSuccess.
        super.onRentButtonClick(video);
    }

    @Override
    public void handleRentSuccess(VodVideo vodVideo) {
        super.handleRentSuccess(vodVideo);
        mVideoPlayerFragment.show();
    }

    @Override
    public void onPreviewButtonClick(Video video) {
        // The player is shown even when no preview exists. With a non-empty preview URL, a
        // BaseAioVideo with that URL and the video's type is played; otherwise the seek bar is
        // disabled and a not-available message is shown.
        if (mVideoPlayerFragment != null) {
            mVideoPlayerFragment.show();
            if (video instanceof VodVideo) {
                VodVideo vodVideo = (VodVideo) video;
                if (vodVideo.getPreviewUrl() != null && !vodVideo.getPreviewUrl().isEmpty()) {
                    BaseAioVideo previewVideo = new BaseAioVideo();
                    previewVideo.setUrl(vodVideo.getPreviewUrl());
                    previewVideo.setVideoType(vodVideo.getVideoType());
                    mVideoPlayerFragment.playVideo(previewVideo);
                    return;
                }
            }
            if (mVideoPlayerFragment.getSeekBar() != null) {
                mVideoPlayerFragment.getSeekBar().setEnabled(false);
            }
            mVideoPlayerFragment.showMessage(getString(R.string.vod_preview_not_available));
        }
    }

    @Override
    public void onFullScreenButtonClick() {
        // The player is closed before it is hidden.
        mVideoPlayerFragment.close();
        mVideoPlayerFragment.hide();
    }

    @Override
    public void onVideoComplete() {
        if (mVideoPlayerFragment.isVisible()) {
            mVideoPlayerFragment.hide();
        }
    }

    @Override
    public void onVideoError() {
        super.onVideoError();
        if (mVideoPlayerFragment.isVisible()) {
            mVideoPlayerFragment.hide();
        }
    }
}
