/*
 * Wizard step that lists set-top box models as buttons and, once one is picked, loads its infrared
 * codes before moving to step five. Models arrive through a LegacyBoxHelper callback and are
 * stored in mLegacyBoxList; initializeLegacyBoxButtons then builds one button per model, with the
 * model name as text and the package id as tag. Clicking a model sets it as the blaster's box
 * model, requests IR codes for that name and package id, and shows a progress dialog. The dialog
 * is dismissed once the key mappings are stored, and its dismissal launches step five.
 */
package tv.aio.android.wizard;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import tv.aio.android.client.BaseActivity;
import tv.aio.android.client.R;
import tv.aio.android.client.customfonts.view.FontableButton;
import tv.aio.android.client.helpers.IRBlastingHelper;
import tv.aio.android.client.helpers.LaunchActivityHelper;
import tv.aio.android.client.model.IrCodes;
import tv.aio.android.client.model.LegacyBox;
import tv.aio.android.client.model.events.BaseAioEvent;
import tv.aio.android.client.model.helper.LegacyBoxHelper;

public class WizardFourActivity extends BaseActivity implements View.OnClickListener {

    private static final String LOG_TAG = WizardFourActivity.class.getSimpleName();
    /**
     * Filled only by the model callback; stays null until that callback delivers an array whose
     * first element is a LegacyBox.
     */
    private LegacyBox[] mLegacyBoxList;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wizard_four);

        // Back button
        Button backBtn = (Button) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);

        // Initializing legacy boxes
        LegacyBoxHelper boxHelper =  new LegacyBoxHelper();
        boxHelper.getAllLegacyBoxModels(new BaseAioEvent() {
            @Override
            public void onEvent(Object... params) {
                // Null, empty or non-LegacyBox results are ignored, so in those cases no model
                // buttons are added.
                if (params != null &&
                        params.length > 0 &&
                        params[0] instanceof LegacyBox) {
                    mLegacyBoxList = (LegacyBox[]) params;
                    initializeLegacyBoxButtons();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        showPreviousWizardActivity();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                showPreviousWizardActivity();
                break;
            case R.id.legacy_box_selection:
                // Local and final so that the IR codes callback below can dismiss it.
                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setIndeterminate(true);
                progressDialog.setTitle(getString(R.string.wizard_4_web_request_wait));
                progressDialog.show();
                // Step five is reached only through this dismissal, which the IR callback triggers
                // after the key mappings are stored, so the next step never opens before the
                // mappings are in place.
                progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Launch the next wizard activity
                        new LaunchActivityHelper(WizardFourActivity.this).launchWizardFive();
                        WizardFourActivity.this.finish();
                        overrideForwardAnimation();
                    }
                });
                if (v instanceof FontableButton) {
                    // The button text is the model name and the tag is the package id; both are
                    // set in initializeLegacyBoxButtons.
                    IRBlastingHelper.getInstance(this).setBoxModel(
                            ((FontableButton) v).getText().toString());
                    IrCodes.subscribeUserPackageAndGetAllIrCodes(
                            ((FontableButton) v).getText().toString(),
                            v.getTag().toString(),
                            new BaseAioEvent() {
                                @Override
                                public void onEvent(Object... params) {
                                    // Treats the first callback parameter as IrCodes and hands its
                                    // key mappings to the blaster helper before closing the
                                    // dialog.
                                    IRBlastingHelper.getInstance(WizardFourActivity.this).
                                            setKeyMappingsFromHashMap(((IrCodes) params[0])
                                                    .getKeyMappings());
                                    progressDialog.dismiss();
                                }
                            });
                } else {
                    Log.e(LOG_TAG, v.toString() + " doesn't implement FontableButton");
                }
                break;
            default:
                Log.w(LOG_TAG, "onClick called with unhandled view: " + v.getId());
                break;
        }
    }

    private void initializeLegacyBoxButtons() {
        // Buttons are appended to the linearLayout container in list order. Because they are
        // inflated with a null parent, addView supplies their layout params.
        ViewGroup buttonGroup = (ViewGroup) findViewById(R.id.linearLayout);
        for (int i = 0; i < mLegacyBoxList.length; i++) {
            LegacyBox itModel = mLegacyBoxList[i];
            FontableButton button =
                    (FontableButton) getLayoutInflater().inflate(R.layout.button_wizard, null);
            button.setOnClickListener(this);
            button.setText(itModel.getModelName());
            button.setTag(mLegacyBoxList[i].getPackageId());
            buttonGroup.addView(button);
            // Reference comparison with the first element, so with three models only the button
            // for index 0 requests focus.
            if (itModel == mLegacyBoxList[0])
                button.requestFocus();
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
        new LaunchActivityHelper(this).launchWizardThree();
        finish();
        // Right-slide animations make going back to step three look opposite to the forward slide.
        overridePendingTransition(R.anim.wizard_slide_right_out_animation, R.anim.wizard_slide_right_in_animation);
    }
}
