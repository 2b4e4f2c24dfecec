/*
 * Help screen, opened from wizard steps three and five, that plays a passthrough video and offers
 * only a back action. Both the on-screen back button and the back key call
 * popTroubleshootingWizard. That method only finishes, which returns the user to the step that
 * launched this screen, because that step was left on the back stack.
 */
package tv.aio.android.wizard;

import android.app.FragmentManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import tv.aio.android.client.BaseActivity;
import tv.aio.android.client.R;
import tv.aio.android.client.model.BaseAioVideo;
import tv.aio.android.client.views.fragments.VideoPlayerFragment;

public class WizardTroubleshootingActivity extends BaseActivity implements View.OnClickListener {

    private static final String LOG_TAG = WizardTroubleshootingActivity.class.getSimpleName();

    private VideoPlayerFragment mVideoPlayerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wizard_troubleshooting);

        Button backBtn = (Button) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);

        FragmentManager fragmentManager = getFragmentManager();
        mVideoPlayerFragment = (VideoPlayerFragment) fragmentManager.findFragmentById(R.id.fragment_video_player);
        // Fade-in is configured once at creation; playback itself starts in onResume.
        mVideoPlayerFragment.setFadeIn(true);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onBackPressed() {
        popTroubleshootingWizard();
    }

    @Override
    protected void onResume() {
        super.onResume();

        BaseAioVideo v = new BaseAioVideo();
        v.setVideoType("passthrough");
        // Started on each resume and closed in onPause, so the video runs only while this screen
        // is in front.
        mVideoPlayerFragment.playVideo(v);
    }

    @Override
    protected void onPause() {
        super.onPause();

        mVideoPlayerFragment.close();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                popTroubleshootingWizard();
                break;
            default:
                Log.w(LOG_TAG, "onClick called with unhandled view: " + v.getId());
                break;
        }
    }

    /**
     * No relaunch and no animation override here, unlike the main steps, because the calling step
     * was never finished and simply resumes.
     */
    private void popTroubleshootingWizard() {
        // Pop back to the previous wizard step
        finish();
    }
}
