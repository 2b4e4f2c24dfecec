/*
 * Wizard step that plays a passthrough video and offers three routes: yes to step four, back to
 * step one, and help to the troubleshooting screen. Moving forward or back relaunches the
 * neighbouring step and finishes this one. Help leaves this activity in place, so finishing the
 * troubleshooting screen returns here. Playback starts on every resume, and the player is closed
 * on pause.
 */
package tv.aio.android.wizard;

import android.app.FragmentManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import tv.aio.android.client.BaseActivity;
import tv.aio.android.client.R;
import tv.aio.android.client.helpers.LaunchActivityHelper;
import tv.aio.android.client.model.BaseAioVideo;
import tv.aio.android.client.views.fragments.VideoPlayerFragment;

public class WizardThreeActivity extends BaseActivity implements View.OnClickListener {

    private static final String LOG_TAG = WizardThreeActivity.class.getSimpleName();

    /**
     * Bound in onCreate from the layout's video fragment; onResume and onPause depend on it being
     * set.
     */
    VideoPlayerFragment mPlayerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wizard_three);

        Button backBtn = (Button) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);

        Button helpBtn = (Button) findViewById(R.id.helpBtn);
        helpBtn.setOnClickListener(this);

        Button yesBtn = (Button) findViewById(R.id.yesBtn);
        yesBtn.setOnClickListener(this);

        // Getting a reference to the VideoPlayer object
        FragmentManager fragmentManager = getFragmentManager();
        mPlayerFragment = (VideoPlayerFragment) fragmentManager.findFragmentById(R.id.fragment_video_player);

        mPlayerFragment.setFadeIn(true);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onBackPressed() {
        showPreviousWizardActivity();
    }

    /**
     * Plays the passthrough video.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // A new passthrough video object is built on each resume, so returning from
        // troubleshooting restarts the playback that onPause closed.
        BaseAioVideo v = new BaseAioVideo();
        v.setVideoType("passthrough");
        mPlayerFragment.playVideo(v);
    }

    @Override
    protected void onPause() {
        super.onPause();

        mPlayerFragment.close();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.backBtn:
                // Launch the previous wizard activity
                showPreviousWizardActivity();
                break;
            case R.id.helpBtn:
                // Launch the troubleshooting wizard activity
                new LaunchActivityHelper(this).launchWizardTroubleshooting();

                // Don't finish this wizard activity, as its still the next / previous wizard step
                break;
            case R.id.yesBtn:
                // Launch the next wizard activity
                new LaunchActivityHelper(this).launchWizardFour();
                // finish() comes before the animation override so that the slide-left pair covers
                // this exit.
                finish();
                overrideForwardAnimation();
                break;
            default:
                Log.w(LOG_TAG, "onClick called with unhandled view: " + v.getId());
                break;
        }
    }

    private void overrideForwardAnimation() {
        overridePendingTransition(R.anim.wizard_slide_left_in_animation, R.anim.wizard_slide_left_out_animation);
    }

    /**
     * Convenience method for showing the previous wizard activity
     */
    private void showPreviousWizardActivity() {
        // Launch the previous wizard activity
        new LaunchActivityHelper(this).launchWizardOne();
        finish();
        // Right-slide animations make the backward move look opposite to the forward slide.
        overridePendingTransition(R.anim.wizard_slide_right_out_animation, R.anim.wizard_slide_right_in_animation);
    }
}
