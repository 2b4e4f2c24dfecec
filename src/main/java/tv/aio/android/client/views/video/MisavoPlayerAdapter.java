/*
 * Plays a VPAID ad through the library's AdView and passes its events on to the player's event
 * listener. setup builds the view once through initializeAdView, which registers handlers for
 * "AdLoaded", "AdVideoComplete" and "AdError", then calls initAd with the publisher id from the
 * server config. The library then fires AdLoaded, and its handler starts the ad. tearDown stops an
 * ad that still has time left and drops the view, so the next setup builds a fresh view with new
 * handlers.
 */
package tv.aio.android.client.views.video;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.misavo.library.AdView;
import com.misavo.library.events.VPAIDEvent;
import com.misavo.library.events.VPAIDEventListener;

import java.util.HashMap;
import java.util.Map;

import tv.aio.android.client.config.AioConfig;
import tv.aio.android.client.model.BaseAioVideo;

public class MisavoPlayerAdapter extends BasePlayerAdapter {
    private static final String LOG_TAG = MisavoPlayerAdapter.class.getSimpleName();

    private AdView mAdView;
    private PlayerStates mPlayerState = PlayerStates.STOPPED;


    public MisavoPlayerAdapter(Context context) {
        super(context);
    }

    @Override
    public View setup(BaseAioVideo aioVideo) {
        Log.d(LOG_TAG, "setup()");
        // The state is set to PLAYING before the ad has loaded, so status already reports playing
        // while loading.
        mPlayerState = PlayerStates.PLAYING;

        if (mAdView == null) {
            initializeAdView();
        }

        // setup the ad
        Map paramsMap = new HashMap();
        // String.valueOf turns the configured id into the string form the ad parameters are given
        // in.
        paramsMap.put("LR_PUBLISHER_ID", String.valueOf(AioConfig.getServerConfig().getMisavoId()));
        paramsMap.put("LR_TAGS", "android");
        mAdView.initAd(paramsMap);

        return mAdView;
    }

    private void initializeAdView() {

        // create the ad view
        mAdView = new AdView(getContext());
        RelativeLayout.LayoutParams adViewParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mAdView.setLayoutParams(adViewParams);


        mAdView.addEventListener ("AdLoaded", new VPAIDEventListener() {
            public void onEvent(VPAIDEvent e){
                Log.i(LOG_TAG, "Ad Loaded, starting playback");

                // tearDown can set mAdView to null before this event arrives, so the null case is
                // reported as a video error instead of starting the ad.
                if (mAdView == null){
                    Log.e(LOG_TAG, "mAdView == null. This shouldn't happen. Show the user an error and move on.");
                    displayOnVideoError();
                } else {
                    mAdView.startAd();
                }
            }
        });

        mAdView.addEventListener("AdVideoComplete", new VPAIDEventListener() {
            public void onEvent(VPAIDEvent e){
                Log.i(LOG_TAG, "Ad has completed successfully");
                /*
                    Display the next view to the user.
                 */

                OnVideoEventListener listener = getOnVideoEventListener();
                // The listener may not be set yet, so completion is only reported when one exists.
                if(listener != null) {
                    listener.onVideoComplete();
                }

            }

        });

        mAdView.addEventListener("AdError", new VPAIDEventListener() {
            @Override
            public void onEvent(VPAIDEvent e) {
                Log.e(LOG_TAG, "Error playing ad");
                /*
                   Display next view to the user.
                */
                displayOnVideoError();
            }
        });

    }

    /**
     * Shared by the load and error handlers so both report errors the same way and skip a missing
     * listener.
     */
    private void displayOnVideoError() {
        OnVideoEventListener listener = getOnVideoEventListener();
        if(listener != null) {
            listener.onVideoError();
        }
    }

    @Override
    public void tearDown() {
        Log.d(LOG_TAG, "tearDown()");
        mPlayerState = PlayerStates.STOPPED;
        if(mAdView != null) {

            // stopAd is only called while time remains; an ad that has finished is just dropped.
            if(mAdView.getAdRemainingTime() > 0) {
                mAdView.stopAd();
            }

            mAdView = null;
        }
    }

    @Override
    public PlayerStates status() {
        return mPlayerState;
    }

    @Override
    public void play() {
        // The base play runs first; the state and start event are then set here, because the ad
        // itself is started by the AdLoaded handler.
        super.play();
        mPlayerState = PlayerStates.PLAYING;
        getOnVideoEventListener().onVideoStart();
    }
}
