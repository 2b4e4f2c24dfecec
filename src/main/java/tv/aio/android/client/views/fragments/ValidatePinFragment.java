/*
 * Provides an on-screen PIN keypad: digit buttons append their label to an EditText, delete
 * removes the last character, cancel reports failure, and done sends the entered PIN to
 * User.verifyPin and reports the asynchronous result. Results go to the hosting activity through
 * OnPinSubmitListener, which is cast in onAttach. Hardware keys pressed while a keypad button has
 * focus are forwarded to the text field, except for navigation keys. show and hide toggle the
 * fragment through fragment transactions, and each time it becomes visible the field is cleared.
 */
package tv.aio.android.client.views.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import tv.aio.android.client.R;
import tv.aio.android.client.model.User;
import tv.aio.android.client.model.events.BaseAioEvent;

/**
 * Fragment for Getting a Pin Number from the user.
 */
public class ValidatePinFragment extends Fragment implements View.OnClickListener, View.OnKeyListener {
    private static final String LOG_TAG = "AIO_FRAGMENT_GET_PIN";
    private EditText mEditText;
    private OnPinSubmitListener mPinSubmitCallback;

    public ValidatePinFragment() {
        // Required empty public constructor
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.view_keyboard_pin, container, false);
        mEditText = (EditText) v.findViewById(R.id.edittxt_get_pin);
        setUpButtonListeners(v);
        return v;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_kb_pin_delete:
                String text = mEditText.getText().toString();
                if(text.length() > 0) {
                    // Deleting from an empty field leaves it empty instead of throwing.
                    text = text.substring(0, text.length() - 1);
                }
                mEditText.setText(text);
                break;
            case R.id.btn_kb_pin_cancel:
                // Cancel is reported the same way as a wrong PIN, as false.
                mPinSubmitCallback.onPinSubmit(false);
                break;
            case R.id.btn_kb_pin_done:
                validatePin(mEditText.getText().toString());
                break;
            default:
                // Any other button, such as a digit, appends its own label; views that are not
                // buttons are ignored.
                if (v instanceof Button) {
                    Button button = (Button) v;
                    mEditText.setText(mEditText.getText().toString() + button.getText().toString());
                }
                break;
        }
    }

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        Log.i(LOG_TAG, "onKey");
        // Enter and D-pad keys are left to normal handling, so focus can move between keypad
        // buttons and the focused button can be pressed.
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_UP:
                break;

            default:
                // Other keys, such as hardware digits, are passed to the text field so that they
                // type into it.
                mEditText.dispatchKeyEvent(event);
        }
        // The event is never consumed here, so the button still runs its default key handling
        // afterwards.
        return false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Each showing starts with an empty field and with focus on the done button.
            mEditText.setText("");
            getView().findViewById(R.id.btn_kb_pin_done).requestFocus();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mPinSubmitCallback = (OnPinSubmitListener) activity;
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, activity.toString() + " must implement OnPinSubmitListener");
            throw new ClassCastException(activity.toString() + " must implement OnPinSubmitListener");
        }
    }

    public void show() {
        // Guarded so that a transaction is committed only when the visibility actually changes.
        if (isHidden()) {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.show(this);
            fragmentTransaction.commit();
        }
    }

    public void hide() {
        if (!isHidden()) {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.hide(this);
            fragmentTransaction.commit();
        }
    }

    private void validatePin(String pin) {
        User.verifyPin(pin, new BaseAioEvent() {
            @Override
            public void onEvent(Object... params) {
                // When the result is missing or is not a Boolean, the listener is not called.
                if (params != null && params.length > 0 && params[0] instanceof Boolean) {
                    Boolean valid = (Boolean) params[0];
                    mPinSubmitCallback.onPinSubmit(valid);
                }
            }
        });
    }

    private void setUpButtonListeners(View v) {
        Log.i(LOG_TAG, "Setup Button Listeners");
        ViewGroup keyboardLayout = (ViewGroup) v.findViewById(R.id.keyboard_layout);
        if (keyboardLayout != null) {
            // Expects keyboard_layout to hold rows whose children are all Buttons; each one is
            // wired to this fragment for clicks and keys.
            for (int rowIndex = 0; rowIndex < keyboardLayout.getChildCount(); rowIndex++) {
                ViewGroup rowLayout = (ViewGroup) keyboardLayout.getChildAt(rowIndex);
                if (rowLayout != null) {
                    for (int keyIndex = 0; keyIndex < rowLayout.getChildCount(); keyIndex++) {
                        Button button = (Button) rowLayout.getChildAt(keyIndex);
                        button.setOnClickListener(this);
                        button.setOnKeyListener(this);
                        // Not focusable in touch mode, so a tap clicks the button at once instead
                        // of first giving it focus.
                        button.setFocusableInTouchMode(false);
                    }
                }
            }
        }
    }

    public interface OnPinSubmitListener {
        public void onPinSubmit(boolean valid);
    }
}
