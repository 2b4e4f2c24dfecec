package tv.aio.android.client.views.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.VideoView;

import tv.aio.android.client.model.BaseAioVideo;

/**
 * Plays a video's URL through Android's VideoView: the generic player for plain and HLS streams.
 * This class is also the view's prepare, completion and error listener. Playback starts once the
 * stream is prepared.
 */
public class VideoViewPlayerAdapter extends BasePlayerAdapter implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	private final static String LOG_TAG = "VideoViewPlayerAdapter";

	protected VideoView mVideoView;

	private PlayerStates mState = PlayerStates.STOPPED;

	public VideoViewPlayerAdapter(Context context) {
		super(context);
	}

	@Override
	public View setup(BaseAioVideo video) {
		mVideoView = new VideoView(getContext());
		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnErrorListener(this);

		// Nothing plays until the stream is prepared.
		getOnVideoEventListener().onVideoBuffer();
		Log.i(LOG_TAG, "Opening " + video.getUrl());
		mVideoView.setVideoURI(Uri.parse(video.getUrl()));

		return mVideoView;
	}

	@Override
	public void tearDown() {
		stop();
	}

	@Override
	public boolean showControls() {
		return true;
	}

	@Override
	public void play() {
		mVideoView.start();
		mState = PlayerStates.PLAYING;
		getOnVideoEventListener().onVideoStart();
	}

	@Override
	public void pause() {
		mVideoView.pause();
		mState = PlayerStates.PAUSED;
		getOnVideoEventListener().onVideoPause();
	}

	@Override
	public void stop() {
		mVideoView.stopPlayback();
		mState = PlayerStates.STOPPED;
	}

	@Override
	public PlayerStates status() {
		return mState;
	}

	@Override
	public void seek(int percent) {
		int duration = getDuration();
		if (duration > 0) {
			seekByTime((int) (((float) percent / 100) * duration));
		}
	}

	@Override
	public void seekByTime(int seconds) {
		mVideoView.seekTo(seconds * 1000);
	}

	@Override
	public int getCurrentTime() {
		// VideoView works in milliseconds.
		return mVideoView.getCurrentPosition() / 1000;
	}

	@Override
	public int getDuration() {
		// VideoView gives -1 until the stream is prepared, which comes out as 0 here.
		return mVideoView.getDuration() / 1000;
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
				switch (what) {
				case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
				case MediaPlayer.MEDIA_INFO_BUFFERING_END:
					getOnVideoEventListener().onVideoStart();
					break;
				case MediaPlayer.MEDIA_INFO_BUFFERING_START:
					getOnVideoEventListener().onVideoBuffer();
					break;
				default:
					break;
				}
				return false;
			}
		});
		getOnVideoEventListener().onVideoDurationChange();
		play();
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		mState = PlayerStates.STOPPED;
		getOnVideoEventListener().onVideoComplete();
	}

	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		Log.e(LOG_TAG, "Playback error " + what + ", " + extra);
		mState = PlayerStates.STOPPED;
		getOnVideoEventListener().onVideoError();
		// Handled, so onCompletion is not called as well.
		return true;
	}
}
