/*
 * Base fragment that wires every EditText in a view tree so that selection and completion events
 * reach the host activity. Subclasses pass their root view to setUpEditTextListeners. Taps, clicks
 * and some enter or centre presses report the field id through OnFormActionListener. Enter or
 * centre with the on-screen keyboard turned off, and the IME Done action, pass the typed text to
 * the activity as a KeyboardInputListener. onAttach requires the host to implement
 * OnFormActionListener.
 */
package tv.aio.android.client.views.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import tv.aio.android.client.config.UserSession;
import tv.aio.android.client.views.helpers.KeyboardHelper;

public class FormFragment extends Fragment implements View.OnClickListener, View.OnKeyListener, TextView.OnEditorActionListener, View.OnTouchListener {
    private static final String LOG_TAG = "AIO_FRAGMENT_FORM";
    /**
     * Set in onAttach, which throws when the host does not implement the interface, so the
     * handlers below can call it directly.
     */
    OnFormActionListener mFormActionCallback;

    public interface OnFormActionListener {
        void onEditTextSelected(int viewId);
        boolean onScreenKeyboardShown();
    }

    @Override
    public void onClick(View v) {
        if (v instanceof EditText) {
            // Clicks on views other than EditText are ignored.
            mFormActionCallback.onEditTextSelected(v.getId());
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Reacts only on release of a tap that gives the field focus; a tap on a field that already
        // has focus is reported by onClick. Returning false lets the EditText still take
        // focus and place the cursor.
        if ((v instanceof EditText) && (MotionEvent.ACTION_UP == event.getAction()) && !v.hasFocus()) {
            mFormActionCallback.onEditTextSelected(v.getId());
        }

        return false;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Acting only on key release means one press is handled once; enter and D-pad centre are
        // treated alike.
        if ((v instanceof EditText) && (KeyEvent.ACTION_UP == event.getAction()) && ((KeyEvent.KEYCODE_ENTER == keyCode) || (KeyEvent.KEYCODE_DPAD_CENTER == keyCode))) {
            Activity activity = getActivity();
            // With the on-screen keyboard turned off, the key finishes input with the field's
            // current text; when it is on, or the activity is not a KeyboardInputListener, the
            // field is reported as selected instead.
            if (!UserSession.getInstance(getActivity()).getUseOnScreenKeyboard() && activity != null && activity instanceof KeyboardHelper.KeyboardInputListener) {
                KeyboardHelper.KeyboardInputListener inputListener = (KeyboardHelper.KeyboardInputListener)activity;
                inputListener.onKeyboardInputComplete(((EditText) v).getText().toString(), v.getId(), false);
            } else {
                mFormActionCallback.onEditTextSelected(v.getId());
            }
        }

        // Returning false lets the EditText handle the key as well.
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnFormActionListener) {
            mFormActionCallback = (OnFormActionListener) activity;
        } else {
            Log.e(LOG_TAG, activity.toString() + " must implement OnFormActionListener");
            // Failing at attach time keeps a host without the interface from running with a null
            // callback.
            throw new ClassCastException(activity.toString() + " must implement OnFormActionListener");
        }
    }

    protected void setUpEditTextListeners(View v) {
        // Recurses through nested containers; only EditText leaves receive listeners.
        if (v instanceof ViewGroup) {
            ViewGroup container = (ViewGroup)v;

            for (int i = 0; i < container.getChildCount(); i++) {
                setUpEditTextListeners(container.getChildAt(i));
            }
        } else if (v instanceof EditText) {
            EditText editText = (EditText)v;
            // Clickable and focusable in touch mode so both onClick and onTouch are delivered for
            // the field.
            editText.setClickable(true);
            editText.setOnClickListener(this);
            editText.setOnTouchListener(this);
            editText.setOnKeyListener(this);
            editText.setOnEditorActionListener(this);
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action passes text on; other IME actions are ignored, and returning false
        // leaves the default handling in place.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            Activity activity = getActivity();

            if (activity != null && activity instanceof KeyboardHelper.KeyboardInputListener) {
                KeyboardHelper.KeyboardInputListener inputListener = (KeyboardHelper.KeyboardInputListener)activity;
                inputListener.onKeyboardInputComplete(v.getText().toString(), v.getId(), false);
            }
        }

        return false;
    }
}
