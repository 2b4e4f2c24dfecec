/*
 * An on-screen keyboard, PIN or full, that edits a separate EditText from D-pad or touch input.
 * The constructor inflates the chosen layout into this LinearLayout, sets the done key's label,
 * and registers this view as the click, key and focus listener of each focusable Button under
 * keyboard_layout. Clicks are dispatched by view id to edits that rebuild the EditText's string
 * and cursor and report the new text to the TextInputListener. Back presses and right moves off
 * the last column go to the KeyboardViewEventListener. Shift swaps the full layout for its shifted
 * variant and repeats that setup.
 */
package tv.aio.android.client.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;

import tv.aio.android.client.R;
import tv.aio.android.client.customfonts.view.FontableButton;

@SuppressLint("ViewConstructor")
public class KeyboardView extends LinearLayout implements View.OnClickListener, View.OnKeyListener,
        View.OnFocusChangeListener {
    private static final String LOG_TAG = KeyboardView.class.getSimpleName();
    private KeyboardType mKeyboardType;
    /**
     * Tracks which letter layout is showing. Only the shift key toggles it, and that key
     * re-inflates the keyboard to match.
     */
    private boolean mCapsLock = false;
    private TextInputListener mTextInputListener;
    private KeyboardViewEventListener mKeyboardEventListener;

    /**
     * The field the keys edit. While it is null, every edit and completion is skipped.
     * setEditTextView can replace it after construction.
     */
    private EditText mEditTextView;
    private DoneTextOptions mDoneTextOption;

    public KeyboardView(Context context, EditText editTextView, KeyboardType type,DoneTextOptions doneTextOption) {
        super(context);
        this.mDoneTextOption = doneTextOption;
        mEditTextView = editTextView;
        this.mKeyboardType = type;

        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        int layoutId;
        switch (mKeyboardType) {
            case PIN_CODE:
                Log.d(LOG_TAG, "layoutId = R.layout.layout_pin");
                layoutId = R.layout.layout_pin;
                break;

            case KEYBOARD:
            default:
                Log.d(LOG_TAG, "layoutId = R.layout.fragment_keyboard");
                layoutId = R.layout.view_keyboard;
                break;
        }

        // Inflation has to come before setDoneText and setUpButtonListeners, because they look up
        // btn_done and keyboard_layout among the inflated views.
        inflate(getContext(), layoutId, this);
        setDoneText(mDoneTextOption);
        setUpButtonListeners();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        // PIN and full-layout buttons with the same role share a case, so one listener serves both
        // layouts.
        switch (viewId) {
            case R.id.btn_kb_pin_cancel:
            case R.id.btn_kb_cancel:
                inputCompleted(true);
                break;

            case R.id.btn_kb_pin_done:
            case R.id.btn_done:
                inputCompleted(false);
                break;

            case R.id.btn_arrow_left:
                moveCursor(-1);
                break;

            case R.id.btn_space:
                enterInput(" ");
                break;

            case R.id.btn_kb_pin_delete:
            case R.id.btn_delete:
                deleteCharacter();
                break;

            case R.id.btn_arrow_right:
                moveCursor(1);
                break;

            case R.id.btn_shift:
                mCapsLock = !mCapsLock;

                final int newLayoutId;
                if (mCapsLock) {
                    newLayoutId = R.layout.view_keyboard_shift;
                } else {
                    newLayoutId = R.layout.view_keyboard;
                }

                // Swapping layouts discards the old buttons, so the done text and listeners are
                // applied again to the new ones. The shift focus request is posted after the
                // first-button request from setUpButtonListeners, so shift ends up focused.
                removeAllViews();
                inflate(getContext(), newLayoutId, this);
                setDoneText(mDoneTextOption);

                setUpButtonListeners();
                View shiftBtn = findViewById(R.id.btn_shift);
                if (shiftBtn != null) {
                    applyFocus(shiftBtn);
                }
                break;
            case R.id.btn_clear:
                clearText();
                break;

            default:
                // Character keys insert their visible label, so the case typed depends on which
                // layout is inflated.
                if (v instanceof Button) {
                    Button b = (Button) v;
                    String charString = b.getText().toString();
                    enterInput(charString);
                }
                break;
        }
    }

    public void setTextInputListener(TextInputListener textInputListener) {
        mTextInputListener = textInputListener;
    }

    public void setKeyboardEventListener(KeyboardViewEventListener keyboardViewEventListener) {
        mKeyboardEventListener = keyboardViewEventListener;
    }

    private void setUpButtonListeners() {
        ViewGroup layout = (ViewGroup) findViewById(R.id.keyboard_layout);
        if (layout != null) {
            // Only focusable Buttons under keyboard_layout get listeners. A Button that is not
            // focusable receives no clicks or keys from here. They are collected in touch mode too,
            // where getFocusables would leave out buttons a touch does not focus.
            ArrayList<View> buttons = new ArrayList<View>();
            layout.addFocusables(buttons, View.FOCUS_FORWARD, View.FOCUSABLES_ALL);
            for (View v : buttons) {
                if (v instanceof Button) {
                    Button b = (Button) v;
                    b.setOnClickListener(this);
                    b.setOnKeyListener(this);
                    b.setOnFocusChangeListener(this);
                }
            }

            // Focuses the first collected button after each inflation, so D-pad input has a
            // starting key.
            if (!buttons.isEmpty()) {
                applyFocus(buttons.get(0));
            }
        }
    }

    private void applyFocus(final View viewToFocus) {
        // Posting defers requestFocus until the current constructor or click handler has returned.
        // The Handler runs on the looper of the calling thread.
        new Handler().post(new Runnable() {
            
            @Override
            public void run() {
                if (viewToFocus != null) {
                    viewToFocus.requestFocus();
                }
            }
        });
    }

    private void moveCursor(int count) {
        if (mEditTextView != null) {
            // The move is relative to the selection end, and a target outside 0..length is
            // ignored. For example, moving right from the end of "abc" asks for 4 and does
            // nothing.
            int pos = mEditTextView.getSelectionEnd() + count;

            if (pos <= mEditTextView.getText().toString().length() && pos >= 0) {
                mEditTextView.setSelection(pos);
            }
        }
    }

    private void enterInput(String string) {
        if (mEditTextView != null) {
            // Inserts at the selection end, rewrites the whole text, places the cursor at pos + 1,
            // then reports the full new text to the listener.
            int pos = mEditTextView.getSelectionEnd();

            StringBuilder sb = new StringBuilder(mEditTextView.getText().toString());
            sb.insert(pos, string);

            mEditTextView.setText(sb.toString());
            mEditTextView.setSelection(pos + 1);

            if (mTextInputListener != null) {
                mTextInputListener.onTextInput(sb.toString());
            }
        }
    }

    private void deleteCharacter() {
        if (mEditTextView != null) {
            // Acts like backspace on the character before the cursor: cursor 2 in "abc" leaves
            // "ac" with cursor 1. At position 0 nothing changes and no callback fires.
            int position = mEditTextView.getSelectionEnd();

            if (position > 0) {
                StringBuilder sb = new StringBuilder(mEditTextView.getText().toString());
                sb.deleteCharAt(position - 1);

                mEditTextView.setText(sb.toString());
                mEditTextView.setSelection(position - 1);

                if (mTextInputListener != null) {
                    mTextInputListener.onTextInput(sb.toString());
                }
            }
        }
    }

    private void clearText() {
        if (mEditTextView != null) {
            mEditTextView.setText("");
        }
    }

    /**
     * Cancel and done both pass the current text, and only the flag tells them apart.
     */
    private void inputCompleted(boolean isCanceled) {
        if (mEditTextView != null) {
            String enteredText = mEditTextView.getText().toString();
            if (mTextInputListener != null) {
                mTextInputListener.onTextInputCompleted(enteredText, isCanceled);
            }
        }
    }

    public void setEditTextView(EditText editTextView) {
        mEditTextView = editTextView;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean handled = false;

        // Back is consumed only when a listener exists and the keyboard is visible. Otherwise it
        // falls through and, not being a D-pad key, is forwarded to the edit text. Right on a
        // button tagged as the last column lets the listener wrap focus and decide whether the key
        // was handled.
        if (keyCode == KeyEvent.KEYCODE_BACK && mKeyboardEventListener != null && this.isShown()) {
            mKeyboardEventListener.onKeyboardCloseRequest();
            handled = true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && v.getTag() != null
                && v.getTag().toString().equals(getContext().getString(R.string.keyboard_last_column_tag))) {
            handled = mKeyboardEventListener != null && mKeyboardEventListener.onSpatnavRightWrap();
        } else if (KeyEvent.KEYCODE_DPAD_CENTER != keyCode
                && KeyEvent.KEYCODE_ENTER != keyCode
                && KeyEvent.KEYCODE_DPAD_DOWN != keyCode
                && KeyEvent.KEYCODE_DPAD_LEFT != keyCode
                && KeyEvent.KEYCODE_DPAD_RIGHT != keyCode
                && KeyEvent.KEYCODE_DPAD_UP != keyCode
                && mEditTextView != null) {
            // forward non-navigation keys to the edit text
            mEditTextView.dispatchKeyEvent(event);
        }

        // Forwarded keys still return false, so the event also continues to the focused button's
        // default handling.
        return handled;
    }

    public void setDoneText(DoneTextOptions textType) {
        FontableButton doneButton = (FontableButton) this.findViewById(R.id.btn_done);
        if (doneButton != null) {
            // Any option other than SEARCH shows the done label.
            switch (textType) {
                case SEARCH:
                    doneButton.setText(R.string.global_search);
                    break;
                case DONE:
                default:
                    doneButton.setText(R.string.keyboard_btn_done);
                    break;
            }
        }
    }

    /**
     * onTextInput gets the full text after each insert or delete. onTextInputCompleted fires from
     * the done and cancel keys.
     */
    public interface TextInputListener {
        void onTextInput(String inputString);
        void onTextInputCompleted(String inputString, boolean isCanceled);
    }

    public enum KeyboardType {
        KEYBOARD(1),
        PIN_CODE(2); 

        private int mCode;

        private KeyboardType(int code) {
            mCode = code;
        }

        public int getCode() {
            return mCode;
        }

        /**
         * Maps the values from getCode back to types. Any other value yields null.
         */
        public static KeyboardType fromInteger(int x) {
            KeyboardType type = null;
            switch (x) {
                case 1:
                    type = KEYBOARD;
                    break;
                case 2:
                    type = PIN_CODE;
                    break;
            }
            
            return type;
        }
    }
    
    public enum DoneTextOptions {
        DONE, SEARCH
    }

    /**
     * The result of onSpatnavRightWrap becomes the return value of onKey for a right press on the
     * last column.
     */
    public interface KeyboardViewEventListener {
        void onKeyboardCloseRequest();
        boolean onSpatnavRightWrap();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            //Click views that gain focus while pressed in touch mode
            if (v.isInTouchMode() && v.isPressed()) {
                v.performClick();
            }
        }
    }
}
