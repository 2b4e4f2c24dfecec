/*
 * First wizard screen. Its yes button moves forward to step three, while both the help button and
 * the back key open the cancel confirmation screen. Each path finishes this activity and applies
 * the forward slide-left animation.
 */
package tv.aio.android.wizard;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import tv.aio.android.client.BaseActivity;
import tv.aio.android.client.R;
import tv.aio.android.client.helpers.LaunchActivityHelper;

public class WizardOneActivity extends BaseActivity implements View.OnClickListener {

    private static final String LOG_TAG = WizardOneActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wizard_one);

        // Buttons
        Button yesBtn = (Button) findViewById(R.id.yesBtn);
        yesBtn.setOnClickListener(this);

        Button helpBtn = (Button) findViewById(R.id.helpBtn);
        helpBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.yesBtn:
                // Launch the next wizard activity
                new LaunchActivityHelper(this).launchWizardThree();
                // Finishing keeps this screen off the back stack; going back from step three
                // relaunches it through that step's own back handling.
                finish();
                overrideForwardAnimation();
                break;
            case R.id.helpBtn:
                // Launch the confirm cancel wizard activity
                new LaunchActivityHelper(this).launchWizardCancelConfirmation();
                finish();
                overrideForwardAnimation();
                break;
            default:
                Log.w(LOG_TAG, "onClick called with unhandled view: " + v.getId());
                break;
        }
    }

    /**
     * Launches the WizardCancelConfirmationActivity and finishes this activity
     */
    @Override
    public void onBackPressed() {
        // Launch the cancel confirmation wizard activity
        new LaunchActivityHelper(this).launchWizardCancelConfirmation();
        // Back moves on to the confirmation screen rather than backwards, so it uses the same
        // forward slide-left animation as the buttons.
        finish();
        overrideForwardAnimation();
    }

    /**
     * Shared by all three exits so the same slide-left pair is applied after each finish().
     */
    private void overrideForwardAnimation() {
        overridePendingTransition(R.anim.wizard_slide_left_in_animation, R.anim.wizard_slide_left_out_animation);
    }
}
