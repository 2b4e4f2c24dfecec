/*
 * Asks for a PIN to confirm renting a video, as a full-screen dialog with an on-screen PIN
 * keyboard. The caller sets the video and, optionally, a listener before the dialog is shown,
 * because onCreateDialog reads mVodVideo only once to fill the title and price/duration
 * disclaimer. When the keyboard input completes, the PIN is checked asynchronously through
 * User.verifyPin. A valid PIN is passed to the listener and closes the dialog; a rejected one
 * shows a toast and leaves the dialog open for another try.
 */
package tv.aio.android.client.views.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import tv.aio.android.client.R;
import tv.aio.android.client.helpers.ViewHelper;
import tv.aio.android.client.model.User;
import tv.aio.android.client.model.VodVideo;
import tv.aio.android.client.model.events.BaseAioEvent;
import tv.aio.android.client.views.KeyboardView;
import tv.aio.android.client.views.helpers.KeyboardHelper;
import tv.aio.android.client.views.helpers.VodVideoDisplayHelper;

public class VodVerificationFragment extends DialogFragment implements
        KeyboardHelper.KeyboardInputListener, KeyboardHelper.KeyboardEventListener {
    private static final String LOG_TAG = VodVerificationFragment.class.getSimpleName();

    public interface PinDialogListener {
        public void onPinSuccess(String pin);
    }

    private Toast mToast;
    private KeyboardHelper mKeyboardHelper;
    private PinDialogListener mPinDialogListener;

    private VodVideo mVodVideo;

    /**
     * The video is stored only while no dialog exists or it is not showing; otherwise the call is
     * logged and ignored, since the displayed text is built only at dialog creation.
     */
    public void setVideo(VodVideo vodVideo) {
        if (getDialog() == null || getDialog().isShowing() == false) {
            mVodVideo = vodVideo;
        } else {
            Log.e(LOG_TAG, "Cannot change video object while dialog is showing");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Inflate layout and supply correct style.
        LayoutInflater inflater =
                (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_vod_verification, null,
                false);

        // With no video set, the title and disclaimer keep their layout defaults, and completing
        // input later fails with a toast instead of verifying.
        if (mVodVideo != null) {
            VodVideoDisplayHelper vodVideoDisplayHelper = new VodVideoDisplayHelper(getActivity());

            String title = mVodVideo.getTitle();
            String disclaimer = getString(R.string.vod_rent_confirmation_details,
                    vodVideoDisplayHelper.getDisplayPrice(mVodVideo),
                    vodVideoDisplayHelper.getDisplayDuration(mVodVideo));

            ViewHelper.setTextViewText(R.id.txt_verification_title, title, view);
            ViewHelper.setTextViewText(R.id.txt_verification_disclaimer, disclaimer, view);

        }

        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(getActivity().getResources().getColor(R.color.black25)));
        // The window draws its own background colour instead of the system dim, and the
        // MATCH_PARENT layout makes it cover the whole screen.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);


        // Initialize Enter PIN keyboard
        mKeyboardHelper = new KeyboardHelper(getActivity(), view,
                R.id.container_pin_dialog_keyboard);
        mKeyboardHelper.attach(R.id.txt_verification_input,
                KeyboardView.KeyboardType.PIN_CODE);
        mKeyboardHelper.setDoneTextOption(KeyboardView.DoneTextOptions.DONE);
        mKeyboardHelper.setKeyboardInputListener(this);
        // Finishing input does not close the keyboard, so after a rejected PIN the user stays on
        // the same input.
        mKeyboardHelper.setCloseOnFinished(false);

        return dialog;
    }

    /**
     * The listener is optional: with none set, a valid PIN only dismisses the dialog.
     */
    public void setPinDialogListener(PinDialogListener pinDialogListener) {
        mPinDialogListener = pinDialogListener;
    }

    /* Keyboard callbacks */
    @Override
    public void onKeyboardInput(String s, int i) {
    }

    @Override
    public void onKeyboardInputComplete(final String input, final int editTextId, boolean cancelled) {
        // Cancelling closes the dialog without verifying and without notifying the listener.
        if (cancelled) {
            dismiss();
        } else if (mVodVideo == null) {
            Log.e(LOG_TAG, "Video must be set before showing the rental verification dialog");
            forceToast(getString(R.string.vod_rent_failure_message));
            dismiss();
        } else {
            // Verify the PIN
            User.verifyPin(input, new BaseAioEvent() {
                @Override
                public void onEvent(Object... params) {
                    boolean pinIsValid = false;

                    // Only a Boolean true in the first parameter counts as success; null, empty or
                    // non-Boolean results all fall through to the invalid-PIN toast. For example,
                    // onEvent(true) succeeds, while onEvent("true") or onEvent() shows the toast.
                    if (params != null && params.length > 0 && params[0] instanceof Boolean) {
                        pinIsValid = (Boolean) params[0];

                        if (pinIsValid) {
                            if (mPinDialogListener != null) {
                                mPinDialogListener.onPinSuccess(input);
                            }
                            // The qualified this is needed inside the anonymous callback; the
                            // early return skips the invalid-PIN toast.
                            VodVerificationFragment.this.dismiss();
                            return;
                        }
                    }

                    // A dialog the user has already closed shows no toast.
                    if (getActivity() != null) {
                        forceToast(getString(R.string.settings_pin_invalid));
                    }
                }
            });
        }
    }

    /**
     * Toasts the given string after canceling the prior toast to force display of the new one.
     *
     * @param text The new text to toast
     */
    private void forceToast(String text) {
        // Cancelling the previous toast makes a repeated message, such as a second wrong PIN,
        // appear at once instead of queuing behind the earlier one.
        if (mToast != null) {
            mToast.cancel();
        }

        mToast = Toast.makeText(getActivity(), text, Toast.LENGTH_LONG);
        mToast.show();
    }

    @Override
    public boolean onKeyboardSpatnavRightWrap() {
        return false;
    }
}
