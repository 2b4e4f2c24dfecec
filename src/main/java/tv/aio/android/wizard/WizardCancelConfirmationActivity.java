/*
 * Offers a choice after the setup wizard is declined. Configure now opens wizard step three and
 * closes this screen. Configure later stores a true boolean preference marking the wizard complete
 * and closes the screen. The system back key takes the same path as configure later.
 */
package tv.aio.android.wizard;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import tv.aio.android.client.BaseActivity;
import tv.aio.android.client.R;
import tv.aio.android.client.helpers.LaunchActivityHelper;
import tv.aio.android.client.helpers.SharedPreferencesHelper;

public class WizardCancelConfirmationActivity extends BaseActivity implements View.OnClickListener {

    private static final String LOG_TAG = WizardCancelConfirmationActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wizard_cancel_confirmation);

        // Buttons
        Button configureNowBtn = (Button) findViewById(R.id.configureNowBtn);
        configureNowBtn.setOnClickListener(this);

        Button configureLaterBtn = (Button) findViewById(R.id.configureLaterBtn);
        configureLaterBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.configureNowBtn:
                // Launch the next wizard activity
                new LaunchActivityHelper(this).launchWizardThree();
                finish();
                // Called after finish() so that the slide-left pair animates this screen out and
                // step three in, matching the forward transition used by the other steps.
                overridePendingTransition(R.anim.wizard_slide_left_in_animation, R.anim.wizard_slide_left_out_animation);
                break;
            case R.id.configureLaterBtn:
                // Mark wizard as complete so that it is never shown again
                SharedPreferencesHelper sharedPrefs = new SharedPreferencesHelper(this);
                // This key string is the same one WizardFiveActivity writes on completion, so both
                // paths end the wizard identically; changing one copy without the other would make
                // them disagree.
                sharedPrefs.setPrefBoolean("tv.aio.android.wizard.PREF_LIVE_TV_IS_WIZARD_COMPLETE", true);

                finish();
                break;
            default:
                Log.w(LOG_TAG, "onClick called with unhandled view: " + v.getId());
                break;
        }
    }

    /**
     * Sets the pref to indicate the wizard is complete, then finishes this activity
     */
    @Override
    public void onBackPressed() {
        // Mark wizard as complete so that it is never shown again
        SharedPreferencesHelper sharedPrefs = new SharedPreferencesHelper(this);
        // Back does not return to step one; it declines the wizard exactly like configure later,
        // then finishes.
        sharedPrefs.setPrefBoolean("tv.aio.android.wizard.PREF_LIVE_TV_IS_WIZARD_COMPLETE", true);

        finish();
    }
}
