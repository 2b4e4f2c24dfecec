package tv.aio.android.client.views.video;

import android.content.Context;
import android.view.View;

import tv.aio.android.client.model.BaseAioVideo;

/**
 * Abstract class handler to for Videoplayer implementations
 */
public abstract class BasePlayerAdapter {

    private Context mContext;

    /**
     * Null until setOnVideoEventListener is called. The subclasses call it without a null check.
     */
    private OnVideoEventListener mListener;

    public BasePlayerAdapter(Context context) {
        mContext = context;
    }

    /**
     * Returns the Android view which can be used to display videos on this video player
     */
    public abstract View setup(BaseAioVideo video);

    /**
     * Teardown the video player adapter
     */
    public abstract void tearDown();

    /**
     * Called to switch the video being played
     *
     * @return If swap is coming
     */
    public boolean switchVideo(BaseAioVideo video) {
        // The default has no in-place switching and returns false.
        return false;
    }

    /**
     * Returns true if controls are to be shown
     */
    public boolean showControls() {
        return false;
    }

    /**
     * Returns true if Android can control the volume of the player this adapter manages
     */
    public boolean canControlAudioVolume() {
        // Override this and return false when the player manages its own volume.
        return true;
    }

    /**
     * For when the Videoplayer is taken to/from fullscreen
     *
     * @param goFullScreen If the video is going to Fullscreen or not
     * @return true if the change to fullscreen mode was successful
     */
    public boolean setFullScreen(boolean goFullScreen){
        return false;
    }

    /**
     * Called to start the playback for this video player adapter
     */
    public void play() {

    }

    /**
     * Called to pause the playback for this video player adapter
     */
    public void pause() {

    }

    /**
     * Called to stop the playback for this video player adapter
     */
    public void stop() {

    }

    /**
     * Returns the current state of the player
     */
    public PlayerStates status() {
        // The base class keeps no state, so by default this reports STOPPED whatever was called.
        return PlayerStates.STOPPED;
    }

    /**
     * Seek the player to a certain percentage of the file
     *
     * @param percent The percentage of the currently playing video to start the video from
     */
    public void seek(int percent) {

    }

    /**
     * Seek to the video to a certain time location
     *
     * @param time The time in seconds to skip to. Ie: If at 2 minutes you want to go to 3:30, seekByTime(210)
     */
    public void seekByTime(int time) {

    }

    /**
     * Returns the current time of the video being played by the player (in seconds)
     *
     * @return The time in seconds that the video is at
     */
    public int getCurrentTime() {
        // The default of 0 is also what subclasses get when the player has no position yet.
        return 0;
    }

    /**
     * Returns the length of the current video being played by the player
     *
     * @return The length of the video in seconds
     */
    public int getDuration() {
        // The subclasses only seek when this is positive, so the default of 0 turns seeking off.
        return 0;
    }

    /**
     * Returns the Context
     */
    protected Context getContext() {
        return mContext;
    }

    /**
     * Returns The Listener to get Video state events
     */
    protected OnVideoEventListener getOnVideoEventListener() {
        return mListener;
    }

    /**
     * Sets the Listener to get Video state events
     */
    public void setOnVideoEventListener(OnVideoEventListener listener) {
        mListener = listener;
    }

    /**
     * Interface definition to receive events about the state of the video
     * being played by the player
     */
    public interface OnVideoEventListener {
        /**
         * Fired when a duration may have become known or the controls are shown.
         */
        void onVideoDurationChange();

        void onVideoError();

        void onVideoStart();

        void onVideoBuffer();

        void onVideoComplete();

        void onVideoPause();

        void onVideoTimeUpdate();
    }

    /**
     * States that the player will be in during playback
     */
    public enum PlayerStates {
        PLAYING,
        PAUSED,
        STOPPED
    }
}
