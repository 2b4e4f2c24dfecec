/*
 * Final wizard step. It plays a passthrough video and forwards remote key releases to the infrared
 * blaster helper. A two-value state switches one layout between a verify screen, which has help,
 * and a done screen. setActivityState changes the state and the texts and visibilities together,
 * and onClick reads that state to decide what each button does. Number, channel and D-pad up/down
 * keys are blasted in either state. Pressing OK in the done state stores the wizard-complete
 * preference and finishes.
 */
package tv.aio.android.wizard;

import android.app.FragmentManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import tv.aio.android.client.BaseActivity;
import tv.aio.android.client.R;
import tv.aio.android.client.helpers.IRBlastingHelper;
import tv.aio.android.client.helpers.LaunchActivityHelper;
import tv.aio.android.client.helpers.SharedPreferencesHelper;
import tv.aio.android.client.model.BaseAioVideo;
import tv.aio.android.client.views.fragments.VideoPlayerFragment;

public class WizardFiveActivity extends BaseActivity implements View.OnClickListener {

    private static final String LOG_TAG = WizardFiveActivity.class.getSimpleName();

    /**
     * VERIFY_CONTROL is the state set in onCreate; within this class DONE is reached only by
     * pressing OK while in VERIFY_CONTROL.
     */
    public enum ActivityState {
        VERIFY_CONTROL,
        DONE,
    }

    private VideoPlayerFragment mPlayerFragment;

    private Button mBackBtn;
    private Button mHelpBtn;
    private Button mOkBtn;

    private TextView mSubtitleTextView;
    private TextView mBodyTextView;

    private ActivityState mActivityState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wizard_five);

        mBackBtn = (Button) findViewById(R.id.backBtn);
        mBackBtn.setOnClickListener(this);

        mHelpBtn = (Button) findViewById(R.id.helpBtn);
        mHelpBtn.setOnClickListener(this);

        mOkBtn = (Button) findViewById(R.id.okBtn);
        mOkBtn.setOnClickListener(this);

        mSubtitleTextView = (TextView) findViewById(R.id.subtitleTextView);
        mBodyTextView = (TextView) findViewById(R.id.bodyTextView);

        // Must come after the views above are bound, because setActivityState writes to the
        // subtitle, body, help and OK views and would fail on unset fields.
        setActivityState(ActivityState.VERIFY_CONTROL);

        // Getting a reference to the VideoPlayer object
        FragmentManager fragmentManager = getFragmentManager();
        mPlayerFragment = (VideoPlayerFragment) fragmentManager.findFragmentById(R.id.fragment_video_player);

        // The player fragment is looked up once here; onResume and onPause rely on it being set.
        mPlayerFragment.setFadeIn(true);
    }

    @Override
    public void onBackPressed() {
        // The system back key always returns to step four, even in the done state, where the
        // on-screen back button behaves differently.
        showPreviousWizardActivity();
    }

    /**
     * Plays the passthrough video.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // A fresh passthrough video is played on every resume and closed in onPause, so playback
        // stops while the screen is hidden and restarts on return, for example after the
        // troubleshooting screen finishes.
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
        if (mActivityState == ActivityState.VERIFY_CONTROL) {
            switch (v.getId()) {
                case R.id.backBtn:
                    showPreviousWizardActivity();
                    break;
                // Help opens troubleshooting on top of this step, so finishing that screen brings
                // the user back here.
                case R.id.helpBtn:
                    // Launch the troubleshooting wizard activity
                    new LaunchActivityHelper(this).launchWizardTroubleshooting();

                    // Don't finish this wizard activity, as its still the next / previous wizard step
                    break;
                case R.id.okBtn:
                    setActivityState(ActivityState.DONE);
                    break;
                default:
                    Log.w(LOG_TAG, "onClick called with unhandled view: " + v.getId());
                    break;
            }
        } else {
            // Done state: the help button is GONE here, so only back and OK need handling.
            switch (v.getId()) {
                case R.id.backBtn:
                    // We are going to go back to the first steps of this activity
                    setActivityState(ActivityState.VERIFY_CONTROL);
                    break;
                case R.id.okBtn:
                    // Mark wizard as complete so that it is never shown again
                    SharedPreferencesHelper sharedPrefs = new SharedPreferencesHelper(this);
                    // Same preference key as the cancel confirmation screen, so either path marks
                    // the wizard finished in the same way.
                    sharedPrefs.setPrefBoolean("tv.aio.android.wizard.PREF_LIVE_TV_IS_WIZARD_COMPLETE", true);

                    finish();
                    break;
                default:
                    Log.w(LOG_TAG, "onClick called with unhandled view: " + v.getId());
                    break;
            }
        }
    }

    /**
     * Capture key up events and propagate channel numbers and channel up / down to the blaster helper.
     * @param keyCode key code
     * @param event key event
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_0:
            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_2:
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_4:
            case KeyEvent.KEYCODE_5:
            case KeyEvent.KEYCODE_6:
            case KeyEvent.KEYCODE_7:
            case KeyEvent.KEYCODE_8:
            case KeyEvent.KEYCODE_9:
            case KeyEvent.KEYCODE_CHANNEL_UP:
            case KeyEvent.KEYCODE_CHANNEL_DOWN:
                // Digit and channel keys are forwarded as their own key code in a one-element
                // array. For example, releasing 5 blasts [KEYCODE_5]. Returning true consumes the
                // event.
                IRBlastingHelper.getInstance(this).blastCode(new int[]{keyCode});
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                // D-pad up and down are remapped, so releasing the up arrow blasts
                // [KEYCODE_CHANNEL_UP] and the arrow keys also change channel.
                IRBlastingHelper.getInstance(this).blastCode(new int[]{KeyEvent.KEYCODE_CHANNEL_UP});
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                IRBlastingHelper.getInstance(this).blastCode(new int[]{KeyEvent.KEYCODE_CHANNEL_DOWN});
                return true;
            default:
                // Any other key gets the normal handling, which keeps OK, back and focus movement
                // working.
                return super.onKeyUp(keyCode, event);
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
        new LaunchActivityHelper(this).launchWizardFour();
        finish();
        // Uses the right-slide animations, so going back looks opposite to the forward slide-left.
        overridePendingTransition(R.anim.wizard_slide_right_out_animation, R.anim.wizard_slide_right_in_animation);
    }

    public ActivityState getActivityState() {
        return mActivityState;
    }

    /**
     * Stores the state first, then rewrites the subtitle, the body visibility, the help visibility
     * and the OK label. INVISIBLE keeps the body's space in the layout, while GONE removes the
     * help button from it. Example: DONE shows the complete subtitle, hides the body, removes help
     * and relabels OK.
     */
    public void setActivityState(ActivityState activityState) {
        mActivityState = activityState;

        switch (activityState) {
            case VERIFY_CONTROL:
                mSubtitleTextView.setText(getResources().getText(R.string.wizard_5_subtitle));
                mBodyTextView.setVisibility(View.VISIBLE);
                mHelpBtn.setVisibility(View.VISIBLE);
                mOkBtn.setText(getResources().getText(R.string.wizard_btn_yes));
                break;
            case DONE:
                mSubtitleTextView.setText(getResources().getText(R.string.wizard_5_complete));
                mBodyTextView.setVisibility(View.INVISIBLE);
                mHelpBtn.setVisibility(View.GONE);
                mOkBtn.setText(getResources().getText(R.string.wizard_btn_ok));
                break;
        }
    }
}
