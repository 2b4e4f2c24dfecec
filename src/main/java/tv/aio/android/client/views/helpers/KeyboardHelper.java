package tv.aio.android.client.views.helpers;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.EditText;

import tv.aio.android.client.R;
import tv.aio.android.client.views.KeyboardView;

/**
 * This class shows at most one KeyboardView inside a container view and can retarget it between
 * edit texts. It forwards keyboard input and events to optional listeners.
 */
public class KeyboardHelper implements KeyboardView.TextInputListener, KeyboardView.KeyboardViewEventListener {

    private static final String LOG_TAG = KeyboardHelper.class.getSimpleName();

    private Context mContext;
    private ViewGroup mRootView;
    private ViewGroup mContainerView;
    private KeyboardView mKeyboardView;
    private EditText mEditTextView;
    private String mInitialText;
    private boolean mCloseOnFinished = true;
    private KeyboardView.DoneTextOptions mDoneTextOption = KeyboardView.DoneTextOptions.DONE;
    private KeyboardInputListener mKeyboardInputListener;
    private KeyboardEventListener mKeyboardEventListener;

    public KeyboardHelper(Activity activity, int containerId) {
        // The container and edit text ids are searched under the activity's content root.
        init(activity, (ViewGroup)activity.findViewById(android.R.id.content), containerId);
    }

    public KeyboardHelper(Context context, ViewGroup rootView, int containerId) {
        init(context, rootView, containerId);
    }

    public KeyboardHelper(Activity activity) {
        this(activity, R.id.container_keyboard);
    }

    private void init(Context context, ViewGroup rootView, int containerId) {
        mContext = context;
        mRootView = rootView;
        // This is looked up once. The container must lie under rootView, because the keyboard is
        // added to it.
        mContainerView = (ViewGroup)mRootView.findViewById(containerId);
    }

    /**
     * If true, close the keyboard after exiting it.
     *
     * @return true if should close the keyboard
     */
    public boolean getCloseOnFinished() {
        return mCloseOnFinished;
    }

    /**
     * If true, close the keyboard after exiting it. If false, don't automatically close the keyboard.
     *
     * @param closeOnFinished true to close, else false
     */
    public void setCloseOnFinished(boolean closeOnFinished) {
        mCloseOnFinished = closeOnFinished;
    }

    /**
     * Listener for text input from the keyboard, both individual keys and completed input.
     *
     * @param listener listener
     */
    public void setKeyboardInputListener(KeyboardInputListener listener) {
        mKeyboardInputListener = listener;
    }

    /**
     * Listener for keyboard events.
     *
     * @param listener listener
     */
    public void setKeyboardEventListener(KeyboardEventListener listener) {
        mKeyboardEventListener = listener;
    }

    /**
     * Accessor. Keyboards cannot currently be modified after creation, this is just to set it for when a new one
     * is created.
     *
     * @return enum
     */
    public KeyboardView.DoneTextOptions getDoneTextOption() {
        return mDoneTextOption;
    }

    /**
     * Manipulator. Does not affect a keyboard already shown; the value is used for
     * the creation of the next keyboard launched with this class.
     *
     * @param doneTextOption enum value
     */
    public void setDoneTextOption(KeyboardView.DoneTextOptions doneTextOption) {
        mDoneTextOption = doneTextOption;
    }

    /**
     * Convenience attach for a normal keyboard type.
     *
     * @param editTextId edit or a child
     */
    public void attach(int editTextId) {
        attach(editTextId, KeyboardView.KeyboardType.KEYBOARD);
    }

    /**
     * Attach the given keyboard type to an edit view.
     *
     * @param editTextId edit
     * @param type type
     */
    public void attach(int editTextId, KeyboardView.KeyboardType type) {
        EditText newEditTextView = (EditText)mRootView.findViewById(editTextId);
        // When attaching to a different edit text, its current text is saved so that a cancel can
        // restore it. This includes the first attach and the first attach after close().
        if (newEditTextView != null && newEditTextView != mEditTextView) {
            mInitialText = newEditTextView.getText().toString();
        }

        mEditTextView = (EditText)mRootView.findViewById(editTextId);

        if (mEditTextView == null) {
            Log.e(LOG_TAG, "Could not find edit text view to attach VKB to");
        }
        // If the keyboard is not already created, attach to/create the keyboard view
        else if (!isOnScreen()) {
            // The done-text option is fixed at creation. Later calls to setDoneTextOption only
            // affect the next keyboard.
            mKeyboardView = new KeyboardView(mContext, mEditTextView, type, getDoneTextOption());

            // Present keyboard to user
            mContainerView.addView(mKeyboardView);
            mKeyboardView.setTextInputListener(this);
            mKeyboardView.setKeyboardEventListener(this);
        } else {
            // Change focus of existing keyboard
            mKeyboardView.setEditTextView(mEditTextView);
        }
    }

    /**
     * Text input has completed (or was cancelled), get rid of the streaming input and activate.
     *
     * @param cancelled true if text input was cancelled by the user
     */
    public void textInputComplete(boolean cancelled) {
        // This needs an attached edit text. After close(), mEditTextView is null.
        if (cancelled) {
            // A cancel restores the text saved in attach().
            mEditTextView.setText(mInitialText);
        }

        // Hand focus back to the edit view.
        mEditTextView.requestFocus();

        // With closeOnFinished false, the keyboard stays shown and keeps its edit text target.
        if (mCloseOnFinished) {
            close();
        }
    }

    /**
     * Close if on the screen.
     */
    public void close() {
        // This does nothing when no keyboard is shown, so repeated calls are harmless.
        if (isOnScreen()) {
            // Remove keyboard from screen
            mContainerView.removeView(mKeyboardView);

            // Hand focus back if has it.
            if (mEditTextView != null) {
                mEditTextView.requestFocus();
            }

            // Make sure reference is no longer held
            mEditTextView = null;
            mInitialText = "";
            // Clearing this field is what makes isOnScreen() return false.
            mKeyboardView = null;
        }
    }

    /**
     * Is the keyboard being shown?
     *
     * @return true if it is
     */
    public boolean isOnScreen() {
        // Visibility is tracked only by this field, not by whether the view is attached.
        return mKeyboardView != null;
    }

    /*
     * KeyboardView.TextInputListener implementation
     */

    @Override
    public void onTextInput(String text) {
        if (mKeyboardInputListener != null) {
            // Passing the target id lets one listener serve several edit texts.
            mKeyboardInputListener.onKeyboardInput(text, mEditTextView.getId());
        }
    }

    @Override
    public void onTextInputCompleted(String text, boolean cancelled) {
        if (mKeyboardInputListener != null) {
            mKeyboardInputListener.onKeyboardInputComplete(text, mEditTextView.getId(), cancelled);
        }
        // The listener sees the final text first. Only then is the text restored on cancel and the
        // keyboard closed.
        textInputComplete(cancelled);
    }

    @Override
    public boolean onSpatnavRightWrap() {
        // With no event listener set, this returns false, meaning the wrap is not handled.
        return (mKeyboardEventListener != null && mKeyboardEventListener.onKeyboardSpatnavRightWrap());
    }

    @Override
    public void onKeyboardCloseRequest() {
        // A close requested by the keyboard always closes, whatever mCloseOnFinished is.
        close();
    }

    /**
     * Listener for keyboard input.
     */
    public interface KeyboardInputListener {

        /**
         * Character input from keyboard.
         *
         * @param text character
         * @param targetId from the view if matters
         */
        void onKeyboardInput(String text, int targetId);

        /**
         * Input is now completed, event passed along.
         *
         * @param text completed text
         * @param targetId id from view if matters
         * @param cancelled true if was cancelled
         */
        void onKeyboardInputComplete(String text, int targetId, boolean cancelled);

    }

    /**
     * Events from the keyboard.
     */
    public interface KeyboardEventListener {
        /**
         * Wrapping the spatnav to the content instead of Keyboard.
         *
         * @return handled if true
         */
        boolean onKeyboardSpatnavRightWrap();
    }

}
